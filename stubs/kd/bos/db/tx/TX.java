/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
