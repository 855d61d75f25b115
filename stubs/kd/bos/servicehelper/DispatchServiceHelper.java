/**
 * Stand-in for the host platform's API, written from this project's callers (see README). It
 * serves the one business service these plug-ins call: the integration service's syncMetaData,
 * which records an integration object (isc_metadata_schema) for a data source (isc_data_source)
 * and an entity in the store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!"ISCDataCopyService".equals(serviceName) || !"syncMetaData".equals(methodName)) {
            throw new UnsupportedOperationException(cloudId + "/" + appId + "/" + serviceName + "." + methodName);
        }
        DynamicObject source = QueryServiceHelper.queryOne("isc_data_source", "id", new QFilter("number", "=", params[0]).toArray());
        if (source == null) {
            throw new IllegalStateException("数据源“" + params[0] + "”不存在。");
        }
        QFilter[] filters = {new QFilter("data_source", "=", source.get("id")), new QFilter("type", "=", params[1]),
                new QFilter("number", "=", params[2])};
        DynamicObject schema = BusinessDataServiceHelper.loadSingle("isc_metadata_schema", "id", filters);
        if (schema == null) {
            schema = BusinessDataServiceHelper.newDynamicObject("isc_metadata_schema");
            schema.set("data_source_id", source.get("id"));
            schema.set("type", params[1]);
            schema.set("number", params[2]);
            SaveServiceHelper.save(new DynamicObject[]{schema});
        }
        return schema.getPkValue();
    }
}
