/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResult {

    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();

    public void addErrorInfo(ValidationErrorInfo info) {
        errorInfos.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }
}
