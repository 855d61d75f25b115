/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.property;

import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

/** A multi-select base data field: its rows (fbasedataid) are kept in the item type's table. */
public class MulBasedataProp extends DynamicProperty {

    private final EntityType itemType;

    public MulBasedataProp(String name, Map<String, Object> spec, EntityType parent, EntityType itemType) {
        super(name, spec, parent);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }

    @Override
    protected void visit(DynamicObject row, BiConsumer<DynamicObject, String> slot) {
        row.getDynamicObjectCollection(name).forEach(item -> slot.accept(item, "fbasedataid"));
    }
}
