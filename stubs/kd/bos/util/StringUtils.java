/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return org.apache.commons.lang3.StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
    }
}
