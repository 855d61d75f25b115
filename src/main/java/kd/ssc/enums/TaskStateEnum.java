/*
 * Each task state carries a string code, "0" to "4" in declaration order, which getValue returns.
 */
package kd.ssc.enums;

/**
 * A task's state.
 */
public enum TaskStateEnum {
    TO_BE_DIS("0"),
    TO_BE_MANUAL_DIS("1"),
    DIS_EXCEPTION("2"),
    TO_BE_AUDIT("3"),
    REUPLOAD_IMAGE("4");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
