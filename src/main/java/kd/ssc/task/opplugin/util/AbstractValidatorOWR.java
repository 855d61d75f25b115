package kd.ssc.task.opplugin.util;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * An AbstractValidator that lets a helper such as ValidateUtil add a message to it.
 */
public abstract class AbstractValidatorOWR extends AbstractValidator {

    @Override
    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        super.addMessage(dataEntity, message);
    }
}
