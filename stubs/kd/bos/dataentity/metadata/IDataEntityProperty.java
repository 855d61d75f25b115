/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.metadata;

import kd.bos.entity.EntityType;

public interface IDataEntityProperty {

    String getDisplayName();

    /** The entity or entry the field stands in. */
    EntityType getParent();

    /** The field's column. */
    String getAlias();

    String getTableGroup();
}
