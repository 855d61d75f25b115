package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * @Description 业务类型保存校验
 */
public class BizTypeSaveValidatorPlugin extends AbstractValidator {

    @Override
    public void initialize() {
        // Binds this validator to task_biztype.
        setEntityKey("task_biztype");
    }

    @Override
    public void validate() {
        StringBuilder errorMsg = new StringBuilder();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String number = (String) dataEntity.getValue("number");
            // String.valueOf turns a null name into the text "null", and that text is then looked
            // up as a name.
            String name = String.valueOf(dataEntity.getValue("name"));
            DynamicObject createorg = (DynamicObject) dataEntity.getValue("createorg");
            // A new record has no pk yet and is compared with every stored row.
            Long id = dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString());
            //检验编号与名称是否重复
            if (this.uniqueVerify("number", number, createorg, id)) {
                errorMsg.append(ResManager.loadKDString("编号已存在。",
                        "TaskRuleSaveValidatorPlugin_0", "ssc-task-opplugin", new Object[0])).append("\n\r");
            }
            if (this.uniqueVerify("name", name, createorg, id)) {
                errorMsg.append(ResManager.loadKDString("名称已存在。",
                        "TaskRuleSaveValidatorPlugin_1", "ssc-task-opplugin", new Object[0])).append("\n\r");
            }
            if (errorMsg.length() > 0) {
                // 校验失败不能保存
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
                // Reset only after a message is added, so errors never carry over to the next
                // entity.
                errorMsg = new StringBuilder();
            }
        }
    }

    /**
     * True when any other task_biztype row than the one with this id has this value. The search
     * is limited to the creating org when one is set, and spans all rows otherwise.
     */
    private boolean uniqueVerify(String prop, String value, DynamicObject createorg, Long id) {
        ORM orm = ORM.create();
        QFilter filter = new QFilter(prop, "=", value);
        QFilter idFilter = new QFilter("id", "!=", id);
        QFilter[] filters;
        if (createorg != null) {
            QFilter orgFilter = new QFilter("createorg", "=", createorg.getPkValue());
            filters = new QFilter[]{filter, orgFilter, idFilter};
        } else {
            filters = new QFilter[]{filter, idFilter};
        }

        return orm.exists("task_biztype", filters);
    }


}
