/*
 * Runs each basic-data validator through Host with a stored set of records and a batch of rows,
 * then compares the messages it returns in row order. Some tests also check what remains
 * afterwards. Host.stored shows the records left in the store, and Host.result lists the primary
 * keys that passed. A row with an id stands for a stored record being saved again; a row without
 * one is new.
 */
package kd.ssc.task.opplugin;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BasicDataValidatorsTest {

    /**
     * Primary keys of the records left in the entity's store after the last run, in store order.
     */
    private static List<Object> storedIds(String entity) {
        return Host.stored(entity).stream().map(r -> r.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void businessTypeNumberAndNameAreUniqueWithinTheCreatingOrgExceptAgainstItself() {
        // A stored BT1 named 报销 in creating org 100 is what each row of the batch is checked
        // against.
        String store = "store:{task_biztype:[{id:1,number:'BT1',name:'报销',createorg:{id:100}}]},";
        // Only the first row clashes, and its two messages come back as one text, each part ending
        // in a full stop and line breaks; the same values in org 200 pass.
        assertEquals(asList("编号已存在。\n\r名称已存在。\n\r"), Host.run("task_biztype", "save", store
                + "data:[{number:'BT1',name:'报销',createorg:{id:100}},{number:'BT1',name:'报销',createorg:{id:200}}]", BizTypeSaveValidatorPlugin.class));
        // A row with no createorg still clashes on the number BT1, while its new name 借款 adds
        // nothing.
        assertEquals(asList("编号已存在。\n\r"), Host.run("task_biztype", "save", store + "data:[{number:'BT1',name:'借款'}]", BizTypeSaveValidatorPlugin.class));
        // Record 1 saved again with its own values is not counted as its own duplicate.
        assertEquals(emptyList(), Host.run("task_biztype", "save", store + "data:[{id:1,number:'BT1',name:'报销',createorg:{id:100}}]", BizTypeSaveValidatorPlugin.class));
    }

    @Test
    void checkPointSaveChecksNumberNameAndTaskRuleReferences() {
        // Checkpoint 2 is referenced by a task creation rule's check entry, and checkpoint 1 is
        // not referenced.
        String input = "store:{task_checkpoint:[{id:1,number:'CP001',name:'发票检查',createorg:{id:100}},{id:2,number:'CP002',name:'金额检查',createorg:{id:100}}],"
                + "task_taskbill_child:[{entryentitycheck:[{taskcheck:{id:2}}]}]},"
                + "data:[{number:'CP001',name:'',createorg:{id:100}},{id:2,name:'金额检查2'},{id:1,name:'发票检查2'}]";
        // The first row's two problems are joined by "；" and the last one ends in "。"; renaming
        // referenced checkpoint 2 is refused.
        assertEquals(asList("此编号已经存在；名称不能为空。", "该检查项被任务创建规则引用，不允许修改。"),
                Host.run("task_checkpoint", "save", input, CheckPointSaveValidatorPlugin.class));
        // Record 1, the first stored record, takes its new name because nothing references it.
        assertEquals("发票检查2", Host.stored("task_checkpoint").get(0).getString("name"));
    }

    /**
     * Centre 500's scheme lists ZJ00 and ZJ01, so only checkpoint 1 (ZJ01 in centre 500) is in
     * use. Checkpoint 2 is not listed, and checkpoint 3 has the listed number but belongs to
     * centre 600.
     */
    private static final String SCHEMES = "store:{task_qualitycheckscheme:[{ssccenter:{id:500},cpentry:[{cpnumber:'ZJ00'},{cpnumber:'ZJ01'}]}],"
            + "task_checkpoint:[{id:1,number:'ZJ01',ssccenter:{id:500}},{id:2,number:'ZJ02',ssccenter:{id:500}},{id:3,number:'ZJ01',ssccenter:{id:600}}]},"
            + "data:[{id:1},{id:2},{id:3}]";

    @Test
    void checkPointInAQualityCheckSchemeOfItsCentreIsNotDeleted() {
        assertEquals(asList("质检点编号为ZJ01，存在引用关系，无法删除；\n\r"), Host.run("task_checkpoint", "delete", SCHEMES, CheckingPointDeleteValidator.class));
        // Checkpoint 1 stays, while 2 and 3 are deleted.
        assertEquals(asList(1L), storedIds("task_checkpoint"));
    }

    @Test
    void checkPointInAQualityCheckSchemeOfItsCentreIsNotDisabled() {
        assertEquals(asList("质检点编号为ZJ01，存在引用关系，无法禁用；\n\r"), Host.run("task_checkpoint", "disable", SCHEMES, CheckingPointDisableValidator.class));
        // Only checkpoint 1 fails, so 2 and 3 are disabled.
        assertEquals(asList(2L, 3L), Host.result.getSuccessPkIds());
    }

    @Test
    void checkingPointSaveListsEachProblemOnItsOwnLine() {
        // The first row misses both values. The second repeats record 1 in the same centre, and
        // the third uses the same values in centre 600, which passes.
        String input = "store:{task_checkingpoint:[{id:1,number:'ZJ01',name:'票据',ssccenter:{id:500}}]},"
                + "data:[{number:'',name:'',ssccenter:{id:500}},{number:'ZJ01',name:'票据',ssccenter:{id:500}},{number:'ZJ01',name:'票据',ssccenter:{id:600}}]";
        // Here each problem ends in "；" plus line breaks, and the last "；" becomes "。".
        assertEquals(asList("编号不能为空；\n\r名称不能为空。", "该编号已存在；\n\r该名称已存在。"),
                Host.run("task_checkingpoint", "save", input, CheckingPointSaveValidatorPlugin.class));
    }

    @Test
    void decisionItemNeedsAValue() {
        String input = "store:{task_decisionitem:[{id:1,number:'D1',name:'审批',decisionvalue:'1',createorg:{id:100}}]},"
                + "data:[{number:'D1',name:'复核',createorg:{id:100}},{id:1,name:'审批'}]";
        // The second row is stored id 1 saved again without a decisionvalue of its own, and it
        // draws no message. Only the first row fails, on its number and on its missing value.
        assertEquals(asList("该编号已存在；值不能为空。"), Host.run("task_decisionitem", "save", input, DecisionItemSaveValidator.class));
    }

    @Test
    void distributionRuleNeedsItsEntries() {
        // The number and name messages are joined by "\n" alone. The two missing entries, the bill
        // scope and the user group with org assignment, each add a message of their own.
        assertEquals(asList("编号不能为空。\n名称不能为空。", "请录入“单据范围”；", "请录入“用户组”和“组织分配”；"),
                Host.run("task_disrule", "save", "data:[{number:'',ssccenter:{id:500}}]", DisRuleSaveValidator.class));
        // An entry row whose billtype is null counts as no bill scope. A filled orgrange with a
        // null usergroup asks only for the user group.
        assertEquals(asList("请录入“单据范围”；", "请录入“用户组”；"), Host.run("task_disrule", "save",
                "data:[{number:'R1',name:'规则',entryentity:[{billtype:null}],entryentity1:[{orgrange:{id:1},usergroup:null}]}]", DisRuleSaveValidator.class));
    }

    @Test
    void distributionRuleCountsEachRepeatedBillType() {
        String type = "{billtype:{id:1,name:'报销单'}}";
        // 报销单 fills three of the four rows and 借款单 one.
        String rule = "{number:'R1',name:'规则',entryentity1:[{orgrange:{id:1},usergroup:{id:2}}],entryentity:[" + type + ",{billtype:{id:2,name:'借款单'}},"
                + type + "," + type + "]}";
        // The count is the repeats after the first occurrence, here 3 − 1 = 2, so 借款单 draws
        // nothing.
        assertEquals(asList("单据类型--报销单，已重复，重复数量：2；"), Host.run("task_disrule", "save", "data:[" + rule + "]", DisRuleSaveValidator.class));
    }

    @Test
    void presetImageDataSourcesAreNotDeleted() {
        assertEquals(asList("此分录为预制数据，无法删除；"), Host.run("bas_imageconfig", "delete",
                "store:{bas_imageconfig:[{id:1},{id:3}]},data:[{id:1},{id:3}]", ImageConfigDeleteValidator.class));
        // Record 1 is refused as preset data and stays, while record 3 is deleted.
        assertEquals(asList(1L), storedIds("bas_imageconfig"));
    }

    @Test
    void pendingReasonIsUniqueWithinItsOrgExceptAgainstItself() {
        String input = "store:{task_pendingreason:[{id:1,number:'P1',name:'缺票',createorg:{id:100}}]},"
                + "data:[{number:'P1',name:'缺票',createorg:{id:100}},{number:'P1',name:'缺票',createorg:{id:200}},{id:1,name:'缺票'}]";
        // Only the first row clashes. The same values in org 200 pass, and so does record 1 saved
        // again.
        assertEquals(asList("该编号已存在；该名称已存在。"), Host.run("task_pendingreason", "save", input, PendingSaveValidator.class));
        // The org-200 row is stored beside record 1, giving ids 1 and 2.
        assertEquals(asList(1L, 2L), storedIds("task_pendingreason"));
    }

    @Test
    void withdrawalNeedsAnEnabledScoreRuleOfTypeZero() {
        // Rule 5 is disabled, rule 6 is of type 1, and only rule 7, enabled and of type 0, is
        // acceptable.
        String input = "store:{fircm_subscorerule:[{id:5,enable:0,type:0},{id:6,enable:1,type:1},{id:7,enable:1,type:0}]},data:["
                + "{number:'W1',name:'A',createorg:{id:1},subscorerule:{id:5}},{number:'W2',name:'B',createorg:{id:1},subscorerule:{id:6}},"
                + "{number:'W3',name:'C',createorg:{id:1},subscorerule:{id:7}}]";
        // W1 fails on the disabled rule, W2 fails on the type, and W3 passes.
        assertEquals(asList("审核扣分规则已禁用。", "审核扣分规则类型不匹配。"),
                Host.run("task_withdrawal", "save", "types:{fircm_subscorerule:{}}," + input, WithdrawalSaveValidator.class));
        // Without the types entry declaring fircm_subscorerule, the same rows draw no message.
        assertEquals(emptyList(), Host.run("task_withdrawal", "save", input, WithdrawalSaveValidator.class));
    }
}
