/*
 * Checks each bill against the organizations that OrgRelationQueryHelper returns for that bill's
 * own shared center, with the flag set to false. Status "2" runs validateOnWayBizBillOrgUsed plus
 * checkUseOrgOfOnWayBizBIll. Status "1" runs validateOrgUsed. Any other status is skipped. Every
 * failed check adds its message to the entity.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.util.BizBillValidateUtil;

public class BizBillSynOrgValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyo = dataEntity.getDataEntity();
            long bizBillId = dyo.getLong("id");
            long sscId = dyo.getLong("ssccenter.id");
            String bindBill = dyo.getString("bindbill.id");
            long applyCondId = dyo.getLong("applycond.id");
            // Queried once per entity, so a batch of N bills makes N lookups even when the bills
            // share a center.
            List<Long> bailedOrganization = OrgRelationQueryHelper.getFromOrgListFilterDutyScope(sscId, false);
            String effectiveStatus = dyo.getString("effective");
            Map.Entry<Boolean, String> validateResult;
            if ("2".equals(effectiveStatus)) {
                validateResult = BizBillValidateUtil.validateOnWayBizBillOrgUsed(bailedOrganization, bizBillId, bindBill, applyCondId);
                Map.Entry<Boolean, String> useOrgCheckRe = BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(bindBill, bailedOrganization);
                if (!useOrgCheckRe.getKey()) {
                    addErrorMessage(dataEntity, useOrgCheckRe.getValue());
                }
            } else if ("1".equals(effectiveStatus)) {
                validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrganization, bizBillId, bindBill, applyCondId);
            } else {
                // An entity with no "effective" value, or any other code, gets no check and no
                // message.
                continue;
            }
            if (!validateResult.getKey()) {
                addErrorMessage(dataEntity, validateResult.getValue());
            }
        }
    }
}
