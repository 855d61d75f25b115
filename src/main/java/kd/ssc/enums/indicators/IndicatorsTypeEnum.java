package kd.ssc.enums.indicators;

/**
 * How an indicator gets its value (an indicator's indicatorstype).
 */
public enum IndicatorsTypeEnum {
    MANUAL("0");

    private final String type;

    IndicatorsTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
