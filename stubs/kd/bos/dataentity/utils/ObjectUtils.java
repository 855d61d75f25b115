/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** Null, or an empty collection, map, array or text. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
