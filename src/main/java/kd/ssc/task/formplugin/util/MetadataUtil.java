package kd.ssc.task.formplugin.util;

import kd.bos.metadata.dao.MetadataDao;

public class MetadataUtil {

    /**
     * Whether the platform has an entity of that number.
     */
    public static boolean existEntity(String number) {
        return MetadataDao.checkNumber(number);
    }
}
