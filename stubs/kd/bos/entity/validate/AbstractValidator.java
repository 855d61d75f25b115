/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

/** A validator of an operation: the host hands it the operation and its records, then calls validate(). */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private String operateKey;
    private String operateType;
    private String operationName;
    private final ValidateResult validateResult = new ValidateResult();

    /** Called by the host before initializeConfiguration(). */
    public void setContext(String operateKey, String operateType, String operationName, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.operationName = operationName;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getOperationName() {
        return operationName;
    }

    /** The stand-in runs a validator on the operation's records whatever entity it names. */
    public void setEntityKey(String entityKey) {
    }

    public void initializeConfiguration() {
    }

    public void initialize() {
    }

    public abstract void validate();

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        validateResult.addErrorInfo(new ValidationErrorInfo("", dataEntity, "", "", message, level));
    }

    protected void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    protected void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }
}
