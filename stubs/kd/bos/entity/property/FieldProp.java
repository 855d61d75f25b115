/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class FieldProp extends DynamicProperty implements IFieldHandle {

    public FieldProp(String name, Map<String, Object> spec, EntityType parent) {
        super(name, spec, parent);
    }
}
