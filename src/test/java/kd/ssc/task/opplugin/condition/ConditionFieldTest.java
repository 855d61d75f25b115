/*
 * Disables or deletes condition fields and checks which ones the plug-ins refuse. A field is
 * refused when an apply condition's entry references it, when a field mapping's multi-select
 * references it, or when an apply condition's condition text names it.
 */
package kd.ssc.task.opplugin.condition;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.ssc.task.opplugin.Host;

class ConditionFieldTest {

    /**
     * Field 1 (amount) is referenced by the entry of condition 10 and named in its text. Field 2
     * is in mapping 20, and field 3 is unreferenced. Each test appends its operationName.
     */
    private static final String INPUT = "types:{ssc_apply_condition:{name:'适用条件',table:'t_ssc_applycond',entries:{entryentity:'t_ssc_applycond_e'},"
            + "fields:{field:{name:'条件字段',column:'ffieldid',entry:'entryentity',ref:'ssc_condition_field'}}},"
            + "ssc_confield_mapping:{name:'条件字段映射',table:'t_ssc_confieldmap',fields:{fields:{name:'映射字段',mul:'t_ssc_confieldmap_f',ref:'ssc_condition_field'}}}},"
            + "store:{ssc_condition_field:[{id:1,number:'amount'},{id:2,number:'org'},{id:3,number:'dept'}],"
            + "ssc_apply_condition:[{id:10,name:'大额',conditionjson_tag:'amount > 1000',entryentity:[{field:{id:1}}]}],"
            + "ssc_confield_mapping:[{id:20,fields:[{fbasedataid:{id:2}}]}]},data:[{id:1},{id:2},{id:3}],";

    @Test
    void referencedConditionFieldIsNotDisabled() {
        // Field 1 draws its entry message and its condition-text message, and field 2 draws the
        // mapping message.
        assertEquals(asList("“适用条件”的字段“条件字段”引用了此数据，不能被禁用。", "“条件字段映射”的字段“映射字段”引用了此数据，不能被禁用。",
                "“适用条件”中名称为“大额”的数据的条件引用了此数据，不能被禁用。"),
                Host.run("ssc_condition_field", "disable", INPUT + "operationName:'禁用'", ConditionFieldDisablePlugin.class));
        // Only field 3 is disabled.
        assertEquals(asList(3L), Host.result.getSuccessPkIds());
    }

    @Test
    void deleteChecksOnlyTheConditionsThatNameTheField() {
        assertEquals(asList("“适用条件”中名称为“大额”的数据的条件引用了此数据，不能被删除。"),
                Host.run("ssc_condition_field", "delete", INPUT + "operationName:'删除'", ConditionFieldDeletePlugin.class));
        // Delete reports only the condition text naming field 1, so fields 2 and 3 are deleted
        // even though field 2 is referenced by the mapping.
        assertEquals(1, Host.stored("ssc_condition_field").size());
    }
}
