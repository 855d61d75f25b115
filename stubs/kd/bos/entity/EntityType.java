/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity;

/** An entity or entry type; its alias is its table. */
public class EntityType {

    private final String alias;

    public EntityType(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
