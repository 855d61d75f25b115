/*
 * Checks each withdrawal deduction record being saved and reports all of its problems as one error
 * message. For every record, number and name are checked for presence and uniqueness within the
 * same creating organization through CommonValidateUtil. Then, when the score-rule entity is
 * available, the linked audit deduction rule must be enabled and of type 0. Messages collect in
 * one shared buffer that is flushed once per record.
 */
package kd.ssc.task.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.formplugin.util.MetadataUtil;
import kd.ssc.task.util.CommonValidateUtil;

/**
 * @description 工单审核扣分保存，校验表单数据合法性
 */
public class WithdrawalSaveValidator extends AbstractValidator {

    @Override
    public void initializeConfiguration() {
        super.initializeConfiguration();
    }
		
    @Override
    public void validate() {
        // Shared across the loop; it is replaced after each record that has errors, so one
        // record's messages never carry into the next.
        StringBuffer errorMsg = new StringBuffer();
    	// Looked up once before the loop, since the answer is the same for every record.
    	boolean exists = MetadataUtil.existEntity("fircm_subscorerule");
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
        	// A missing primary key, as on a new record, becomes 0, which is passed to the
        	// uniqueness checks as the record's own id.
        	Long id = (dataEntity.getBillPkId() == null ? 0L : Long.parseLong(dataEntity.getBillPkId().toString()));
            String name = (dataEntity.getValue("name") == null ? null : dataEntity.getValue("name").toString());
            String number = (dataEntity.getValue("number") == null ? null : dataEntity.getValue("number").toString());
            DynamicObject ssccenterDynObj = (DynamicObject)dataEntity.getValue("createorg");
            // An empty createorg yields 0, so uniqueness is then scoped to organization id 0.
            Long sscid = (ssccenterDynObj == null ? 0L : ssccenterDynObj.getLong("id"));
            CommonValidateUtil.validatePropertyIfExisted(dataEntity,"task_withdrawal",id,"number",number,"createorg",sscid,
					ResManager.loadKDString("编号不能为空；", "WithdrawalSaveValidator_0", "ssc-task-opplugin", new Object[0]), 
					ResManager.loadKDString("该编号已存在；", "WithdrawalSaveValidator_1", "ssc-task-opplugin", new Object[0]), errorMsg);
            CommonValidateUtil.validatePropertyIfExisted(dataEntity,"task_withdrawal",id,"name",name,"createorg",sscid,
            		ResManager.loadKDString("名称不能为空；", "WithdrawalSaveValidator_2", "ssc-task-opplugin", new Object[0]), 
            		ResManager.loadKDString("该名称已存在；", "WithdrawalSaveValidator_3", "ssc-task-opplugin", new Object[0]), errorMsg);
            // The rule checks run only when MetadataUtil reports the fircm_subscorerule entity;
            // otherwise this block is skipped.
            if(exists) {
				DynamicObject subDynObj = (DynamicObject)dataEntity.getValue("subscorerule");
				Long subId = (subDynObj == null ? 0L : subDynObj.getLong("id"));
				// An empty rule reference queries id 0; if no row comes back, no rule message is
				// added.
				DynamicObject sub = QueryServiceHelper.queryOne("fircm_subscorerule", "enable, type", new QFilter[] {new QFilter("id", "=", subId)});
				if(sub != null) {
					// Disabled is checked first, so a disabled rule reports only that message even
					// if its type is also wrong.
					if(sub.getInt("enable") == 0) {
						errorMsg.append(ResManager.loadKDString("审核扣分规则已禁用；", "WithdrawalSaveValidator_5", "ssc-task-opplugin", new Object[0]));
					}
					else if(sub.getInt("type") != 0){
						errorMsg.append(ResManager.loadKDString("审核扣分规则类型不匹配；", "WithdrawalSaveValidator_6", "ssc-task-opplugin", new Object[0]));
					}
				}
            }
			// For example, a blank number and a disabled rule give two joined messages, added as
			// one error on this record.
			if (errorMsg.length() > 0) {
				this.addMessage(dataEntity, CommonValidateUtil.replaceEnding(errorMsg.toString()), ErrorLevel.Error);
				errorMsg = new StringBuffer();
			}
            
        }
    
    }
 
}
