/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Whole records from the store (copies), with their references loaded. */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = Store.select(entityName, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
        for (DynamicObject record : records) {
            record.getDataEntityState().setFromDatabase(true);
        }
        if (records.length > 0) {
            loadRefence(records, records[0].getDataEntityType());
        }
        return records;
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entityName, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * Fills each base data field from the stored record it refers to. A reference to a record that
     * is not stored reads null, while its x_id keeps the pk.
     */
    public static void loadRefence(DynamicObject[] records, MainEntityType type) {
        for (DynamicObject record : records) {
            Store.join(record, type, true);
        }
    }
}
