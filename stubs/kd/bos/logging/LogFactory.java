/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.logging;

/** Writes errors to standard error. */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return (message, throwable) -> System.err.println("ERROR " + type.getName() + ": " + message);
    }
}
