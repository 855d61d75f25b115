/*
 * Runs the save of ssc_dutymanage through Host against stored org relations, then checks which
 * relations remain.
 */
package kd.ssc.task.opplugin.duty;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.ssc.task.business.helper.OrgRelationQueryHelper;
import kd.ssc.task.opplugin.Host;

class DutyManageSavePluginTest {

    @Test
    void centreRelationsFollowTheDelegateOrgs() {
        String relations = "{typerelation:{id:10},fromorg:{id:1},toorg:{id:500}},{typerelation:{id:10},fromorg:{id:2},toorg:{id:500}},"
                + "{typerelation:{id:10},fromorg:{id:1},toorg:{id:600}},{typerelation:{id:11},fromorg:{id:1},toorg:{id:500}}";
        // Saving centre 500 with delegate orgs 2 and 3 should do three things: replace its type-10
        // row from org 1, keep 1 to 600, and keep the type-11 row. That leaves four rows.
        Host.run("ssc_dutymanage", "save", "store:{bos_org_orgrelation:[" + relations + "]},"
                + "data:[{sscorg:{id:500},entryentity:[{delegateorg:{id:2}},{delegateorg:{id:3}}]}]", DutyManageSavePlugin.class);
        assertEquals(asList(2L, 3L), OrgRelationQueryHelper.loadOrgRelationFromDb(500));
        assertEquals(asList(1L), OrgRelationQueryHelper.loadOrgRelationFromDb(600));
        assertEquals(4, Host.stored("bos_org_orgrelation").size());
    }
}
