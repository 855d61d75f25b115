/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        return values.getLong(field);
    }
}
