/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public class ValidationErrorInfo {

    private final Object pkValue;
    private final ExtendedDataEntity dataEntity;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        // This stub drops billNo, both indexes, errorCode and title, which the platform's class
        // keeps and returns; getDataEntity then gives null.
        this(pkValue, null, message, level);
    }

    public ValidationErrorInfo(String billNo, ExtendedDataEntity dataEntity, String errorCode, String title,
                               String message, ErrorLevel level) {
        this(dataEntity.getBillPkId(), dataEntity, message, level);
    }

    private ValidationErrorInfo(Object pkValue, ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.dataEntity = dataEntity;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    /** The operation's record the message is about, when it was given. */
    public ExtendedDataEntity getDataEntity() {
        return dataEntity;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
