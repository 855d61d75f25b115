/*
 * Checks decision items before they are saved, one record at a time. For each record it checks
 * number and name against other decision items of the same creating organisation, and requires a
 * value. The messages go into a buffer that the loop shares. Once a record is done, anything
 * gathered is raised as a single error on that record.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description 管理决策事项项目保存校验器
 */
public class DecisionItemSaveValidator extends AbstractValidator {

	/**
	 * The entity key is used both to bind the validator and as the entity searched for duplicate
	 * numbers and names.
	 */
	private static final String ENTITY_DECISIONITEM="task_decisionitem";
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setEntityKey(ENTITY_DECISIONITEM);
	}

	@Override
	public void validate() {
		StringBuffer errorMsg = new StringBuffer();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			// A record with no primary key yet, such as a new one, is passed on with id 0.
			Long id=dataEntity.getBillPkId()==null?0L:Long.parseLong(dataEntity.getBillPkId()+"");
			String name=dataEntity.getValue("name")==null?null:dataEntity.getValue("name").toString();
			String number=dataEntity.getValue("number")==null?null:dataEntity.getValue("number").toString();

			// The creating organisation is the scope for the uniqueness checks. If it is empty,
			// the scope id stays 0.
			Object objSSCCenter=dataEntity.getValue("createorg");
			Long ssccenter=0L;
			if(objSSCCenter!=null){
				DynamicObject	dySSCCenter=(DynamicObject)objSSCCenter;
				ssccenter=dySSCCenter.getLong("id");
			}

			CommonValidateUtil.validatePropertyIfExisted(dataEntity, ENTITY_DECISIONITEM, id, "number", number, "createorg", ssccenter,
					ResManager.loadKDString("编号不能为空；", "DecisionItemSaveValidator_0", "ssc-task-opplugin", new Object[0]), ResManager.loadKDString("该编号已存在；", "DecisionItemSaveValidator_1", "ssc-task-opplugin", new Object[0]), errorMsg);
			//拓展功能，需要提供某些字段不允许重复时，加此进行名称的校验
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, ENTITY_DECISIONITEM, id, "name", name, "createorg", ssccenter,
					ResManager.loadKDString("名称不能为空；", "DecisionItemSaveValidator_2", "ssc-task-opplugin", new Object[0]), ResManager.loadKDString("该名称已存在；", "DecisionItemSaveValidator_3", "ssc-task-opplugin", new Object[0]), errorMsg);

			/**
			 * 校验值
			 */
			CommonValidateUtil.nullValidateAndTip(dataEntity, "decisionvalue",ResManager.loadKDString("值不能为空；", "DecisionItemSaveValidator_4", "ssc-task-opplugin", new Object[0]), errorMsg);
			// The buffer is shared by the whole loop, so it is replaced after use; otherwise one
			// record's errors would be repeated on every later record.
			if (errorMsg.length() > 0) {
				//添加错误消息
				this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
				//重新初始化errorMsg,以免干扰下次执行
				errorMsg = new StringBuffer();
			}
		}
	}
}
