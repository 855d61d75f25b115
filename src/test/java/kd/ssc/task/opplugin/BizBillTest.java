/*
 * Runs the business bill's effect and synchronisation plug-ins through Host against task_bizbill
 * rows built by bill(). The tests expect the org-clash messages of BizBillValidateUtil: an org
 * held by a bill in effect ("1"), or on the way ("2"), with the same bound bill and apply
 * condition. They also expect the clash between several stored on-way bills of one bound bill.
 * Orgs 101 and 103 share the name 华东, so the tests can show that orgs are told apart by id.
 */
package kd.ssc.task.opplugin;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class BizBillTest {

    /** The platform's shape: the bound bill is a form, whose pk is its number; org names come through the reference. */
    private static final String ORGS = "types:{task_bizbill:{fields:{sscbillorgpar:{mul:'t_task_bizbillorg',ref:'bos_org'}}}},"
            + "store:{bos_org:[{id:101,name:'华东'},{id:102,name:'华南'},{id:103,name:'华东'}],";

    /**
     * B1 is in effect under apply condition 3 and holds org 101 (华东).
     */
    private static final String IN_EFFECT = bill(1, "B1", 3, "1", 101);

    /**
     * Builds one bill row on the same bound bill; id 0 matches no stored bill, so the row is saved
     * as a new bill.
     */
    private static String bill(long id, String number, long applyCond, String effective, long... orgs) {
        return "{id:" + id + ",number:'" + number + "',bindbill:{id:'er_dailyreimbursebill'},applycond:{id:" + applyCond + "},effective:'"
                + effective + "',sscbillorgpar:[" + LongStream.of(orgs).mapToObj(o -> "{fbasedataid:{id:" + o + "}}").collect(Collectors.joining(",")) + "]}";
    }

    private static List<String> effect(String operation, String stored, String data) {
        // The input's store stays open after ORGS and closes after the stored task_bizbill rows.
        return Host.run("task_bizbill", operation, ORGS + "task_bizbill:[" + stored + "]},data:[" + data + "]", BizBilEffectivePlugin.class);
    }

    @Test
    void orgsOfABillMayNotStandInAnotherBillInEffect() {
        String clash = "组织“华东”已被业务单据“B1”使用。";
        // A bill saved as not in effect ("0") is not checked.
        assertEquals(emptyList(), effect("save", IN_EFFECT, bill(0, "B2", 3, "0", 101)));
        assertEquals(asList(clash), effect("save", IN_EFFECT, bill(0, "B2", 3, "1", 101)));
        assertEquals(asList(clash), effect("save", IN_EFFECT, bill(0, "B2", 3, "2", 101)));
        // The effect operation checks a bill stored as "0" as if it were taking effect.
        assertEquals(asList(clash), effect("effect", IN_EFFECT, bill(0, "B2", 3, "0", 101)));
        assertEquals(emptyList(), effect("save", IN_EFFECT, bill(0, "B2", 3, "1", 102)));
        // After the last run, which had no clash, the store holds B1 and the new B2.
        assertEquals(2, Host.stored("task_bizbill").size());
    }

    @Test
    void onWayBillsCountOtherOnWayBillsToo() {
        String onWay = bill(1, "B1", 3, "2", 101);
        // An in-effect bill is checked only against bills in effect, so on-way B1 does not block
        // it.
        assertEquals(emptyList(), effect("save", onWay, bill(0, "B2", 3, "1", 101)));
        assertEquals(asList("组织“华东”已被业务单据“B1”使用。"), effect("save", onWay, bill(0, "B2", 3, "2", 101)));
        // A different apply condition (4) avoids the clash, and the new bill is the only stored
        // on-way holder of 101.
        assertEquals(emptyList(), effect("save", onWay, bill(0, "B2", 4, "2", 101)));
        // B1 saved again is excluded from its own check by its id.
        assertEquals(emptyList(), effect("save", onWay, bill(1, "B1", 3, "2", 101)));
        String twoOnWay = onWay + "," + bill(2, "B2", 4, "2", 101);
        // Stored on-way bills B1 and B2 both hold 101, so saving B2 fails even though the apply
        // conditions differ.
        assertEquals(asList("组织“华东”已被同一单据的多张在途业务单据使用。"), effect("save", twoOnWay, bill(2, "B2", 4, "2", 101)));
        String namesakes = onWay + "," + bill(2, "B2", 4, "2", 103);
        // Each of 101 and 103 has only one on-way holder, so the shared name 华东 does not make a
        // clash.
        assertEquals(emptyList(), effect("save", namesakes, bill(0, "N", 5, "2", 101, 103)));
    }

    private static List<String> synchronise(String relations, String bills) {
        // The store always holds in-effect B1 beside the given bills, and bill 2 is the one
        // synchronised.
        return Host.run("task_bizbill", "synorg", ORGS + "bos_org_orgrelation:[" + relations + "],task_bizbill:[" + IN_EFFECT + "," + bills
                + "]},data:[{id:2}]", BizBillSynOrgPlugin.class);
    }

    private static List<Long> orgsOf(long bizBillId) {
        DynamicObject bill = Host.stored("task_bizbill").stream().filter(b -> b.getLong("id") == bizBillId).findFirst().get();
        // Reads the ids of the orgs written into the stored bill's org list.
        return bill.getDynamicObjectCollection("sscbillorgpar").stream().map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    @Test
    void synchronisationWritesTheCentresDelegatedOrgsIntoTheBill() {
        String bill = "{id:2,number:'B2',ssccenter:{id:500},bindbill:{id:'er_dailyreimbursebill'},applycond:{id:3},effective:'1',sscbillorgpar:[{fbasedataid:{id:109}}]}";
        String delegations = "{typerelation:{id:10},fromorg:{id:102},toorg:{id:500}},{typerelation:{id:10},fromorg:{id:103},toorg:{id:500}}";
        // The only relation points to centre 600, so centre 500 has no delegating unit and the
        // bill keeps org 109.
        assertEquals(asList("共享中心委托关系未设置，同步失败。"), synchronise("{typerelation:{id:10},fromorg:{id:102},toorg:{id:600}}", bill));
        assertEquals(asList(109L), orgsOf(2));
        assertEquals(emptyList(), synchronise(delegations, bill));
        // The bill's orgs become exactly the units delegating to centre 500, in relation order.
        assertEquals(asList(102L, 103L), orgsOf(2));
        // Delegated unit 101 is already held by in-effect B1 with the same bound bill and apply
        // condition 3, so the synchronisation fails and org 109 stays.
        assertEquals(asList("组织“华东”已被业务单据“B1”使用。"), synchronise(delegations + ",{typerelation:{id:10},fromorg:{id:101},toorg:{id:500}}", bill));
        assertEquals(asList(109L), orgsOf(2));
    }
}
