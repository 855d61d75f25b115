package kd.ssc.task.business.workbill;

import kd.bos.metadata.dao.MetadataDao;

public class WorkBillCommonHelper {

    /**
     * The current developer's identifier, as the platform reports it. A ticket definition's number
     * and its non-preset field numbers begin with it.
     */
    public static String getIsvPrefix() {
        return MetadataDao.getIsv();
    }
}
