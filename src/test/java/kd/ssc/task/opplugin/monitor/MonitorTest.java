/*
 * Drives two validators through Host and compares the messages returned for each input record. The
 * first is the retry validator of ssc_exception, run against a fixed set of tasks; distribution
 * builds its SYS_SCENARIO_3 records from a disType and a task id. The second is the save validator
 * of ssc_scenario_type.
 */
package kd.ssc.task.opplugin.monitor;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ssc.task.opplugin.Host;
import kd.ssc.task.opplugin.monitor.validator.ScenarioTypeSaveValidator;

class MonitorTest {

    private static final String NOT_NEEDED = "仅“待分配”状态的自动分配任务或“处理中”的智能审核转人工任务支持重试，当前任务无需重试。";

    private static List<String> retry(String... exceptions) {
        // Tasks 1001 to 1005 differ in pooltype, state and autoprocess for the distribution cases.
        // Task 1006 is bill B9's task, carrying the task type and bill type ids that the creation
        // cases use.
        return Host.run("ssc_exception", "retry", "store:{task_task:[{id:1001,pooltype:'0',state:'2'},{id:1002,pooltype:'1',state:'3',autoprocess:true},"
                + "{id:1003,pooltype:'1',state:'4',autoprocess:false},{id:1004,pooltype:'0',state:'5'},{id:1005,pooltype:'1',state:'1',autoprocess:true},"
                + "{id:1006,billid:'B9',tasktypeid:123456789012,billtype:223456789012}]},data:[" + String.join(",", exceptions) + "]", ExceptionRetryValidator.class);
    }

    private static String distribution(int disType, long taskId) {
        return "{scenario:{number:'SYS_SCENARIO_3'},retryparam:'{\"disType\":" + disType + "}',taskid:" + taskId + "}";
    }

    @Test
    void distributionIsRetriedOnlyForATaskWaitingInTheRightPool() {
        // disType 1 accepts task 1001 (pooltype '0', state '2') and disType 2 accepts 1002
        // (pooltype '1', state '3', autoprocess). Swapping them yields one message for each.
        assertEquals(emptyList(), retry(distribution(1, 1001), distribution(2, 1002)));
        assertEquals(asList(NOT_NEEDED, NOT_NEEDED), retry(distribution(1, 1002), distribution(2, 1001)));
    }

    @Test
    void eachDistributionTypeHasItsOwnTaskStates() {
        String other = "当业务属性为“自动分配“和“智能审核不通过转人工“时，支持重试，对任务进行重新分配。";
        // Task 9 is not stored. disType 3, an empty retryparam and a retryparam without disType
        // all get the same message.
        assertEquals(asList(NOT_NEEDED, NOT_NEEDED, NOT_NEEDED, "该异常共享任务已不存在。", "该异常共享任务已不存在。", other, other, other),
                retry(distribution(1, 1004), distribution(2, 1003), distribution(2, 1005), distribution(1, 9), distribution(2, 9), distribution(3, 1001),
                        "{scenario:{number:'SYS_SCENARIO_3'},retryparam:'',taskid:1001}", "{scenario:{number:'SYS_SCENARIO_3'},retryparam:'{}',taskid:1001}"));
    }

    @Test
    void taskCreationIsRetriedOnlyForAnUnprocessedExceptionOfABillWithoutTask() {
        String create = "{scenario:{number:'SYS_SCENARIO_1'},status:'0',retryparam:'{\"taskTypeID\":123456789012,\"billTypeID\":223456789012,\"billID\":\"";
        // Six records give five messages because the B8 record, whose bill has no task, passes.
        assertEquals(asList("只有未处理状态的异常才可以重试。", "该异常信息不支持重试，请联系系统管理员。", "该单据已创建任务，不能重复创建。",
                "该异常无需重试，请联系系统管理员。", "该异常场景编码为空。"),
                retry("{scenario:{number:'SYS_SCENARIO_1'},status:'1'}", "{scenario:{number:'SYS_SCENARIO_1'},status:'0'}", create + "B9\"}'}",
                        create + "B8\"}'}", "{scenario:{number:'SYS_SCENARIO_2'}}", "{}"));
    }

    @Test
    void scenarioTypeNumberIsUniqueExceptAgainstItself() {
        // The new S1 clashes, and the message shows the stored name. Record 1 is not compared with
        // itself, and two rows remain after the save.
        assertEquals(asList("保存失败，编号已经存在（S1-创建任务）。"), Host.run("ssc_scenario_type", "save",
                "store:{ssc_scenario_type:[{id:1,number:'S1',name:'创建任务'}]},data:[{number:'S1',name:'分配'},{id:1,name:'创建'},{number:'S2'}]",
                ScenarioTypeSaveValidator.class));
        assertEquals(2, Host.stored("ssc_scenario_type").size());
    }
}
