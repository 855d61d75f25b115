/*
 * Blocks submission of an operations scoring record while a manually entered row in entryentity_po
 * still has an actual value of zero. It adds one error for each such row, naming that row's
 * sequence number.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @description 流程运营工单评分的实际值校验器
 */
public class AchieveEvaluteSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			validateEntryField(dataEntity, ResManager.loadKDString("请填写“流程运营单据体”第%s行：“实际值”；",
					"AchieveEvaluteSubmitValidator_0", "ssc-task-opplugin", new Object[0]));
		}
	}

	/**
	 * desc:字段非空校验
	 */
	private void validateEntryField(ExtendedDataEntity dataEntity, String errorMsg) {
		DynamicObject dataDyo = dataEntity.getDataEntity();
		DynamicObjectCollection entrys = dataDyo.getDynamicObjectCollection("entryentity_po");
		//描述: 实际值为0，指标类型为录入时提示请填写实际值
		for (DynamicObject entry : entrys) {
			String seq = entry.getString("seq");
			BigDecimal actual = entry.getBigDecimal("poactual");
			// Only target type "1" is checked; rows of any other type may keep a zero actual
			// value.
			String targetType = entry.getString("potargettype");

			int compareResult = actual.compareTo(new BigDecimal(0));

			// For example, seq 2 with poactual 0.00 and type "1" yields an error for row 2, while
			// the same row with type "2" yields none.
			if (compareResult == 0&&targetType.equals("1")) {
				String builderMsg = String.format(errorMsg, seq);
				this.addErrorMessage(dataEntity, builderMsg);
			}
		}

	}
}
