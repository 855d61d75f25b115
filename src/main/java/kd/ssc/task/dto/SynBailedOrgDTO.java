/*
 * Carries one business bill through organization synchronisation: OrganizationSynchronizeUtil
 * loads the bill by bizBillId, then replaces its orgs with the units that delegate to the centre
 * whose org id is sscid.
 */
package kd.ssc.task.dto;

/**
 * A business bill whose orgs are synchronised from its shared-service centre.
 */
public class SynBailedOrgDTO {

    private long bizBillId;

    private long sscid;

    private String bindBill;

    private long appCondId;

    public long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public long getSscid() {
        return sscid;
    }

    public void setSscid(long sscid) {
        this.sscid = sscid;
    }

    public void setBindBill(String bindBill) {
        this.bindBill = bindBill;
    }

    public void setAppCondId(long appCondId) {
        this.appCondId = appCondId;
    }
}
