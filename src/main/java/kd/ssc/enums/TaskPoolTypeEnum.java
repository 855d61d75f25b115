package kd.ssc.enums;

/**
 * The pool a task stands in (a task's pooltype).
 */
public enum TaskPoolTypeEnum {
    TO_BE_DIS("0"),
    PROCESSING("1");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
