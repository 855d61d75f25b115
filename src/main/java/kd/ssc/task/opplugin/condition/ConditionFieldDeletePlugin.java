/*
 * Adds ConditionFieldReferenceValidator to the operation this plugin is bound to, so its reference
 * checks run before that operation executes.
 */
package kd.ssc.task.opplugin.condition;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 条件字段删除校验
 */
public class ConditionFieldDeletePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ConditionFieldReferenceValidator());
    }
}
