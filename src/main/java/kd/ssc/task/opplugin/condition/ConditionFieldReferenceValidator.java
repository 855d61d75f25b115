/*
 * Rejects operations on condition-field records that other data still refers to, adding an error
 * message to each record concerned. For any operation type other than "delete", validate asks the
 * platform's base-data reference check whether the selected records are referenced from the
 * mapping or apply-condition entities, and buildRefMessage turns each hit into a message. For
 * every operation type, validate then searches apply-condition records whose condition tag text
 * contains the field's number. The two equals helpers let buildRefMessage map the referencing
 * database table and column back to a field display name.
 */
package kd.ssc.task.opplugin.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

/**
 * 校验条件字段(ssc_condition_field)是否被条件字段映射或适用条件引用，被引用时不允许操作
 */
public class ConditionFieldReferenceValidator extends AbstractValidator {

    /**
     * A record can collect errors from both checks, because the second loop runs whatever the
     * first one found.
     */
    @Override
    public void validate() {

        String operateType = getOperateType();
        // With "delete" the reference-helper check is skipped, and only the condition-text search
        // below applies.
        if (! "delete".equals(operateType)) {
            // Collectors.toMap throws IllegalStateException if two entities share a bill primary
            // key. The map lets results keyed by id be matched back to their entity.
            Map<Object,ExtendedDataEntity> dataMap = Arrays.stream(this.dataEntities)
                    .collect(Collectors.toMap(ExtendedDataEntity::getBillPkId,d -> d));
            // 检查此字段是否被指定的实体引用
            List<String> needCheckEntity = new ArrayList<>(2);
            // ssc_confield_mapping：条件字段映射表  ssc_apply_condition：适用条件
            needCheckEntity.add("ssc_confield_mapping");
            needCheckEntity.add("ssc_apply_condition");
            // Only the two listed entities are checked, and the result map is keyed by the primary
            // keys passed in.
            Map<Object, BaseDataCheckRefrenceResult> checkResult = BaseDataRefrenceHelper.checkRefrenced("ssc_condition_field", dataMap.keySet().toArray(new Object[0]),
                    null, needCheckEntity, null);

            for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : checkResult.entrySet()) {
                ExtendedDataEntity dataObj = dataMap.get(entry.getKey());
                // A result whose key is not among the selected records gets no message.
                if (dataObj == null) {
                    continue;
                }
                BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
                // 被引用
                if (entry.getValue().isRefence()) {
                    String msg = buildRefMessage(refrenceResult);
                    this.addErrorMessage(dataObj, msg);
                }
            }
        }
        // Runs for every operation type, including delete.
        for (ExtendedDataEntity entity : this.dataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            String number = dataEntity.getString("number");
            // 根据条件字段number反查适用条件表中是否包含了此字段
            QFilter qFilter = new QFilter("conditionjson_tag", "like", "%" + number + "%");
            // Matches any apply-condition record whose condition tag text contains the number
            // anywhere.
            DynamicObjectCollection query = QueryServiceHelper.query("ssc_apply_condition", "id,name", new QFilter[]{qFilter});
            if (query != null && query.size() > 0) {
                // Collecting into a set drops duplicate names before they are joined with "、". The
                // joined order follows the set's iteration order.
                Set<String> names = query.stream().map(q -> q.getString("name")).collect(Collectors.toSet());
                this.addErrorMessage(entity, String.format(ResManager.loadKDString("“适用条件”中名称为“%1$s”的数据的条件引用了此数据，不能被%2$s。", "ConditionFieldReferenceValidator_1",
                        "ssc-task-opplugin", new Object[0]), String.join("、", names), getOperationName()));
            }
        }
    }

    /**
     * 构造对象引用的错误消息。
     *
     * @param referenceResult：对象引用检查结果。
     * @return 对象引用的错误消息。
     */
    private String buildRefMessage(BaseDataCheckRefrenceResult referenceResult) {
        // Resolves the referencing entity's metadata from the result's entity key, and its display
        // name becomes the bill name in the message.
        MainEntityType refMainType = EntityMetadataCache
                .getDataEntityType(referenceResult.getRefenceKey().getRefEntityKey());
        // 引用字段所在的单据名称
        String billName = refMainType.getDisplayName().toString();
        // 引用字段数据库表
        String tableName = referenceResult.getRefenceKey().getRefTable();
        // 引用字段数据库字段名
        String fieldName = referenceResult.getRefenceKey().getRefCol();
        // Scans every field of the referencing entity and stops at the first match. If none
        // matches, the message shows the raw database column name.
        for (IDataEntityProperty property : refMainType.getAllFields().values()) {
            // 根据数据库字段反查字段（单据体字段）
            if (equalsFieldName(property, tableName, fieldName)) {
                fieldName = property.getDisplayName().toString();
                break;
            }
            // 根据数据库字段反查字段（单据体多选基础资料字段）
            if (equalsMulBasedataFieldname(property, tableName, fieldName)) {
                fieldName = property.getDisplayName().toString();
                break;
            }

        }
        // The placeholders take the bill name, the field name or column, and this operation's
        // name, in that order.
        return String.format(ResManager.loadKDString("“%1$s”的字段“%2$s”引用了此数据，不能被%3$s。", "ConditionFieldReferenceValidator_0",
                        "ssc-task-opplugin", new Object[0]), billName, fieldName, getOperationName());
    }

    /**
     * 字段是否是单据体字段。
     *
     * @param property：字段。
     * @param entryTableName：单据体字段所在的数据库表。
     * @param fieldName：单据体字段的数据库字段。
     * @return true:是单据体字段 false:不是单据体字段。
     */
    private boolean equalsFieldName(IDataEntityProperty property, String entryTableName, String fieldName) {
        // Only field properties whose parent has a table alias can match.
        if (!(property instanceof IFieldHandle) || property.getParent() == null
                || property.getParent().getAlias() == null) {
            return false;
        }
        if (!StringUtils.equalsIgnoreCase(property.getAlias(), fieldName)) {
            return false;
        }
        // The expected table is the parent alias, plus "_" and the table group when one is set.
        // For example, parent alias "T_E" with group "A" gives "T_E_A". Both comparisons ignore
        // case.
        String propTableName = property.getParent().getAlias();
        if (StringUtils.isNotBlank(property.getTableGroup())) {
            propTableName += "_" + property.getTableGroup();
        }

        return StringUtils.equalsIgnoreCase(propTableName, entryTableName);
    }

    /**
     * 字段是否是单据体多选基础资料类型。
     *
     * @param property：字段。
     * @param entryTableName：单据体字段所在的数据库表。
     * @param fieldName：单据体字段的数据库字段。
     * @return true:是单据体多选基础资料类型 false:不单据体多选基础资料类型。
     */
    private boolean equalsMulBasedataFieldname(IDataEntityProperty property, String entryTableName, String fieldName) {
        if (!(property instanceof MulBasedataProp)) {
            return false;
        }
        MulBasedataProp mulBasedataProp = (MulBasedataProp) property;
        // Without an item type alias there is no table name to compare, so the property cannot
        // match.
        if (mulBasedataProp.getItemType() == null || mulBasedataProp.getItemType().getAlias() == null) {
            return false;
        }
        // Matches when the column is "fbasedataid" and the referencing table equals the item
        // type's alias, both compared ignoring case.
        return StringUtils.equalsIgnoreCase(fieldName, "fbasedataid")
                && StringUtils.equalsIgnoreCase(entryTableName, mulBasedataProp.getItemType().getAlias());
    }
}
