/*
 * Checks on save that each report scheme has at least one indicator entry and that no entry points
 * to an indicator whose enable value is "0", adding an error for each failing record.
 */
package kd.ssc.task.opplugin.indicators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class ReportSchemeSaveValidator extends AbstractValidator{
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            if (entryEntity != null && !entryEntity.isEmpty()){
                for (DynamicObject indicators : entryEntity) {
                    String enable = indicators.getDynamicObject("indicator").getString("enable");
                    // Only the exact string "0" counts as disabled, and the message names the
                    // first such indicator.
                    if ("0".equals(enable)) {
                        String name = indicators.getDynamicObject("indicator").getString("name");
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%s”指标已禁用。",
                                "ReportSchemeSaveValidator_0", "ssc-task-opplugin", new Object[0]), name));
                        // 每个数据只报一次禁用错误，继续校验其余数据
                        break;
                    }
                }
            }else {
                // A null or empty entry list gives this error instead.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("未选择指标。",
                        "ReportSchemeSaveValidator_1", "ssc-task-opplugin", new Object[0]));
            }
        }
    }
}
