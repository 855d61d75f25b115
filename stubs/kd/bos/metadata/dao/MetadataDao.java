/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;

public class MetadataDao {

    /** True when an entity of that number exists. */
    public static boolean checkNumber(String number) {
        return EntityMetadataCache.exists(number);
    }

    /** The current developer's identifier, as the platform reports it. */
    public static String getIsv() {
        return Store.getIsv();
    }
}
