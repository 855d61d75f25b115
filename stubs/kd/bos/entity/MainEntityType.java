/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * An entity's metadata, built from the runner input's "types" entry:
 * {"name": display name, "table": ..., "entries": {entry: table}, "fields": {key: {"name", "column",
 * "group", "entry", "ref", "mul"}}} where "ref" is the entity a base data field refers to and "mul"
 * the table of a multi-select base data field.
 */
public class MainEntityType extends EntityType {

    private final String name;
    private final String displayName;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final List<String> tables = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public MainEntityType(String name, Map<String, Object> spec) {
        super((String) spec.get("table"));
        this.name = name;
        this.displayName = (String) spec.getOrDefault("name", name);
        tables.add(getAlias());
        Map<String, String> entries = (Map<String, String>) spec.getOrDefault("entries", Collections.emptyMap());
        tables.addAll(entries.values());
        Map<String, Map<String, Object>> specs = (Map<String, Map<String, Object>>) spec.getOrDefault("fields", Collections.emptyMap());
        specs.forEach((key, field) -> {
            String entry = (String) field.get("entry");
            EntityType parent = entry == null ? this : new EntityType(entries.get(entry));
            String mulTable = (String) field.get("mul");
            tables.add(mulTable);
            fields.put(key, mulTable == null ? new FieldProp(key, field, parent) : new MulBasedataProp(key, field, parent, new EntityType(mulTable)));
        });
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    /** The tables of the entity, its entries and its multi-select fields. */
    public List<String> getTables() {
        return tables;
    }
}
