/*
 * Keeps organization-relation records of the unit-to-shared-service-center type in step with each
 * saved duty record's entry list. For each saved record, the delegate organizations in its entries
 * become the wanted set of source organizations, and the record's shared-service-center
 * organization becomes the target. saveOrgRelation compares that set with the relations already
 * stored for the target. It deletes those no longer wanted and saves new relation objects built by
 * buildUnit2SSCRelation for the rest. A failed save copies its validation result into this
 * operation's result.
 */
package kd.ssc.task.opplugin.duty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;

public class DutyManageSavePlugin extends AbstractOperationServicePlugIn {
    private static final String ENTITY_ORGRELATION = "bos_org_orgrelation";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Makes sure the entry's delegate organization is loaded, because
        // afterExecuteOperationTransaction reads delegateorg_id from each entry.
        e.getFieldKeys().add("entryentity.delegateorg");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        for (DynamicObject data : e.getDataEntities()) {
            DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
            // A null or empty entry list gives an empty set, which deletes every stored relation
            // for the center and adds none.
            Set<Long> delegateOrgSet = ObjectUtils.isEmpty(entry) ? new HashSet<>(0) : entry.stream()
                    .map(en -> en.getLong("delegateorg_id"))
                    .collect(Collectors.toSet());
            long sscOrg = data.getLong("sscorg_id");
            saveOrgRelation(sscOrg, delegateOrgSet);
        }
    }

    private void saveOrgRelation(long sscOrgId, Set<Long> fromOrgSet) {

        List<Long> oldFromOrgList = OrgRelationQueryHelper.loadOrgRelationFromDb(sscOrgId);

        Set<Long> deleteRelationSet = null;
        if (oldFromOrgList != null) {
            deleteRelationSet = new HashSet<>(oldFromOrgList.size() / 2);
            for (Long oldEle : oldFromOrgList) {
                // remove both tests and strips, so the caller's set is changed. After the loop,
                // fromOrgSet holds only organizations with no stored relation yet. For example,
                // stored [1, 2] and wanted {2, 3} give deletions {1} and leave {3} to add.
                if (!fromOrgSet.remove(oldEle)) {
                    // oldEle从fromOrgSet中去除失败, 说明新fromOrgSet中已没有此元素，即可删除
                    deleteRelationSet.add(oldEle);
                }
            }
        }

        // Built before the delete, from the already reduced set.
        DynamicObject[] addNewRelations = buildUnit2SSCRelation(sscOrgId, fromOrgSet);

        // 先删除不再需要的关系
        if (deleteRelationSet != null && deleteRelationSet.size() > 0) {
            // The three filters limit deletion to this relation type, this center as target, and
            // the dropped source organizations.
            QFilter typeFilter = new QFilter("typerelation", "=", OrgRelationQueryHelper.UNIT2SSC_RELATION_TYPE_ID);
            QFilter toFilter = new QFilter("toorg", "=", sscOrgId);
            QFilter fromFilter = new QFilter("fromorg", "in", deleteRelationSet);
            DeleteServiceHelper.delete(ENTITY_ORGRELATION, new QFilter[]{typeFilter, toFilter, fromFilter});
        }

        if (addNewRelations != null && addNewRelations.length > 0) {
            // New relations go through the relation entity's own save operation. On failure, only
            // its validate result is copied into this operation's result.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", ENTITY_ORGRELATION, addNewRelations, OperateOption.create());
            if (!operationResult.isSuccess()) {
                getOperationResult().setValidateResult(operationResult.getValidateResult());
            }
        }
    }

    /**
     * 将所有组织构建为 组织单元-》共享中心 的方向
     */
    private DynamicObject[] buildUnit2SSCRelation(Long sscOrgId, Set<Long> fromOrgSet) {
        // Returns null when there is nothing to add or the center id is below 1, and the caller
        // checks for null.
        if (ObjectUtils.isEmpty(fromOrgSet) || sscOrgId < 1) {
            return null;
        }

        List<DynamicObject> result = new ArrayList<>(fromOrgSet.size());
        for (Long fromOrg : fromOrgSet) {
            DynamicObject relationObj = BusinessDataServiceHelper.newDynamicObject(ENTITY_ORGRELATION);
            relationObj.set("typerelation_id", OrgRelationQueryHelper.UNIT2SSC_RELATION_TYPE_ID);
            relationObj.set("fromorg_id", fromOrg);
            relationObj.set("toorg_id", sscOrgId);
            result.add(relationObj);
        }
        DynamicObject[] dynamicObjects = result.toArray(new DynamicObject[0]);
        // The array is non-empty here because of the guard above, so element 0 supplies the entity
        // type for loading referenced data.
        BusinessDataServiceHelper.loadRefence(dynamicObjects, dynamicObjects[0].getDataEntityType());
        return dynamicObjects;
    }

}
