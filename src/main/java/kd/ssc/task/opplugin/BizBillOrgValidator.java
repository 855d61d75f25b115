/*
 * Checks, for each bill in the operation, whether the organizations in its "sscbillorgpar"
 * collection may be used with its bound bill and apply condition. On the save operation, the
 * "effective" value picks which BizBillValidateUtil check runs. On any other operation,
 * validateOrgUsed runs whatever the status. Each check returns an entry whose key is pass or fail
 * and whose value is the message, and a fail adds that message to the entity.
 */
package kd.ssc.task.opplugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.ssc.task.util.BizBillValidateUtil;

public class BizBillOrgValidator extends AbstractValidator {

    private final static String SAVEOP = "save";

    @Override
    public void validate() {
        // The operation key is the same for every entity, so it is compared once, before the loop.
        boolean isSaveOp = SAVEOP.equals(getOperateKey());
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dyo = dataEntity.getDataEntity();
            long bizBillId = dyo.getLong("id");
            String bindBill = dyo.getString("bindbill.id");
            long applyCondId = dyo.getLong("applycond.id");
            List<Long> bailedOrg = getBailedOrg(dyo);
            String effectiveStatus = dyo.getString("effective");
            Map.Entry<Boolean, String> validateResult;
            if (isSaveOp) {
                // On save, "0" and unknown codes are skipped. "2" runs two checks and can add two
                // messages to one entity.
                if ("0".equals(effectiveStatus)) {
                    continue;
                } else if ("2".equals(effectiveStatus)) {
                    validateResult = BizBillValidateUtil.validateOnWayBizBillOrgUsed(bailedOrg, bizBillId, bindBill, applyCondId);
                    Map.Entry<Boolean, String> useOrgCheckRe = BizBillValidateUtil.checkUseOrgOfOnWayBizBIll(bindBill, bailedOrg);
                    if (!useOrgCheckRe.getKey()) {
                        addErrorMessage(dataEntity, useOrgCheckRe.getValue());
                    }
                } else if ("1".equals(effectiveStatus)) {
                    validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrg, bizBillId, bindBill, applyCondId);
                } else {
                    continue;
                }
            } else {
                validateResult = BizBillValidateUtil.validateOrgUsed(bailedOrg, bizBillId, bindBill, applyCondId);
            }
            if (!validateResult.getKey()) {
                addErrorMessage(dataEntity, validateResult.getValue());
            }
        }

    }

    /**
     * Takes "fbasedataid_id" from each row in order. An empty collection gives an empty list, and
     * that empty list is still passed to the checks.
     */
    private List<Long> getBailedOrg(DynamicObject dyo) {
        return dyo.getDynamicObjectCollection("sscbillorgpar")
                .stream()
                .map(d -> d.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
    }
}
