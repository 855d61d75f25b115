/*
 * Blocks saving a scenario type whose number is already used by a different record. Numbers from
 * the whole save batch are looked up in ssc_scenario_type with a single query. Each stored row is
 * then matched by number against the entities being saved, and an error is added only where the
 * ids differ.
 */
package kd.ssc.task.opplugin.monitor.validator;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScenarioTypeSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		// Collecting every number first lets one "in" query cover the whole batch instead of one
		// query per entity.
		List<String> numbers = Arrays.stream(this.dataEntities).map(d -> d.getDataEntity().getString("number"))
				.collect(Collectors.toList());

		// 总库已经存在的
		DynamicObjectCollection dbValues = QueryServiceHelper.query("ssc_scenario_type", "id,number,name",
				new QFilter("number", "in", numbers).toArray());
		// 不存在，都OK
		if (dbValues.isEmpty()) {
			// With no stored row sharing any of these numbers, nothing can clash.
			return;
		}

		// 存在，注意修改的时候，number会与自己的重
		for (DynamicObject dbValue : dbValues) {
			String number = dbValue.getString("number");
			long id = dbValue.getLong("id");
			String name = dbValue.getString("name");
			// 和新插入的进行对比
			for (ExtendedDataEntity dataEntity : this.dataEntities) {
				// A matching stored row with the same id is the record being edited. For example,
				// re-saving id 5 with number "A" finds row 5 and passes, while a new record with
				// number "A" is rejected.
				if (number.equals(dataEntity.getDataEntity().getString("number"))) {
					// 比对完成，如果number相等，如果id不相等就抛错，相等的话就是自己
					if (id != (long) dataEntity.getBillPkId()) {
						// The message shows the number and name of the stored record it clashes
						// with.
						String errorMsg = String.format(
								ResManager.loadKDString("保存失败，编号已经存在（%1$s-%2$s）。", "ScenarioTypeSaveValidator_0",
										"ssc-task-opplugin", new Object[] {}),
								number, name);
						this.addErrorMessage(dataEntity, errorMsg);
					}
				}
			}
		}
	}

}
