/*
 * Runs the performance validators through Host on rows of evaluations, indicators, schemes and
 * calculation factors, and compares their messages in row order. It checks required entry values,
 * indicators referenced by schemes, and the rules on a calculation factor's number, parameter
 * mappings and Java plug-in class. Factor gives the plug-in check one class that passes.
 */
package kd.ssc.task.opplugin.achieve;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.sdk.fi.ssc.extpoint.achieve.ICustomAchieveFactorPlugin;
import kd.ssc.task.opplugin.Host;

class AchieveTest {

    /** A factor plug-in that can be made. */
    public static class Factor implements ICustomAchieveFactorPlugin {
    }

    @Test
    void auditNeedsEachApprovedValue() {
        // A zero value such as 0.00 counts as not filled, and rows are counted from 1, so only row
        // 2 is reported.
        assertEquals(asList("请填写“流程运营单据体”第2行：“核定值”；"), Host.run("ssc_achieveevalute", "audit",
                "data:[{entryentity_po:[{poapproved:5},{poapproved:0.00}]}]", AchieveEvaluteAuditValidator.class));
    }

    @Test
    void submitNeedsTheActualValueOfEnteredTargets() {
        // Row 1 has target type '1' and actual 0, so it is reported. Row 2 has type '2' and is not
        // required to have a value, and row 3 has a value.
        assertEquals(asList("请填写“流程运营单据体”第1行：“实际值”；"), Host.run("ssc_achieveevalute", "submit",
                "data:[{entryentity_po:[{poactual:0,potargettype:'1'},{poactual:0,potargettype:'2'},{poactual:3,potargettype:'1'}]}]",
                AchieveEvaluteSubmitValidator.class));
    }

    /**
     * Builds one scheme row with an entry for each indicator id; each row ends in a comma for
     * concatenation.
     */
    private static String scheme(String number, int... indicators) {
        StringBuilder rows = new StringBuilder();
        for (int indicator : indicators) {
            rows.append("{poachieveid:{id:").append(indicator).append("}},");
        }
        return "{number:'" + number + "',entryentity_po:[" + rows + "]},";
    }

    @Test
    void indicatorReferencedBySchemesIsNotDeleted() {
        // All five schemes reference indicator 9, A twice. Indicator 7 is referenced by none.
        String schemes = scheme("A", 9, 9) + scheme("B", 9) + scheme("C", 8, 9) + scheme("D", 9) + scheme("E", 9);
        // A scheme is named once, however many rows reference the indicator. Past three names, the
        // list ends in "...".
        assertEquals(asList("绩效考核方案的“绩效指标”字段引用了此数据，无法删除。方案编码为【A、B、C、...】。"), Host.run("ssc_achievetarget", "delete",
                "store:{ssc_achievescheme:[" + schemes + "],ssc_achievetarget:[{id:9},{id:7}]},data:[{id:9},{id:7}]", AchieveTargetDeleteValidator.class));
        // Only indicator 9 remains, since 7 was deleted.
        assertEquals(1, Host.stored("ssc_achievetarget").size());
        // With two referencing schemes the list is given whole.
        assertEquals(asList("绩效考核方案的“绩效指标”字段引用了此数据，无法删除。方案编码为【A、B】。"), Host.run("ssc_achievetarget", "delete",
                "store:{ssc_achievescheme:[" + scheme("A", 9) + scheme("B", 8, 9) + "]},data:[{id:9}]", AchieveTargetDeleteValidator.class));
    }

    @Test
    void calculationFactorNeedsALetterFirstAndItsTimeAndUserMappings() {
        String mapping = "{'0':{fieldNumber:''},'1':{fieldNumber:''},'2':{fieldNumber:''}}";
        // The number starting with a digit fails. Mapping keys '0' to '2' missing or with empty
        // fieldNumbers give the time-mapping message. rate_3 fills all three and still draws the
        // user-mapping message. Each row gives one message here.
        assertEquals(asList("编号必须以英文字母开头，可包含大小写英文字母、数字、下划线。", "绩效考核时间参数映射不能为空。", "绩效考核时间参数映射不能为空。", "用户参数映射不能为空。"),
                Host.run("ssc_calfactor", "save", "data:[{number:'1rate'},{number:'rate_1',datasource:'1'},{number:'rate_2',datasource:'1',fieldmapping:\""
                        + mapping + "\"},{number:'rate_3',datasource:'1',fieldmapping:\"" + mapping.replace("''", "'f'") + "\"}]", CalFactorSaveValidator.class));
    }

    @Test
    void calculationFactorJavaPluginMustBeFoundImplementTheExtensionPointAndBeMade() {
        String data = "data:[{number:'a',javaplugin:'no.such.Factor'},{number:'b',javaplugin:'java.lang.String'},{number:'c',javaplugin:'"
                + ICustomAchieveFactorPlugin.class.getName() + "'},{number:'d',datasource:'2',javaplugin:'" + Factor.class.getName() + "'}]";
        // Class a cannot be found, String does not implement the interface, and the interface
        // itself cannot be instantiated.
        assertEquals(asList("未找该java插件。", "该插件没有实现ICustomAchieveFactorPlugin接口。", "实例化该类失败。"),
                Host.run("ssc_calfactor", "save", data, CalFactorSaveValidator.class));
        // d is the only factor saved.
        assertEquals("d", Host.stored("ssc_calfactor").get(0).getString("number"));
    }
}
