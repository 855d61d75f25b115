/*
 * Blocks the audit of an operations scoring record when any row of the entryentity_po entry has an
 * approved value equal to zero. It adds one error for each such row, naming that row's sequence
 * number.
 */
package kd.ssc.task.opplugin.achieve;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 流程运营工单评分的核定值校验器
 *
 */
public class AchieveEvaluteAuditValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			validateEntryField(dataEntity, ResManager.loadKDString("请填写“流程运营单据体”第%s行：“核定值”；",
					"AchieveEvaluteSubmitValidator_4", "ssc-task-opplugin", new Object[0]));
		}
	}

	/**
	 * desc:字段非空校验
	 */
	private void validateEntryField(ExtendedDataEntity dataEntity, String errorMsg) {
		DynamicObject dataDyo = dataEntity.getDataEntity();
		DynamicObjectCollection entrys = dataDyo.getDynamicObjectCollection("entryentity_po");

		for (DynamicObject entry : entrys) {
			String seq = entry.getString("seq");
			BigDecimal actual = entry.getBigDecimal("poapproved");

			// compareTo ignores scale, so 0, 0.0 and 0.00 all count as zero, while negative values
			// pass.
			int compareResult = actual.compareTo(new BigDecimal(0));

			if (compareResult == 0) {
				// The row's seq fills %s; for example, row 3 gives a message naming row 3.
				String builderMsg = String.format(errorMsg, seq);
				this.addErrorMessage(dataEntity, builderMsg);
			}
		}
	}
}
