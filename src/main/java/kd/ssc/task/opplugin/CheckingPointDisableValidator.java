/*
 * Blocks disabling a task_checkpoint entity when its number appears in a "cpentry.cpnumber" entry
 * of a task_qualitycheckscheme in the same shared center. Each blocked entity gets one Error-level
 * message that contains its number.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CheckingPointDisableValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
        this.setEntityKey("task_checkpoint");  //设置本插件作用的实体
    }

    @Override
    public void validate() {
        StringBuffer errorMsg = null;
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            // Replaced at the top of each pass, so messages stay with the entity that caused them.
            errorMsg = new StringBuffer();
            String number = extendedDataEntity.getValue("number") == null ? null : extendedDataEntity.getValue("number").toString();
            Object objSSCCenter = extendedDataEntity.getValue("ssccenter");
            // Stays 0 when no shared center is set. The scheme lookup is then scoped to the center
            // value 0.
            Long sscId = 0L;
            if (objSSCCenter != null) {
                DynamicObject dySSC = (DynamicObject) objSSCCenter;
                sscId = dySSC.getLong("id");
            }
            if (isUsedByCheckScheme(sscId, number)) {
                // The number fills the %s of the localized text, and "\n\r" follows the message.
                errorMsg.append(String.format(ResManager.loadKDString("质检点编号为%s，存在引用关系，无法禁用；", "CheckingPointDisableValidator_0",
                        "ssc-task-opplugin", new Object[0]), number)).append("\n\r");
            }
            if (errorMsg.length() > 0) {
                addMessage(extendedDataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }

    private boolean isUsedByCheckScheme(Long sscId, String number) {
        // A null or empty number skips the query and counts as unreferenced, so such an entity
        // passes.
        if(StringUtils.isEmpty(number)) {
            return false;
        }
        QFilter sscFilter = new QFilter("ssccenter", "=", sscId);
        QFilter numberFilter = new QFilter("cpentry.cpnumber", "=", number);
        if(QueryServiceHelper.exists("task_qualitycheckscheme", new QFilter[]{sscFilter, numberFilter})) {
            return true;
        }
        return false;
    }
}
