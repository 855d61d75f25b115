/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** One record of an operation, as validators see it. */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String path) {
        return dataEntity.get(path);
    }

    public Object getObjectByName(String path) {
        return dataEntity.get(path);
    }

    /** The record's id, 0L for a new record. */
    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }
}
