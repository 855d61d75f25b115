/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.db.tx;

/** A transaction's scope; the in-memory store writes at once and has nothing to commit or roll back. */
public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
