/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

    private ValidateResultCollection validateResult = new ValidateResultCollection();
    private final List<Object> successPkIds = new ArrayList<>();

    /** The operation ran on some record and no message is of the Error level. */
    public boolean isSuccess() {
        return !successPkIds.isEmpty()
                && validateResult.getAllErrorInfo().stream().noneMatch(i -> i.getLevel() == ErrorLevel.Error);
    }

    /** The pks of the records the operation ran on. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public void addErrorInfo(ValidationErrorInfo info) {
        ValidateResult result = new ValidateResult();
        result.addErrorInfo(info);
        validateResult.getValidateErrors().add(result);
    }
}
