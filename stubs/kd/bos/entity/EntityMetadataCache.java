/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The entity types handed to the stand-in; an entity not handed in has no fields. */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        return type != null ? type : new MainEntityType(name, Collections.emptyMap());
    }

    public static boolean exists(String name) {
        return TYPES.containsKey(name);
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static void clear() {
        TYPES.clear();
    }
}
