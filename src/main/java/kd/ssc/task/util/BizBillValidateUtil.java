package kd.ssc.task.util;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Checks that a business bill's orgs are not used by another business bill. A result key of false
 * means failure, and its value is the error text.
 */
public class BizBillValidateUtil {

    /**
     * The business bills.
     */
    public static final String ENTITY_BIZBILL = "task_bizbill";

    private static final String ORG_SELECT = "sscbillorgpar.fbasedataid orgid, sscbillorgpar.fbasedataid.name orgname";

    /**
     * Fails when another business bill in effect ("1") with the same bound bill and apply condition
     * holds one of the orgs.
     */
    public static Map.Entry<Boolean, String> validateOrgUsed(List<Long> orgs, long bizBillId, String bindBill, long applyCondId) {
        return validateUsed(orgs, bizBillId, bindBill, applyCondId, Collections.singletonList("1"));
    }

    /**
     * The same for a bill on the way ("2"): another bill in effect or on the way holding one of the
     * orgs fails it.
     */
    public static Map.Entry<Boolean, String> validateOnWayBizBillOrgUsed(List<Long> orgs, long bizBillId, String bindBill, long applyCondId) {
        return validateUsed(orgs, bizBillId, bindBill, applyCondId, Arrays.asList("1", "2"));
    }

    /**
     * The on-way bills of one bound bill may not share an org, whatever their apply condition. The
     * check is given no bill id, so the bill being checked may itself stand among the stored on-way
     * bills (an edit or a synchronisation): an org fails when more than one stored on-way bill of
     * the bound bill holds it. Orgs are told apart by id; the name only goes into the message.
     */
    public static Map.Entry<Boolean, String> checkUseOrgOfOnWayBizBIll(String bindBill, List<Long> orgs) {
        QFilter[] filters = {new QFilter("bindbill", "=", bindBill), new QFilter("effective", "=", "2"),
                new QFilter("sscbillorgpar.fbasedataid", "in", orgs)};
        Map<Long, Set<Long>> billsByOrg = new LinkedHashMap<>();
        Map<Long, String> orgNames = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_BIZBILL, "id, " + ORG_SELECT, filters)) {
            billsByOrg.computeIfAbsent(row.getLong("orgid"), k -> new LinkedHashSet<>()).add(row.getLong("id"));
            orgNames.put(row.getLong("orgid"), orgName(row));
        }
        String sharedOrgs = billsByOrg.entrySet().stream().filter(e -> e.getValue().size() > 1)
                .map(e -> orgNames.get(e.getKey())).collect(Collectors.joining("、"));
        if (sharedOrgs.isEmpty()) {
            return new AbstractMap.SimpleEntry<>(true, "");
        }
        return new AbstractMap.SimpleEntry<>(false, String.format(ResManager.loadKDString("组织“%s”已被同一单据的多张在途业务单据使用。",
                "BizBillValidateUtil_1", "ssc-task-opplugin", new Object[0]), sharedOrgs));
    }

    private static Map.Entry<Boolean, String> validateUsed(List<Long> orgs, long bizBillId, String bindBill, long applyCondId, List<String> effective) {
        QFilter[] filters = {new QFilter("id", "!=", bizBillId), new QFilter("bindbill", "=", bindBill),
                new QFilter("applycond", "=", applyCondId), new QFilter("effective", "in", effective),
                new QFilter("sscbillorgpar.fbasedataid", "in", orgs)};
        Map<String, Set<String>> orgsByBill = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_BIZBILL, "number, " + ORG_SELECT, filters)) {
            orgsByBill.computeIfAbsent(row.getString("number"), k -> new LinkedHashSet<>()).add(orgName(row));
        }
        String message = orgsByBill.entrySet().stream()
                .map(e -> String.format(ResManager.loadKDString("组织“%1$s”已被业务单据“%2$s”使用。", "BizBillValidateUtil_0",
                        "ssc-task-opplugin", new Object[0]), String.join("、", e.getValue()), e.getKey()))
                .collect(Collectors.joining());
        return new AbstractMap.SimpleEntry<>(message.isEmpty(), message);
    }

    /**
     * The org's name, or its id when the stored row does not hold the name.
     */
    private static String orgName(DynamicObject row) {
        String name = row.getString("orgname");
        return name.isEmpty() ? row.getString("orgid") : name;
    }
}
