package kd.ssc.task.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.dto.SynBailedOrgDTO;

/**
 * Writes each business bill's orgs (sscbillorgpar) from its shared-service centre's delegation.
 */
public class OrganizationSynchronizeUtil {

    private final List<SynBailedOrgDTO> dataList;

    public OrganizationSynchronizeUtil(List<SynBailedOrgDTO> dataList) {
        this.dataList = dataList;
    }

    /**
     * Each stored bill's orgs become the units that delegate to its centre. The bills are saved
     * directly, since the operation's validators have already checked those orgs.
     */
    public void synBailedOrganizationWithoutValidate() {
        for (SynBailedOrgDTO dto : dataList) {
            DynamicObject bizBill = BusinessDataServiceHelper.loadSingle(BizBillValidateUtil.ENTITY_BIZBILL, "id,sscbillorgpar",
                    new QFilter("id", "=", dto.getBizBillId()).toArray());
            if (bizBill == null) {
                continue;
            }
            DynamicObjectCollection orgs = bizBill.getDynamicObjectCollection("sscbillorgpar");
            orgs.clear();
            for (Long orgId : OrgRelationQueryHelper.getFromOrgListFilterDutyScope(dto.getSscid(), false)) {
                DynamicObject org = new DynamicObject();
                org.set("fbasedataid_id", orgId);
                orgs.add(org);
            }
            SaveServiceHelper.save(new DynamicObject[]{bizBill});
        }
    }
}
