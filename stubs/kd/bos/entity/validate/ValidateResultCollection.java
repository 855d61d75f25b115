/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return validateErrors.stream().flatMap(r -> r.getAllErrorInfo().stream()).collect(Collectors.toList());
    }
}
