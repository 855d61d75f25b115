/*
 * Validates a shared work-bill definition: its number, its panels (entryentity) and their fields
 * (subentryentity) are checked against naming, developer-prefix, length, duplicate and
 * required-property rules. Messages from these checks are gathered in one buffer per entity and
 * reported as a single error. checkFieldProperties then compares text field lengths with the
 * stored definition and adds its own errors and warnings. Panel and field numbers share one set
 * per bill, so a field may not reuse any panel or field number seen earlier in that bill. Panels
 * with check flag 2 skip their table and field checks.
 */
package kd.ssc.task.opplugin.sscbillmanger;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.workbill.WorkBillCommonHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class WorkBillDefineValidator extends AbstractValidator {

    /**
     * Field types that must carry both a field property and its JSON tag; types outside this set
     * are not checked for them.
     */
    private static final HashSet<String> mustInput = new HashSet<>();

    static {
        mustInput.add("Basedata");
        mustInput.add("Assistant");
        mustInput.add("Text");
        mustInput.add("TextArea");
    }

    @Override
    public void validate() {
        // The developer prefix is read once and applied to the bill number and to every non-preset
        // field number.
        String isvPrefix = WorkBillCommonHelper.getIsvPrefix();

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            StringBuilder sb = new StringBuilder();
            DynamicObject workBill = dataEntity.getDataEntity();
            String number = workBill.getString("number");

            // checkEngLetter treats a null or empty number as valid, so this check alone does not
            // reject a blank number.
            if (!checkEngLetter(number)) {
                sb.append(ResManager.loadKDString("工单编号不符合规范，请采用英文字母、数字和下划线命名。","WorkBillDefineValidator_7","ssc-task-opplugin"));
                sb.append("\r\n");
            }

            if (!number.startsWith(isvPrefix)) {
                sb.append(ResManager.loadKDString("工单编号需要以开发商标识开头。", "WorkBillDefineValidator_1", "ssc-task-opplugin"));
                sb.append("\r\n");
            }

            // Only a bill not loaded from the database is checked for duplicates. Both an existing
            // metadata number and an existing table t_<number> on the ssc route count; for
            // example, number kd_demo clashes if table t_kd_demo exists.
            boolean updateObj = workBill.getDataEntityState().getFromDatabase();
            if (!updateObj) {
                // 编号不能重复
                boolean numberRepeat = MetadataDao.checkNumber(number);

                String tableName = "t_" + number;
                boolean tableRepeat = DB.exitsTable(DBRoute.of("ssc"), tableName);
                if (numberRepeat || tableRepeat) {
                    sb.append(ResManager.loadKDString("编号或对应表名重复。", "WorkBillDefineValidator_2", "ssc-task-opplugin"));
                    sb.append("\r\n");
                }
            }


            DynamicObjectCollection panelEntryCollection = workBill.getDynamicObjectCollection("entryentity");

            // Holds the panel and field numbers seen so far in this bill. Numbers of entries with
            // check flag 2 are not added, so they never make a later entry a duplicate, though
            // they are still checked against the set themselves.
            HashSet<String> numberSet = new HashSet<>(16);
            for (DynamicObject entry : panelEntryCollection) {
                // 面板基本检查
                String pNumber = entry.getString("pnumber");
                String pName = entry.getString("pname");
                String pCheckMeta = entry.getString("pcheckmeta");

                if (!checkEngLetter(pNumber)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%s”的编号不符合规范，请采用英文字母、数字和下划线命名。","WorkBillDefineValidator_8","ssc-task-opplugin"), pName));
                    sb.append("\r\n");
                }

                // 表单编码和字段编号不能重复
                if (numberSet.contains(pNumber)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%1$s”的编号%2$s已经存在。", "WorkBillDefineValidator_3", "ssc-task-opplugin"), pName, pNumber));
                    sb.append("\r\n");
                } else {
                    if (!"2".equals(pCheckMeta)) {
                        numberSet.add(pNumber);
                    }
                }

                // Only panel types 0 and 1 are length-limited; for example, a type 1 panel number
                // of 21 characters is reported, while other types have no limit here.
                String panelType = entry.getString("ptype");
                // 面板编号长度限制：类型0不超过25，类型1不超过20
                if ((panelType.equals("0") && pNumber.length() > 25) || (panelType.equals("1") && pNumber.length() > 20)) {
                    sb.append(String.format(ResManager.loadKDString("面板“%s”的编号长度超出。", "WorkBillDefineValidator_4", "ssc-task-opplugin"), pNumber));
                    sb.append("\r\n");
                }
                // pcheckmeta 为 2 的面板跳过后续校验
                if ("2".equals(pCheckMeta)) continue;
                // 表名不能存在
                if (panelType.equals("1") && pCheckMeta.equals("0")) {
                    // Only a type 1 panel with check flag 0 is checked for an existing entry
                    // table, named t_<panel number>_e (for example, t_kd_p1_e for panel kd_p1).
                    String entryTableName = "t_" + pNumber + "_e";
                    boolean existTable = DB.exitsTable(DBRoute.of("ssc"), entryTableName);
                    if (existTable) {
                        sb.append(String.format(ResManager.loadKDString("面板%s中的表名已存在","WorkBillDefineValidator_12","ssc-task-opplugin"), pName));
                        sb.append("\r\n");
                    }
                }

                DynamicObjectCollection fieldEntryCollection = entry.getDynamicObjectCollection("subentryentity");
                // 面板未设置字段
                if (fieldEntryCollection.size() > 0) {

                    // Counts the fields whose flag is not 2. An error is raised only when the
                    // panel has fields and all of them are flagged 2; for example, three fields
                    // all flagged 2 give realSize 0, while a panel with no fields at all passes.
                    long realSize = fieldEntryCollection.stream().filter(field -> {
                        String fCheckMeta = field.getString("fcheckmeta");
                        return !"2".equals(fCheckMeta);
                    }).count();
                    if (realSize <= 0) {
                        sb.append(String.format(ResManager.loadKDString("面板“%s”未设置面板字段","WorkBillDefineValidator_10","ssc-task-opplugin"), pName));
                        sb.append("\r\n");
                    }
                }
                for (DynamicObject field : fieldEntryCollection) {
                    String fNumber = field.getString("fieldnumber");
                    String fieldName = field.getString("fieldname");
                    String fCheckMeta = field.getString("fcheckmeta");

                    if (!checkEngLetter(fNumber)) {
                        sb.append(String.format(ResManager.loadKDString("面板“%1$s”中的字段“%2$s”的编号不符合规范，请采用英文字母、数字和下划线命名。","WorkBillDefineValidator_9","ssc-task-opplugin"), pName, fieldName));
                        sb.append("\r\n");
                    }

                    // Field numbers are checked against panel numbers and against every earlier
                    // field in the bill, not only the fields of the same panel.
                    if (numberSet.contains(fNumber)) {
                        sb.append(String.format(ResManager.loadKDString("面板%1$s中的%2$s字段编码%3$s已存在", "WorkBillDefineValidator_15", "ssc-task-opplugin"), pName, fieldName, fNumber));
                        sb.append("\r\n");
                    } else {
                        if (!"2".equals(fCheckMeta))
                            numberSet.add(fNumber);
                    }
                    boolean isPresetField = field.getBoolean("ispreset");
                    // 非预置字段必须以开发商标识开头
                    if (!isPresetField) {
                        if (!fNumber.startsWith(isvPrefix)) {
                            sb.append(ResManager.loadKDString("工单非预置字段需要以开发商标识开头。", "WorkBillDefineValidator_5", "ssc-task-opplugin"));
                            sb.append("\r\n");
                        }
                        // The 22-character limit, like the prefix rule, applies only to non-preset
                        // fields.
                        if (fNumber.length() > 22) {
                            sb.append(String.format(ResManager.loadKDString("字段%s的编号长度超出。", "WorkBillDefineValidator_6", "ssc-task-opplugin"), fieldName));
                            sb.append("\r\n");
                        }
                    }
                    String fieldType = field.getString("fieldtype");
                    if (mustInput.contains(fieldType)) {
                        String fp = field.getString("fieldproperty");
                        String fpJson = field.getString("fieldpropertyjson_tag");
                        // Null and empty values are treated alike; both the property and its JSON
                        // tag must be present.
                        if (fp == null || fp.isEmpty() || fpJson == null || fpJson.isEmpty()) {
                            sb.append(String.format(ResManager.loadKDString("面板“%1$s”中的“%2$s”字段需要录入“字段属性”。", "WorkBillDefineValidator_11", "ssc-task-opplugin"), pName, fieldName));
                            sb.append("\r\n");
                        }
                    }
                }
            }

            // 字段属性校验
            checkFieldProperties(dataEntity, workBill, panelEntryCollection);

            if (sb.length() > 0) {
                String errMsg = sb.toString();
                // Every message in sb is followed by the two-character CRLF, so cutting the last
                // two characters removes only the final separator.
                addErrorMessage(dataEntity, errMsg.substring(0, errMsg.length() - 2));
            }
        }
    }

    /**
     * 描述：校验字段属性中的maxLength是否修改，修改这表示字段长度变更
     */
    private void checkFieldProperties(ExtendedDataEntity dataEntity, DynamicObject workBill, DynamicObjectCollection panelEntryCollection) {
        // Maps each subentry id to the maxLength in its current JSON tag, for fields whose type
        // starts with Text and whose tag is non-empty. A missing or non-numeric maxLength becomes
        // 0 through NumberUtils.toInt.
        Map<Long, Integer> fieldNewLengthMap = new HashMap<>();
        panelEntryCollection.stream().forEach(panelDynamicObject ->
                panelDynamicObject.getDynamicObjectCollection("subentryentity")
                        .stream().filter(dynamicObject -> String.valueOf(dynamicObject.getString("fieldtype")).startsWith("Text"))
                        .forEach(dynamicObject -> {
                            String fieldpropertyjsonTag = dynamicObject.getString("fieldpropertyjson_tag");
                            if (StringUtils.isNotEmpty(fieldpropertyjsonTag)) {
                                fieldNewLengthMap.put(dynamicObject.getLong("id"), NumberUtils.toInt(JSON.parseObject(fieldpropertyjsonTag).getString("maxLength")));
                            }
                        }));

        Map<String, List<String>> shortenMap = new HashMap<>();
        Map<String, List<String>> lengthenMap = new HashMap<>();
        // Reads the stored copy of the same bill, one row per Text or TextArea field, so the new
        // lengths can be compared with the saved ones.
        QFilter idFilter = new QFilter("id", "=", workBill.getLong("id"));
        QFilter typeFilter = new QFilter("entryentity.subentryentity.fieldtype", "in", new Object[]{"Text", "TextArea"});
        // The DataSet is closed by try-with-resources once the loop ends.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName() + ".checkFieldProperties", "ssc_billmanger",
                "id billid,entryentity.id,entryentity.pname, entryentity.subentryentity.id,entryentity.subentryentity.fieldnumber,entryentity.subentryentity.fieldname,entryentity.subentryentity.fieldpropertyjson_tag",
                new QFilter[]{idFilter, typeFilter}, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String pname = row.getString("entryentity.pname");
                Long detailid = row.getLong("entryentity.subentryentity.id");
                String fieldnumber = row.getString("entryentity.subentryentity.fieldnumber");
                String fieldname = row.getString("entryentity.subentryentity.fieldname");
                String fieldpropertyjsonTag = row.getString("entryentity.subentryentity.fieldpropertyjson_tag");
                Integer fieldNewLength = fieldNewLengthMap.get(detailid);
                // A field is compared only when both a stored tag and a new length exist. Stored
                // fields missing from the map, or stored without a tag, are skipped.
                if (StringUtils.isNotEmpty(fieldpropertyjsonTag) && Objects.nonNull(fieldNewLength)) {
                    int maxLength = NumberUtils.toInt(JSON.parseObject(fieldpropertyjsonTag).getString("maxLength"));
                    // Example: with a stored maxLength of 100, a new 200 goes to lengthenMap and a
                    // new 50 goes to shortenMap, while equal values are ignored. Both maps group
                    // entries as name(number) under the panel name.
                    if (fieldNewLength > maxLength) {
                        lengthenMap.computeIfAbsent(pname, key -> new ArrayList<>())
                                .add(String.format("%s（%s）", fieldname, fieldnumber));
                    } else if (fieldNewLength < maxLength) {
                        shortenMap.computeIfAbsent(pname, key -> new ArrayList<>())
                                .add(String.format("%s（%s）", fieldname, fieldnumber));
                    }
                }
            }
        }
        // Shortening is an error: one heading message, then one message per panel listing its
        // fields joined by 、.
        if (ObjectUtils.isNotEmpty(shortenMap)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("字段长度不允许缩短，请修正：", "WorkBillDefineValidator_13", "ssc-task-opplugin"));
            shortenMap.forEach((k, v) -> addErrorMessage(dataEntity, String.format("%s：%s；", k, v.stream().collect(Collectors.joining("、")))));
        }
        if (ObjectUtils.isNotEmpty(lengthenMap)) {
            // Lengthening is only a warning. The CRLF prefix separates it from the shortening
            // errors when both exist, and the heading names every lengthened field across all
            // panels.
            String prefix = ObjectUtils.isEmpty(shortenMap) ? "" : "\r\n";
            String fieldNames = lengthenMap.values().stream().flatMap(List::stream).collect(Collectors.joining("、"));
            addWarningMessage(dataEntity, prefix + String.format(ResManager.loadKDString("字段“%s”最大长度变更，请同步修改数据库结构：", "WorkBillDefineValidator_14", "ssc-task-opplugin"), fieldNames));
            lengthenMap.forEach((k, v) -> addWarningMessage(dataEntity, String.format("%s：%s；", k, v.stream().collect(Collectors.joining("、")))));
        }
    }


    /**
     * Returns true for null or empty input. Otherwise it requires a letter first, followed only by
     * letters, digits or underscores; for example, kd_Bill1 passes while 1bill and kd-bill fail.
     */
    private static boolean checkEngLetter(String number) {
        //为空时,返回true
        if (number == null || number.isEmpty()) {
            return true;
        }

        //英文字母开头，后接字母、数字或下划线
        String eng = "^[a-zA-Z][a-zA-Z0-9_]*$";

        Pattern pattern = Pattern.compile(eng);
        Matcher matcher = pattern.matcher(number);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
}
