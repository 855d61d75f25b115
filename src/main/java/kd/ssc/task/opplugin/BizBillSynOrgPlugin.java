/*
 * Runs a bill organization synchronization. The operation loads the shared center, bound bill and
 * apply condition, then runs two validators. After the transaction, it turns the entities into one
 * SynBailedOrgDTO each and hands them to OrganizationSynchronizeUtil. The first validator asks
 * OrgRelationQueryHelper for the organizations of the shared center and adds a message to every
 * entity when that list is empty. The second validator is BizBillSynOrgValidator.
 */
package kd.ssc.task.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;
import kd.ssc.task.util.OrganizationSynchronizeUtil;

public class BizBillSynOrgPlugin extends AbstractOperationServicePlugIn {

    /**
     * Replaced on each afterExecuteOperationTransaction call. No other method in this class reads
     * it.
     */
    private List<SynBailedOrgDTO> dataList;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("ssccenter");
        fieldKeys.add("bindbill");
        fieldKeys.add("applycond");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // Only the first entity's shared center is queried. Its result decides, for the
                // whole batch, whether every entity gets the message.
                long sscid = dataEntities[0].getDataEntity().getLong("ssccenter.id");
                List<Long> orgIds = OrgRelationQueryHelper.getFromOrgListFilterDutyScope(sscid, true);
                if (orgIds.isEmpty()) {
                    String errMsg = ResManager.loadKDString("共享中心委托关系未设置，同步失败。",
                            "BizBillSynOrgPlugin_0", "ssc-task-opplugin", new Object[0]);
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        addMessage(dataEntity, errMsg);
                    }
                }
            }
        });
        args.getValidators().add(new BizBillSynOrgValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Built from this operation's entities on each call, so the synchronization sees only the
        // current batch.
        this.dataList = trans(e.getDataEntities());
        OrganizationSynchronizeUtil util = new OrganizationSynchronizeUtil(dataList);
        util.synBailedOrganizationWithoutValidate();
    }

    /**
     * Copies the id, shared center id, bound bill id (kept as a string) and apply condition id of
     * each entity into a DTO. The DTOs keep the input order, and an empty array gives an empty
     * list.
     */
    private List<SynBailedOrgDTO> trans(DynamicObject[] dataEntities) {
        List<SynBailedOrgDTO> bizData = new ArrayList<>(dataEntities.length);
        for (DynamicObject dyo : dataEntities) {
            SynBailedOrgDTO dto = new SynBailedOrgDTO();
            dto.setBizBillId(dyo.getLong("id"));
            dto.setSscid(dyo.getLong("ssccenter.id"));
            dto.setBindBill(dyo.getString("bindbill.id"));
            dto.setAppCondId(dyo.getLong("applycond.id"));
            bizData.add(dto);
        }
        return bizData;
    }

}
