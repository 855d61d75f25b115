package kd.sdk.fi.ssc.extpoint.disRebuild.disenum;

/**
 * How a task is distributed (the disType of a retry parameter).
 */
public enum DisTypeEnum {
    AUTO_DIS(1),
    NOPASS_DIS(2);

    private final int value;

    DisTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
