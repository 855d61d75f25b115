/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Flat rows of the selected fields ("name" or "name alias"), one per row of the deepest entry named. */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<String[]> items = new ArrayList<>();
        List<String> props = new ArrayList<>();
        for (String item : selectFields.split(",")) {
            String[] nameAlias = item.trim().split("\\s+");
            items.add(nameAlias);
            props.add(nameAlias[0]);
        }
        Arrays.stream(filters).map(QFilter::getProperty).forEach(props::add);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : Store.records(entityName)) {
            for (Map<String, DynamicObject> row : Store.rows(record, props)) {
                if (Store.matches(row, filters)) {
                    DynamicObject flat = new DynamicObject();
                    items.forEach(item -> flat.values().put(item[item.length - 1], Store.value(row, item[0])));
                    result.add(flat);
                }
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }

    /**
     * This stub ignores algoKey and orderBys, so rows keep store order, while the platform sorts
     * them by orderBys.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(query(entityName, selectFields, filters));
    }
}
