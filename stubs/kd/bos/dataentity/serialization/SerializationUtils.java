/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    /** Through fastjson: small whole numbers come back as Integer, larger ones as Long. */
    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
