/*
 * Runs two ssc_billmanger operations through Host: the sync-to-integration-object plugin and the
 * ticket definition save validator. It checks the messages, success pks and stored records. sync
 * stores five bills whose data sources are present, present without a number, missing, absent or
 * unstored. ticket builds a one-panel ticket whose three text fields take their maxLength from its
 * arguments.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ssc.task.opplugin.Host;

class SscBillMangerTest {

    private static final String BILLS = "store:{isc_data_source:[{id:9,number:'DS1'}],ssc_billmanger:[{id:1,number:'kd_bill1',target_datas:{id:9,number:'DS1'}},"
            + "{id:2,number:'kd_bill2',target_datas:{id:9}},{id:3,number:'kd_bill3',target_datas:{id:8}},{id:4,number:'kd_bill4'},"
            + "{id:5,number:'kd_bill5',target_datas:{id:7,number:'DS7'}}]},";

    private static List<String> sync(String types, String ids) {
        return Host.run("ssc_billmanger", "synisc", "types:{" + types + "kd_bill1:{},kd_bill5:{}}," + BILLS + "data:[" + ids + "]", SynIscObjectPlugin.class);
    }

    @Test
    void ticketDefinitionIsSyncedToAnIntegrationObject() {
        // Record 3 fails on its missing source and record 4 on its empty one. Record 2 is
        // cancelled because kd_bill2 has no type. Only record 1 stores a schema, and that schema's
        // pk becomes the bill's targetid.
        assertEquals(asList("该数据源不存在或已被删除。", "“数据源”不能为空。", "共享工单未生成单据实体，取消“同步集成对象”操作。"),
                sync("ssc_billmanger:{fields:{target_datas:{ref:'isc_data_source'}}},", "{id:1},{id:2},{id:3},{id:4}"));
        Object schemaId = Host.stored("isc_metadata_schema").get(0).getPkValue();
        assertEquals(schemaId, Host.stored("ssc_billmanger").get(0).get("targetid"));
        assertEquals(asList(1L), Host.result.getSuccessPkIds());
    }

    @Test
    void failedSyncIsReportedAndAnOperationWithNothingToSyncIsCancelled() {
        assertEquals(asList("数据源“DS7”不存在。"), sync("", "{id:5},{id:1}"));
        assertEquals(asList(1L), Host.result.getSuccessPkIds());
        // This run holds only record 2, so nothing is synced, no schema is stored and the result
        // is not a success.
        assertEquals(asList("共享工单未生成单据实体，取消“同步集成对象”操作。"), sync("", "{id:2}"));
        assertFalse(Host.result.isSuccess());
        assertEquals(0, Host.stored("isc_metadata_schema").size());
    }

    private static final String FIELD = "{id:111,fieldnumber:'kd_f1',fieldname:'说明',fieldtype:'Text',fieldproperty:'x',fieldpropertyjson_tag:'{\"maxLength\":%d}'},"
            + "{id:112,fieldnumber:'kd_f2',fieldname:'备注',fieldtype:'TextArea',fieldproperty:'x',fieldpropertyjson_tag:'{\"maxLength\":%d}'},"
            + "{id:113,fieldnumber:'kd_f3',fieldname:'编码',fieldtype:'Text',fieldproperty:'x',fieldpropertyjson_tag:'{\"maxLength\":%d}'}";

    /**
     * lengths needs three values, which fill the maxLength of kd_f1, kd_f2 and kd_f3 in that
     * order.
     */
    private static String ticket(int... lengths) {
        return "{id:1,number:'kd_bill',entryentity:[{id:11,pnumber:'kd_p1',pname:'基本信息',ptype:'0',pcheckmeta:'0',subentryentity:["
                + String.format(FIELD, lengths[0], lengths[1], lengths[2]) + "]}]}";
    }

    @Test
    void ticketDefinitionFollowsTheNamingRulesOfItsDeveloper() {
        String panels = "entryentity:[{pnumber:'kd_p1',pname:'基本信息',ptype:'1',pcheckmeta:'0',subentryentity:[{fieldnumber:'kd_p1',fieldname:'金额',fieldtype:'Basedata'},"
                + "{fieldnumber:'x-1',fieldname:'描述',fieldtype:'Integer',ispreset:true}]},{pnumber:'kd_p2',pname:'附件',ptype:'0',pcheckmeta:'2',subentryentity:[]},"
                + "{pnumber:'kd_p3',pname:'明细',ptype:'1',pcheckmeta:'1',subentryentity:[{fieldnumber:'kd_f9',fieldname:'旧',fieldtype:'Integer',fcheckmeta:'2'}]}]";
        // All of the record's problems come back as one message joined by \r\n. Panel kd_p3 is
        // reported as having no fields, although its one field has fcheckmeta '2'. kd_p2, empty
        // with pcheckmeta '2', is not reported.
        assertEquals(asList("工单编号不符合规范，请采用英文字母、数字和下划线命名。\r\n工单编号需要以开发商标识开头。\r\n编号或对应表名重复。\r\n面板基本信息中的表名已存在\r\n"
                + "面板基本信息中的金额字段编码kd_p1已存在\r\n面板“基本信息”中的“金额”字段需要录入“字段属性”。\r\n"
                + "面板“基本信息”中的字段“描述”的编号不符合规范，请采用英文字母、数字和下划线命名。\r\n面板“明细”未设置面板字段"),
                Host.run("ssc_billmanger", "save", "isv:'kd',tables:['t_bill-1','t_kd_p1_e'],data:[{number:'bill-1'," + panels + "}]", WorkBillDefineValidator.class));
        // The code kd_f1 is lengthened to 22 characters before the name 说明 becomes kd_f1, so the
        // message shows kd_f1. Reversing the two replacements would turn the name into the long
        // code as well.
        assertEquals(asList("字段kd_f1的编号长度超出。"), Host.run("ssc_billmanger", "save", "isv:'kd',data:[" + ticket(100, 200, 50).replace("'kd_f1'",
                "'kd_f1234567890123456789'").replace("'说明'", "'kd_f1'") + "]", WorkBillDefineValidator.class));
    }

    @Test
    void storedTextFieldMayBeLengthenedWithAWarningButNotShortened() {
        List<String> messages = Host.run("ssc_billmanger", "save", "isv:'kd',store:{ssc_billmanger:[" + ticket(100, 200, 50) + "]},data:["
                + ticket(50, 300, 50) + "]", WorkBillDefineValidator.class);
        // Shortening kd_f1 from 100 to 50 is an error that stops the save. Lengthening kd_f2 from
        // 200 to 300 adds a warning, whose text starts with \r\n after the error lines.
        assertEquals(asList("字段长度不允许缩短，请修正：", "基本信息：说明（kd_f1）；", "\r\n字段“备注（kd_f2）”最大长度变更，请同步修改数据库结构：", "基本信息：备注（kd_f2）；"), messages);
        assertEquals(asList(), Host.result.getSuccessPkIds());
        assertEquals(asList("字段“备注（kd_f2）”最大长度变更，请同步修改数据库结构：", "基本信息：备注（kd_f2）；"), Host.run("ssc_billmanger", "save",
                "isv:'kd',store:{ssc_billmanger:[" + ticket(100, 200, 50) + "]},data:[" + ticket(100, 300, 50) + "]", WorkBillDefineValidator.class));
        // With only the lengthening warning, the record is saved.
        assertEquals(asList(1L), Host.result.getSuccessPkIds());
    }
}
