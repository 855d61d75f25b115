/*
 * Registers the same reference validator as the delete plugin; for operation types other than
 * "delete" the validator also runs the base-data reference check.
 */
package kd.ssc.task.opplugin.condition;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 条件字段禁用校验
 */
public class ConditionFieldDisablePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ConditionFieldReferenceValidator());
    }
}
