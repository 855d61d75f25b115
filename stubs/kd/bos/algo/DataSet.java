/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** Rows read from the in-memory store; closing it has no cursor or connection to release. */
public class DataSet implements AutoCloseable {

    private final Iterator<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return new Row(rows.next());
    }

    @Override
    public void close() {
    }
}
