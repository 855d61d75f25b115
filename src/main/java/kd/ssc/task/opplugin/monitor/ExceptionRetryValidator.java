/*
 * Checks exception monitor records before a retry, choosing the checks by the scenario number.
 * Scenario SYS_SCENARIO_1 is a create-task retry: the record must be unprocessed, and no task may
 * exist yet for the bill, task type and bill type in its retryparam JSON. Scenario SYS_SCENARIO_3
 * is a distribution retry: the disType in retryparam picks either the automatic-distribution
 * checks or the audit-rejected-to-manual checks, and each loads the linked task_task row. Failures
 * are recorded with addErrorMessage against the entity rather than thrown.
 */
package kd.ssc.task.opplugin.monitor;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.disRebuild.disenum.DisTypeEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.monitor.ExceptionStatusEnum;

/**
 * 异常重试校验器
 */
public class ExceptionRetryValidator extends AbstractValidator {

	@Override
	public void validate() {
		// Each entity is checked on its own, and every branch below adds at most one error message
		// for it.
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			// 开始校验
			DynamicObject dyo = dataEntity.getDataEntity();
			String scenarioNumber = dyo.getString("scenario.number");
			if (StringUtils.isNotEmpty(scenarioNumber)) {
				// 场景不为空时，依据不同场景进行校验
				switch (scenarioNumber) {
					// Any scenario number other than the two handled cases falls to the default
					// branch and is rejected.
					case "SYS_SCENARIO_1":
						// 创建任务异常重试校验
						this.createTaskValidate(dataEntity);
						break;
					case "SYS_SCENARIO_3":
						// 分配任务异常重试校验
						this.disTaskValidate(dataEntity,dyo);
						break;
					default:
						// 当前场景暂不支持重试
						addErrorMessage(dataEntity, ResManager.loadKDString("该异常无需重试，请联系系统管理员。", "ExceptionRetryPlugin_5",
								"ssc-task-opplugin", new Object[] {}));
						break;
				}
			} else {
				// 场景为空，无法重试
				addErrorMessage(dataEntity, ResManager.loadKDString("该异常场景编码为空。", "ExceptionRetryPlugin_6",
						"ssc-task-opplugin", new Object[] {}));
			}
		}
	}

	/**
	 * 分配任务异常重试校验
	 * @param dataEntity
	 * @param dyo
	 */
	private void disTaskValidate(ExtendedDataEntity dataEntity, DynamicObject dyo) {
		// 场景校验
		// 当业务属性为“自动分配“和“智能审核不通过转人工“时
		String retryParam = dyo.getString("retryparam");
		Map<String,Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		Integer disType = map == null ? null : (Integer) map.get("disType");
		long taskId = dyo.getLong("taskid");
		// The disType entry in retryparam decides which pool and state rules apply. Only automatic
		// distribution and intelligent-audit-rejected-to-manual are retried; an empty retryparam or
		// one without disType is refused with the message below.
		if (Objects.equals(DisTypeEnum.AUTO_DIS.getValue(), disType)) {
			// 对自动分配任务进行校验
			autoDisValidate(dataEntity,taskId);
		} else if (Objects.equals(DisTypeEnum.NOPASS_DIS.getValue(), disType)) {
			// 智能审核转人工
			noPassDisValidate(dataEntity,taskId);
		} else {
			addErrorMessage(dataEntity, ResManager.loadKDString("当业务属性为“自动分配“和“智能审核不通过转人工“时，支持重试，对任务进行重新分配。",
					"ExceptionRetryPlugin_8", "ssc-task-opplugin", new Object[] {}));
		}
	}

	/**
	 * 自动分配任务异常重试校验
	 * @param dataEntity
	 * @param taskId
	 */
	private void autoDisValidate(ExtendedDataEntity dataEntity, long taskId) {
		// The task is loaded fresh by the taskid stored on the exception, so the pool and state
		// checks use its current values rather than those at the time the exception was logged.
		QFilter idFilter = new QFilter("id", "=", taskId);
		DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("task_task",
				"id,personid,pooltype,state,autoprocess", new QFilter[] { idFilter });
		// The task may have been deleted since the exception was logged; returning here keeps the
		// pool and state reads from running on a null object.
		if (taskDo == null) {
			addErrorMessage(dataEntity, ResManager.loadKDString("该异常共享任务已不存在。", "ExceptionRetryPlugin_7",
					"ssc-task-opplugin", new Object[] {}));
			return;
		}

		// 判断任务是否在待分配池且状态为待分配
		String poolType = taskDo.getString("pooltype");
		String taskState = taskDo.getString("state");
		// Both the pool and the state must match. For example, a task in the to-be-distributed
		// pool with state DIS_EXCEPTION passes, while the same state in any other pool fails.
		if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
			if (TaskStateEnum.TO_BE_DIS.getValue().equals(taskState)
					|| TaskStateEnum.TO_BE_MANUAL_DIS.getValue().equals(taskState)
					|| TaskStateEnum.DIS_EXCEPTION.getValue().equals(taskState)) {
				// 状态满足校验
			} else {
				// 状态不满足校验
				addErrorMessage(dataEntity,
						ResManager.loadKDString("仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。",
								"ExceptionRetryPlugin_9", "ssc-task-opplugin", new Object[] {}));
			}
		} else {
			addErrorMessage(dataEntity, ResManager.loadKDString("仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。",
					"ExceptionRetryPlugin_9", "ssc-task-opplugin", new Object[] {}));
		}
	}

	/**
	 * 智能审核分配任务异常重试校验
	 * @param dataEntity
	 * @param taskId
	 */
	private void noPassDisValidate(ExtendedDataEntity dataEntity, long taskId) {
		QFilter idFilter = new QFilter("id", "=", taskId);
		DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("task_task",
				"id,personid,pooltype,state,autoprocess", new QFilter[] { idFilter });
		if (taskDo == null) {
			addErrorMessage(dataEntity, ResManager.loadKDString("该异常共享任务已不存在。", "ExceptionRetryPlugin_7",
					"ssc-task-opplugin", new Object[] {}));
			return;
		}

		// 判断任务是否在处理中池
		String poolType = taskDo.getString("pooltype");
		String taskState = taskDo.getString("state");
		// Audit-rejected retries require the processing pool instead, with state TO_BE_AUDIT or
		// REUPLOAD_IMAGE.
		if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
			if (TaskStateEnum.TO_BE_AUDIT.getValue().equals(taskState)
					|| TaskStateEnum.REUPLOAD_IMAGE.getValue().equals(taskState)) {
				// 状态满足校验
			} else {
				// 状态不满足校验
				addErrorMessage(dataEntity,
						ResManager.loadKDString("仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。",
								"ExceptionRetryPlugin_9", "ssc-task-opplugin", new Object[] {}));
				// Returning here means a bad state and a false autoprocess flag never add two
				// messages for the same entity.
				return;
			}

			// Passing the state check is not enough: the task must also carry the autoprocess
			// flag, otherwise the same message is added.
			boolean autoprocess = taskDo.getBoolean("autoprocess");
			if (!autoprocess) {
				addErrorMessage(dataEntity,
						ResManager.loadKDString("仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。",
								"ExceptionRetryPlugin_9", "ssc-task-opplugin", new Object[] {}));
			}
		} else {
			addErrorMessage(dataEntity, ResManager.loadKDString("仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。",
					"ExceptionRetryPlugin_9", "ssc-task-opplugin", new Object[] {}));
		}
	}

	/**
	 * 创建任务异常重试校验
	 * @param dataEntity
	 */
	private void createTaskValidate(ExtendedDataEntity dataEntity) {
		// 开始校验
		DynamicObject dyo = dataEntity.getDataEntity();
		String status = dyo.getString("status");
		// Unlike the distribution scenario, a create-task retry is refused unless the exception is
		// still in the unprocessed status.
		if (!ExceptionStatusEnum.UN_PROCESSED.getValue().equals(status)) {
			// 只能重试未处理状态的异常
			addErrorMessage(dataEntity, ResManager.loadKDString("只有未处理状态的异常才可以重试。", "ExceptionRetryPlugin_2",
					"ssc-task-opplugin", new Object[] {}));
			return;
		}

		String retryParam = dyo.getString("retryparam");
		if (StringUtils.isEmpty(retryParam)) {
			// 不能重试
			addErrorMessage(dataEntity, ResManager.loadKDString("该异常信息不支持重试，请联系系统管理员。", "ExceptionRetryPlugin_0",
					"ssc-task-opplugin", new Object[] {}));
			return;
		}

		// Fields read from the retryparam JSON: taskTypeID, billTypeID and billID, which together
		// identify the task the failed creation should have produced.
		Map<String,Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(retryParam, Map.class);
		Long taskTypeID = (Long) map.get("taskTypeID");
		Long billTypeID = (Long) map.get("billTypeID");
		String billID = (String) map.get("billID");
		// 检查是否可以创建任务
		QFilter[] qFilters = new QFilter[] { new QFilter("billid", "=", billID),
				new QFilter("tasktypeid", "=", taskTypeID),
				new QFilter("billtype", "=", billTypeID) };
		// All three filters are combined, so a task is a duplicate only when bill, task type and
		// bill type all match. For example, billID "B1" with task type 10 and bill type 20 is
		// blocked only if a task_task row has exactly those three values.
		if (QueryServiceHelper.exists("task_task", qFilters)) {
			// 校验未通过，
			addErrorMessage(dataEntity, ResManager.loadKDString("该单据已创建任务，不能重复创建。", "ExceptionRetryPlugin_1",
					"ssc-task-opplugin", new Object[] {}));
			return;
		}
	}
}
