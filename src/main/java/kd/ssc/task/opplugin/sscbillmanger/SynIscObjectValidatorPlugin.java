/*
 * Checks that each shared work-bill entity has a data source in target_datas, adding one error for
 * each entity that lacks it.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

public class SynIscObjectValidatorPlugin extends AbstractValidator {
    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            StringBuilder errorMsg = new StringBuilder();
            DynamicObject targetData = (DynamicObject) dataEntity.getValue("target_datas");
            // A null reference with a non-zero target_datas_id means the stored id no longer
            // resolves to a record, so it is reported as missing or deleted. An id of zero means
            // the field was never filled.
            if (targetData == null) {
                long targetDataId = (long) dataEntity.getValue("target_datas_id");
                if (targetDataId != 0) {
                    errorMsg.append(ResManager.loadKDString("该数据源不存在或已被删除。", "SynIscObjectValidatorPlugin_1", "ssc-task-opplugin"));
                } else {
                    errorMsg.append(ResManager.loadKDString("“数据源”不能为空。", "SynIscObjectValidatorPlugin_0", "ssc-task-opplugin"));
                }
            }

            if (errorMsg.length() > 0) {
                addMessage(dataEntity, errorMsg.toString(), ErrorLevel.Error);
            }
        }
    }
}
