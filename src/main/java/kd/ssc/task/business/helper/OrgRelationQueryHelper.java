package kd.ssc.task.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the unit-to-shared-service-centre org relations (bos_org_orgrelation).
 */
public class OrgRelationQueryHelper {

    /**
     * The id of the relation type "business unit to shared-service centre".
     */
    public static final long UNIT2SSC_RELATION_TYPE_ID = 10L;

    private static final String ENTITY_ORGRELATION = "bos_org_orgrelation";

    /**
     * The fromorg ids of the stored relations of that type whose toorg is the centre.
     */
    public static List<Long> loadOrgRelationFromDb(long sscOrgId) {
        QFilter typeFilter = new QFilter("typerelation", "=", UNIT2SSC_RELATION_TYPE_ID);
        QFilter toFilter = new QFilter("toorg", "=", sscOrgId);
        return QueryServiceHelper.query(ENTITY_ORGRELATION, "fromorg", new QFilter[]{typeFilter, toFilter})
                .stream()
                .map(row -> row.getLong("fromorg"))
                .collect(Collectors.toList());
    }

    /**
     * The units that delegate to the centre through that relation, which make its duty scope, each
     * once.
     *
     * @param existOnly true when the caller only asks whether the centre has any: the first unit
     *                  found is enough, so at most one is returned. False returns them all.
     */
    public static List<Long> getFromOrgListFilterDutyScope(long sscId, boolean existOnly) {
        return loadOrgRelationFromDb(sscId).stream()
                .distinct()
                .limit(existOnly ? 1 : Long.MAX_VALUE)
                .collect(Collectors.toList());
    }
}
