/*
 * Prevents deleting a performance indicator that is referenced from the entryentity_po entry of
 * any ssc_achievescheme. For each record it queries scheme numbers by indicator id. If any are
 * found, it adds one error listing up to three of them.
 */
package kd.ssc.task.opplugin.achieve;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 流程运营的绩效指标删除时的校验器
 */
public class AchieveTargetDeleteValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject dyo = dataEntity.getDataEntity();
			Long id = dyo.getLong("id");
			//检查是否有方案中引用了该指标
			DynamicObjectCollection dynamicObjectCollection =
					QueryServiceHelper.query("ssc_achievescheme", "number",
							new QFilter[] {new QFilter("entryentity_po.poachieveid.id", "=", id)});
			if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
				// Holds distinct scheme numbers in query order; repeated numbers are skipped, and
				// collection stops at the fourth distinct one.
				List<String> numberList = new ArrayList<String>(dynamicObjectCollection.size());
				int count = 0;
				for (DynamicObject dynamicObject:dynamicObjectCollection) {
					String number = dynamicObject.getString("number");
					if(!numberList.contains(number)) {
						numberList.add(number);
						count++;
					}
					if(count == 4) {
						break;
					}
				}
				//超过三个方案时，第四个以省略号代替
				if(count == 4) {
					numberList.remove(3);
					numberList.add(3,"...");
				}
				String s = StringUtils.join(numberList.toArray(),"、");
				this.addErrorMessage(dataEntity,String.format(ResManager.loadKDString("绩效考核方案的“绩效指标”字段引用了此数据，无法删除。方案编码为【%s】。",
						"AchieveTargetDeleteValidator_0", "ssc-task-opplugin", new Object[0]),s));
			}
		}
	}
}
