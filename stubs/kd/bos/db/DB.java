/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.db;

import kd.bos.host.Store;

public class DB {

    /** True for a table that an entity type, one of its entries or the runner input names. */
    public static boolean exitsTable(DBRoute route, String tableName) {
        return Store.hasTable(tableName);
    }
}
