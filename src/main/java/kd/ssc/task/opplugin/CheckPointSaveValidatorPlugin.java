/*
 * Validates task_checkpoint saves. CommonValidateUtil checks the number and then the name, scoped
 * to the creating org. A stored entity is also refused when a task_taskbill_child row references
 * it. All messages for one entity go into one buffer and are added as a single Error-level message
 * after replaceEnding.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description 质检点保存验证插件
 */
public class CheckPointSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_checkpoint"); // 设置本插件作用的实体
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = new StringBuffer();
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // A new entity has no pk, so its id is 0. That 0 is passed to both duplicate checks
            // and also turns off the reference check below.
            Long id = dataEntity.getBillPkId() == null ? 0 : Long.parseLong(dataEntity.getBillPkId() + "");
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            Object objSSCCenter = dataEntity.getValue("createorg");
            // Stays 0 when no creating org is set, and 0 is then the scope value given to the
            // duplicate checks.
            Long ssccenter = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }
            // Receives the empty-value message, the duplicate message and the shared buffer. The
            // result is read from errorMsg below, not from a return value.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkpoint", id, "number", number, "createorg", ssccenter,
                    ResManager.loadKDString("编号不能为空；", "CheckPointSaveValidatorPlugin_0",
                            "ssc-task-opplugin", new Object[0]),
                    ResManager.loadKDString("此编号已经存在；", "CheckPointSaveValidatorPlugin_1",
                            "ssc-task-opplugin", new Object[0]),
                    errorMsg);
            // Runs after the number check, so when both fail the number message comes first in the
            // buffer.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkpoint", id, "name", name, "createorg", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "CheckPointSaveValidatorPlugin_2",
                            "ssc-task-opplugin", new Object[0]),
                    ResManager.loadKDString("此名称已经存在；", "CheckPointSaveValidatorPlugin_3",
                            "ssc-task-opplugin", new Object[0]),
                    errorMsg);
            // 引用类校验
            if (id > 0) {
                // The helper returns a primitive, so this unboxing on the next line cannot meet a
                // null.
                Boolean isExisted = isReferencedByTaskCreateRule(id);
                if (isExisted) {
                    errorMsg.append(ResManager.loadKDString("该检查项被任务创建规则引用，不允许修改；",
                            "CheckPointSaveValidatorPlugin_4", "ssc-task-opplugin", new Object[0]));
                }

            }
            if (errorMsg.length() > 0) {
                // 校验失败不能保存
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
                // Only a non-empty buffer needs replacing; an empty one carries nothing into the
                // next entity.
                errorMsg = new StringBuffer();
            }


        }
    }

    /**
     * <h2>检查项是否已被任务创建规则引用</h2>
     */
    private boolean isReferencedByTaskCreateRule(Long id) {
        // Matches task_taskbill_child rows whose check entry points at this id.
        QFilter filter = new QFilter("entryentitycheck.taskcheck", "=", id);
        // The filter has no org condition, so a reference from a rule in any org blocks the
        // change.
        QFilter[] filters = new QFilter[]{filter};
        return QueryServiceHelper.exists("task_taskbill_child", filters);
    }
}
