/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.dataentity;

/** An operation's options; the callers pass the defaults. */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
