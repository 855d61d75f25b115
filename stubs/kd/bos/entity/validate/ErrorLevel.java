/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.validate;

/** An Error message takes its record out of the operation; a Warning does not. */
public enum ErrorLevel {
    Error, Warning
}
