/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** Writes records to the store directly, without an operation's plug-ins and validators. */
public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject record : dataEntities) {
            Store.save(record);
        }
    }
}
