/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.property;

/** Marks a field that is stored in a column of its parent's table. */
public interface IFieldHandle {
}
