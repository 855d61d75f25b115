/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.host.Store;

/**
 * Runs an operation as the host does: the bound plug-ins' events, the validators, then the
 * operation itself (save writes the records, delete removes them, any other leaves the store).
 */
public class OperationServiceHelper {

    /**
     * The option argument is ignored in this stub, so plug-ins and validators never receive it,
     * while the host platform passes the operate option on to the operation it runs.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        Store.Binding binding = Store.binding(entityNumber, operationKey);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (String className : binding.plugins) {
            Object plugin = newInstance(className);
            if (plugin instanceof AbstractValidator) {
                validators.add((AbstractValidator) plugin);
            } else {
                ((AbstractOperationServicePlugIn) plugin).setOperationResult(result);
                plugins.add((AbstractOperationServicePlugIn) plugin);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepareArgs));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs(validators);
        plugins.forEach(p -> p.onAddValidators(validatorArgs));

        List<ExtendedDataEntity> valid = new ArrayList<>();
        for (DynamicObject record : dataEntities) {
            valid.add(new ExtendedDataEntity(record));
        }
        if (valid.isEmpty()) {
            return result;
        }
        ExtendedDataEntity[] all = valid.toArray(new ExtendedDataEntity[0]);
        for (AbstractValidator validator : validators) {
            validator.setContext(operationKey, binding.type, binding.name, all);
            validator.initializeConfiguration();
            validator.initialize();
            validator.validate();
            result.getValidateResult().getValidateErrors().add(validator.getValidateResult());
        }
        for (ValidationErrorInfo info : result.getValidateResult().getAllErrorInfo()) {
            if (info.getLevel() == ErrorLevel.Error) {
                valid.remove(info.getDataEntity());
            }
        }
        if (valid.isEmpty()) {
            return result;
        }
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(valid);
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(beforeArgs));
        if (beforeArgs.cancel) {
            return result;
        }
        DynamicObject[] records = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if ("save".equals(binding.type)) {
            SaveServiceHelper.save(records);
        }
        for (DynamicObject record : records) {
            if ("delete".equals(binding.type)) {
                Store.records(entityNumber).remove(Store.find(entityNumber, record.getPkValue()));
            }
            result.getSuccessPkIds().add(record.getPkValue());
        }
        AfterOperationArgs afterArgs = new AfterOperationArgs(records);
        plugins.forEach(p -> p.afterExecuteOperationTransaction(afterArgs));
        return result;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot bind " + className, e);
        }
    }
}
