/*
 * Validates task distribution rules on save. Number and name must be unique within the rule's
 * shared service centre. Required fields in the bill-range and user-group entries must be filled,
 * and both entry lists must hold at least one row. A bill type may appear only once in the
 * bill-range entry. The uniqueness errors are collected in a per-record buffer and raised as one
 * message. The entry checks add their own messages through this validator.
 */
package kd.ssc.task.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.ssc.task.opplugin.util.AbstractValidatorOWR;
import kd.ssc.task.opplugin.util.ValidateUtil;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @Description 任务分发规则保存校验器
 */
public class DisRuleSaveValidator extends AbstractValidatorOWR {
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
		setEntityKey("task_disrule");
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			// The buffer is created inside the loop, so each record starts empty and needs no
			// reset.
			StringBuffer errorMsg = new StringBuffer();
			//编号、名称不能重复
			Long id=dataEntity.getBillPkId()==null?0L:Long.parseLong(dataEntity.getBillPkId().toString());
			String name=dataEntity.getValue("name")==null?null:dataEntity.getValue("name").toString();
			String number=dataEntity.getValue("number")==null?null:dataEntity.getValue("number").toString();
			DynamicObject ssccenterDynObj=(DynamicObject) dataEntity.getValue("ssccenter");
			// A rule with no service centre is checked within scope id 0.
			Long ssccenter=ssccenterDynObj==null?0L:ssccenterDynObj.getLong("id");

			// Each message here ends with "\n", so several problems on one record show on separate
			// lines.
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_disrule", id, "number", number, "ssccenter", ssccenter,
					ResManager.loadKDString("编号不能为空。", "DisRuleSaveValidator_0", "ssc-task-opplugin", new Object[0])+"\n", ResManager.loadKDString("此编号已经存在。", "DisRuleSaveValidator_1", "ssc-task-opplugin", new Object[0])+"\n", errorMsg);
			CommonValidateUtil.validatePropertyIfExisted(dataEntity, "task_disrule", id, "name", name, "ssccenter", ssccenter,
					ResManager.loadKDString("名称不能为空；", "DisRuleSaveValidator_2", "ssc-task-opplugin", new Object[0])+"\n", ResManager.loadKDString("此名称已经存在；", "DisRuleSaveValidator_3", "ssc-task-opplugin", new Object[0])+"\n", errorMsg);
			if (errorMsg.length() > 0) {
				// 去掉最后的换行符
				errorMsg.deleteCharAt(errorMsg.length() - 1);
				this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
			}
			/**
			 * 分录字段不能为空
			 */
			ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity", "billtype", ResManager.loadKDString("请录入“单据范围”；", "DisRuleSaveValidator_4", "ssc-task-opplugin", new Object[0]), this);
			// These entry helpers are given the validator itself rather than errorMsg.
			ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity1", "orgrange", ResManager.loadKDString("请录入“组织范围”；", "DisRuleSaveValidator_5", "ssc-task-opplugin", new Object[0]), this);
			ValidateUtil.nullValidateAndTipEntry(dataEntity, "entryentity1", "usergroup", ResManager.loadKDString("请录入“用户组”；", "DisRuleSaveValidator_6", "ssc-task-opplugin", new Object[0]), this);
			/**
			 * 分录--单据范围分录至少有一条
			 */
			ValidateUtil.entryMustExist(dataEntity, "entryentity", ResManager.loadKDString("请录入“单据范围”；", "DisRuleSaveValidator_7", "ssc-task-opplugin", new Object[0]), this);
			// The second entry list holds both user groups and organisation ranges, so one message
			// asks for both.
			ValidateUtil.entryMustExist(dataEntity, "entryentity1", ResManager.loadKDString("请录入“用户组”和“组织分配”；", "DisRuleSaveValidator_8", "ssc-task-opplugin", new Object[0]), this);

			/**
			 * 业务单据范围分录内，单据类型字段不允许重复
			 */
			entryFieldDupValidate(dataEntity);
		}
	}

	/**
	 * Counts how often each bill type id occurs in the bill-range entry and reports every id seen
	 * more than once.
	 */
	private void entryFieldDupValidate(ExtendedDataEntity dataEntity) {
		DynamicObjectCollection entryCollection = (DynamicObjectCollection) dataEntity.getObjectByName("entryentity");
		if (entryCollection != null) {
			// The first time an id is seen it is stored with 0, so the count holds only the extra
			// rows. For example, one bill type in three rows ends at 2, and 2 is reported.
			Map<Long, Integer> dupIdMap = new HashMap<>();
			Map<Long, String> billTypeNameMap = new HashMap<>();

			int entrySize = entryCollection.size();
			for (int i = 0; i < entrySize; i++) {
				Object billTypeValue = entryCollection.get(i).get("billtype");
				// One row without a bill type ends the whole check with no duplicate message; the
				// empty field is already flagged by the null check in validate.
				if(billTypeValue==null)
					return;
				DynamicObject billType =(DynamicObject) billTypeValue;
				long billtypeid = billType.getLong("id");
				String billTypeName = billType.getString("name");
				Integer dupCount = dupIdMap.get(billtypeid);
				// 统计单据类型的重复数量
				if (dupCount != null) {
					// 如果已经存在，重复数量+1
					dupCount += 1;
					// 重新设置重复数量
					dupIdMap.put(billtypeid, dupCount);
				} else {
					// 如果不存在，新增统计项，重复数量置零
					dupIdMap.put(billtypeid, 0);
					// The display name is taken from the first row that uses the id.
					billTypeNameMap.put(billtypeid, billTypeName);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Long, Integer> entry : dupIdMap.entrySet()) {
				Integer dupNumber = entry.getValue();
				String dupName = billTypeNameMap.get(entry.getKey());
				if (dupNumber > 0) {
					// The count is passed as text with its own terminator and newline, so each
					// duplicate gets its own line.
					sb.append(String.format(ResManager.loadKDString("单据类型--%1$s，已重复，重复数量：%2$s", "DisRuleSaveValidator_9", "ssc-task-opplugin", new Object[0]), dupName, dupNumber+"；\n"));
				}
			}
			if (sb.length() > 0) {
				//去掉最后的换行符
				sb.deleteCharAt(sb.length()-1);
				this.addMessage(dataEntity, sb.toString());
			}
		}
	}
}
