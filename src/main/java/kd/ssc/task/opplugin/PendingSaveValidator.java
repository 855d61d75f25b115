/*
 * Checks pending reasons before they are saved. Number and name must each be present and unique
 * among pending reasons of the same creating organisation. The messages are built in one buffer
 * that the whole loop shares. If a record has any, they are raised as one error on it and the
 * buffer is replaced.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

public class PendingSaveValidator  extends AbstractValidator {
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setEntityKey("task_pendingreason");
	}

	@Override
	public void validate() {
		StringBuffer errorMsg = new StringBuffer();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			//编号、名称不能重复
			Long id=dataEntity.getBillPkId()==null?0L:Long.parseLong(dataEntity.getBillPkId().toString());
			String name=dataEntity.getValue("name")==null?null:dataEntity.getValue("name").toString();
			String number=dataEntity.getValue("number")==null?null:dataEntity.getValue("number").toString();
			DynamicObject ssccenterDynObj=(DynamicObject) dataEntity.getValue("createorg");
			// A record without a creating organisation is checked within scope id 0.
			Long sscid=ssccenterDynObj==null?0L:ssccenterDynObj.getLong("id");

			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_pendingreason", id, "number", number, "createorg", sscid,
					ResManager.loadKDString("编号不能为空；", "WithdrawalSaveValidator_0", "ssc-task-opplugin", new Object[0]), ResManager.loadKDString("该编号已存在；", "WithdrawalSaveValidator_1", "ssc-task-opplugin", new Object[0]), errorMsg);
			//拓展功能，需要提供某些字段不允许重复时，加此进行名称的校验
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_pendingreason", id, "name", name, "createorg", sscid,
					ResManager.loadKDString("名称不能为空；", "WithdrawalSaveValidator_2", "ssc-task-opplugin", new Object[0]), ResManager.loadKDString("该名称已存在；", "WithdrawalSaveValidator_3", "ssc-task-opplugin", new Object[0]), errorMsg);
			if (errorMsg.length() > 0) {
				this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
				// A new buffer is needed here, because the buffer is declared outside the loop and
				// would otherwise carry these errors into the next record.
				errorMsg = new StringBuffer();

			}
		}
	}
}
