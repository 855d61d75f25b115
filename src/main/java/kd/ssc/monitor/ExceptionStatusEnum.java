package kd.ssc.monitor;

/**
 * The status of an exception record.
 */
public enum ExceptionStatusEnum {
    UN_PROCESSED("0");

    private final String value;

    ExceptionStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
