/**
 * Stand-in for the host platform, written from this project's callers (see README): the in-memory
 * record store that the stand-in's service helpers share, with what the runner hands it (tables,
 * the developer identifier and the plug-ins bound to each operation).
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static final Set<String> TABLES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, Binding> BINDINGS = new HashMap<>();
    private static String isv = "";
    private static long nextId = 1;

    /** The plug-ins and validators bound to an operation, with its name and type. */
    public static class Binding {
        public final List<String> plugins;
        public final String name;
        public final String type;

        public Binding(List<String> plugins, String name, String type) {
            this.plugins = plugins;
            this.name = name;
            this.type = type;
        }
    }

    private Store() {
    }

    public static void clear() {
        RECORDS.clear();
        TABLES.clear();
        BINDINGS.clear();
        isv = "";
        nextId = 1;
    }

    /** The stored records of an entity, live once the entity holds one. */
    public static List<DynamicObject> records(String entity) {
        return RECORDS.getOrDefault(entity, new ArrayList<>());
    }

    public static Map<String, List<DynamicObject>> all() {
        return RECORDS;
    }

    public static DynamicObject find(String entity, Object pk) {
        return records(entity).stream().filter(r -> Objects.equals(r.getPkValue(), pk)).findFirst().orElse(null);
    }

    /** Writes a copy of the record back to its entity; a new record or entry row gets a new id, a string pk stays. */
    public static void save(DynamicObject record) {
        assignIds(record);
        String entity = record.getDataEntityType().getName();
        List<DynamicObject> list = RECORDS.computeIfAbsent(entity, k -> new ArrayList<>());
        DynamicObject stored = find(entity, record.getPkValue());
        DynamicObject copy = record.copy();
        copy.getDataEntityState().setFromDatabase(true);
        if (stored == null) {
            list.add(copy);
        } else {
            list.set(list.indexOf(stored), copy);
        }
        record.getDataEntityState().setFromDatabase(true);
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (Long.valueOf(0L).equals(pk)) {
            obj.set("id", nextId++);
        } else if (pk instanceof Long) {
            nextId = Math.max(nextId, (Long) pk + 1);
        }
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                long seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    row.set("seq", seq++);
                    assignIds(row);
                }
            }
        }
    }

    /** The stored records of which some row meets every filter. */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<String> props = Arrays.stream(filters).map(QFilter::getProperty).collect(Collectors.toList());
        return records(entity).stream()
                .filter(r -> rows(r, props).stream().anyMatch(row -> matches(row, filters)))
                .collect(Collectors.toList());
    }

    public static boolean matches(Map<String, DynamicObject> row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(f -> f.test(value(row, f.getProperty())));
    }

    /**
     * The rows a record gives to a query naming these properties: one per row of the deepest entry
     * that they name, each mapping "" to the record and each entry path to its row. A record whose
     * entry is empty gives one row without it. References read the stored records they name, as a
     * query joins them.
     */
    public static List<Map<String, DynamicObject>> rows(DynamicObject record, List<String> props) {
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        Map<String, DynamicObject> row = new HashMap<>();
        DynamicObject joined = record.copy();
        join(joined, record.getDataEntityType(), false);
        row.put("", joined);
        expand(row, "", joined, props, out);
        return out;
    }

    private static void expand(Map<String, DynamicObject> row, String prefix, DynamicObject obj, List<String> props,
                               List<Map<String, DynamicObject>> out) {
        for (String prop : props) {
            if (!prop.startsWith(prefix) || prop.indexOf('.', prefix.length()) < 0) {
                continue;
            }
            String path = prop.substring(0, prop.indexOf('.', prefix.length()));
            Object entry = obj.get(path.substring(prefix.length()));
            if (entry instanceof DynamicObjectCollection && !((DynamicObjectCollection) entry).isEmpty()) {
                for (DynamicObject entryRow : (DynamicObjectCollection) entry) {
                    Map<String, DynamicObject> next = new HashMap<>(row);
                    next.put(path, entryRow);
                    expand(next, path + ".", entryRow, props, out);
                }
                return;
            }
        }
        out.add(row);
    }

    /** A property's value on a row; a reference gives its pk. */
    public static Object value(Map<String, DynamicObject> row, String prop) {
        String at = row.keySet().stream().filter(p -> prop.startsWith(p + ".")).max((a, b) -> a.length() - b.length()).orElse("");
        Object v = row.get(at).get(at.isEmpty() ? prop : prop.substring(at.length() + 1));
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /**
     * Fills each reference that the type declares from the stored record it names. A reference to a
     * record that is not stored reads null and keeps its pk in x_id when missingAsNull, else stays.
     */
    public static void join(DynamicObject record, MainEntityType type, boolean missingAsNull) {
        type.getAllFields().values().stream().map(p -> (DynamicProperty) p).filter(p -> p.getRefEntity() != null)
                .forEach(p -> p.forEachSlot(record, (holder, key) -> {
                    Object id = holder.get(key + "_id");
                    if (Long.valueOf(0L).equals(id)) {
                        return;
                    }
                    DynamicObject stored = find(p.getRefEntity(), id);
                    if (stored != null) {
                        holder.set(key, stored.copy());
                    } else if (missingAsNull) {
                        holder.set(key, null);
                        holder.values().put(key + "_id", id);
                    }
                }));
    }

    public static void addTables(List<String> tables) {
        tables.stream().filter(Objects::nonNull).forEach(TABLES::add);
    }

    public static boolean hasTable(String table) {
        return TABLES.contains(table);
    }

    public static String getIsv() {
        return isv;
    }

    public static void setIsv(String isv) {
        Store.isv = isv;
    }

    public static void bind(String entity, String operation, Binding binding) {
        BINDINGS.put(entity + "/" + operation, binding);
    }

    public static Binding binding(String entity, String operation) {
        return BINDINGS.getOrDefault(entity + "/" + operation, new Binding(new ArrayList<>(), operation, operation));
    }
}
