/*
 * Validates task_checkingpoint saves. Each entity's number and then its name go to
 * CommonValidateUtil, scoped to the entity's shared center. Messages collect in a buffer made
 * fresh for each entity and are added as one Error-level message after replaceEnding. Unlike
 * CheckPointSaveValidatorPlugin, there is no reference check, and each message text gets "\n\r"
 * appended before it is passed in.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description 功能描述：质检点保存校验规则
 */
public class CheckingPointSaveValidatorPlugin extends AbstractValidator {
    /**
     * Maps the field keys "name" and "number" to localized labels. It is filled in the
     * constructor, so each validator instance holds its own map, and validate does not read it.
     */
    protected Map<String, String> notNullEntryTripPropMap = new HashMap<>();

    public CheckingPointSaveValidatorPlugin() {
        notNullEntryTripPropMap.put("name", ResManager.loadKDString("名称",
                "CheckingPointSaveValidatorPlugin_0", "ssc-task-opplugin", new Object[0]));
        notNullEntryTripPropMap.put("number", ResManager.loadKDString("编码",
                "CheckingPointSaveValidatorPlugin_1", "ssc-task-opplugin", new Object[0]));
    }

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_checkingpoint");  //设置本插件作用的实体
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = null;
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            errorMsg = new StringBuffer();
            // A new entity has no pk, so its id is 0. That 0 is what the duplicate checks receive.
            Long id = dataEntity.getBillPkId() == null ? 0 : Long.parseLong(dataEntity.getBillPkId() + "");
            String name = dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString();
            String number = dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString();
            Object objSSCCenter = dataEntity.getValue("ssccenter");
            // Stays 0 when no shared center is set, and 0 then becomes the scope of both duplicate
            // checks.
            Long ssccenter = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSCCenter = (DynamicObject) objSSCCenter;
                ssccenter = dySSCCenter.getLong("id");
            }
            // Scoped by "ssccenter", where CheckPointSaveValidatorPlugin uses "createorg". The
            // "\n\r" suffix separates messages when both checks fail.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkingpoint", id, "number", number, "ssccenter", ssccenter,
                    ResManager.loadKDString("编号不能为空；", "CheckingPointSaveValidatorPlugin_2",
                            "ssc-task-opplugin", new Object[0]) + "\n\r",
                    ResManager.loadKDString("该编号已存在；", "CheckingPointSaveValidatorPlugin_3",
                            "ssc-task-opplugin", new Object[0]) + "\n\r",
                    errorMsg);
            // Runs after the number check, so when both checks fail the name message follows the
            // number message.
            CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_checkingpoint", id, "name", name, "ssccenter", ssccenter,
                    ResManager.loadKDString("名称不能为空；", "CheckingPointSaveValidatorPlugin_4",
                            "ssc-task-opplugin", new Object[0]) + "\n\r",
                    ResManager.loadKDString("该名称已存在；", "CheckingPointSaveValidatorPlugin_5",
                            "ssc-task-opplugin", new Object[0]) + "\n\r",
                    errorMsg);
            // The buffer was made fresh at the top of this pass, so its length counts only this
            // entity's failures.
            if (errorMsg.length() > 0) {
                // 校验失败不能保存
                addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
            }
        }
    }

}
