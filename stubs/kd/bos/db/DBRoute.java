/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.db;

/** A database route; the stand-in has one database, so every route leads to it. */
public class DBRoute {

    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
