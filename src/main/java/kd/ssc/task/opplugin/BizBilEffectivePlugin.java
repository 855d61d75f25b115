/*
 * Loads the shared center, bound bill, apply condition and "sscbillorgpar" fields, and registers
 * BizBillOrgValidator to check them.
 */
package kd.ssc.task.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class BizBilEffectivePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // BizBillOrgValidator reads "bindbill.id", "applycond.id" and the "sscbillorgpar" rows, so
        // these keys must stay in this list.
        fieldKeys.add("ssccenter");
        fieldKeys.add("bindbill");
        fieldKeys.add("applycond");
        fieldKeys.add("sscbillorgpar");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.getValidators().add(new BizBillOrgValidator());
    }

}
