/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.logging;

public interface Log {

    void error(String message, Throwable throwable);
}
