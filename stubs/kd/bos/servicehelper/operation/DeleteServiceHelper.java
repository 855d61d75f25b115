/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper.operation;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        Store.records(entityName).removeAll(Store.select(entityName, filters));
    }
}
