/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * A record: named values, read by dotted paths through references. A reference field x holds a
 * record; x_id reads its pk, or the x_id value kept when the referenced record was not found.
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : Long.valueOf(0L);
        }
        return null;
    }

    /** Whole numbers are held as Long; setting x_id makes x a reference to that pk. */
    public void set(String name, Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        }
        if (name.endsWith("_id")) {
            DynamicObject ref = new DynamicObject();
            ref.set("id", value);
            values.put(name.substring(0, name.length() - 3), ref);
            values.remove(name);
            return;
        }
        values.put(name, value);
        values.remove(name + "_id");
    }

    public long getLong(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).longValue() : isBlank(v) ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return isBlank(v) ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? "" : v.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (v == null && name.indexOf('.') < 0) {
            values.put(name, rows);
        }
        return rows;
    }

    /** The id as given: a string pk (a form's number) stays a string, any other is a whole number. */
    public Object getPkValue() {
        Object id = get("id");
        return id instanceof String ? id : Long.valueOf(getLong("id"));
    }

    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The stand-in's own access to the values, for the store and the runner. */
    public Map<String, Object> values() {
        return values;
    }

    /** A deep copy, references and entry rows included, as the store hands records out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((k, v) -> copy.values.put(k, copyOf(v)));
        return copy;
    }

    private static Object copyOf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) v).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return v;
    }

    private static boolean isBlank(Object v) {
        return v == null || v.toString().trim().isEmpty();
    }
}
