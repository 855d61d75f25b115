/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;

    /** True for a record that came from the store, an edited stored record included. */
    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
