/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

/** A field of an entity type, as the "fields" entry of the runner input describes it. */
public class DynamicProperty implements IDataEntityProperty {

    protected final String name;
    private final Map<String, Object> spec;
    private final EntityType parent;

    public DynamicProperty(String name, Map<String, Object> spec, EntityType parent) {
        this.name = name;
        this.spec = spec;
        this.parent = parent;
    }

    @Override
    public String getDisplayName() {
        return (String) spec.getOrDefault("name", name);
    }

    @Override
    public EntityType getParent() {
        return parent;
    }

    @Override
    public String getAlias() {
        return (String) spec.getOrDefault("column", name);
    }

    @Override
    public String getTableGroup() {
        return (String) spec.get("group");
    }

    /** The entity this base data field refers to, or null. */
    public String getRefEntity() {
        return (String) spec.get("ref");
    }

    /**
     * Visits each place of a record that this field fills: (row, key) for a field of the record or
     * of each entry row, (base data row, "fbasedataid") for a multi-select field.
     */
    public void forEachSlot(DynamicObject record, BiConsumer<DynamicObject, String> slot) {
        String entry = (String) spec.get("entry");
        for (DynamicObject row : entry == null ? Collections.singletonList(record) : record.getDynamicObjectCollection(entry)) {
            visit(row, slot);
        }
    }

    /** Visits the field's place in one row of the record. */
    protected void visit(DynamicObject row, BiConsumer<DynamicObject, String> slot) {
        slot.accept(row, name);
    }
}
