/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.servicehelper.basedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.basedataref.BaseDataCheckRefrenceResult.RefenceKey;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Store;

public class BaseDataRefrenceHelper {

    /**
     * For each pk, whether a stored record of the named entities refers to it through a base data
     * field (of the record, of an entry or multi-select), and where: the first place found.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> checkRefrenced(String entityKey, Object[] pks, Object orgId,
                                                                          List<String> refEntityKeys, Object option) {
        Map<Object, BaseDataCheckRefrenceResult> results = new LinkedHashMap<>();
        for (Object pk : pks) {
            results.put(pk, new BaseDataCheckRefrenceResult());
        }
        for (String refEntity : refEntityKeys) {
            for (IDataEntityProperty field : EntityMetadataCache.getDataEntityType(refEntity).getAllFields().values()) {
                DynamicProperty prop = (DynamicProperty) field;
                if (!entityKey.equals(prop.getRefEntity())) {
                    continue;
                }
                boolean mul = prop instanceof MulBasedataProp;
                String group = prop.getTableGroup();
                String table = mul ? ((MulBasedataProp) prop).getItemType().getAlias()
                        : prop.getParent().getAlias() + (group == null ? "" : "_" + group);
                RefenceKey key = new RefenceKey(refEntity, table, mul ? "fbasedataid" : prop.getAlias());
                Store.records(refEntity).forEach(record -> prop.forEachSlot(record, (holder, slot) -> {
                    BaseDataCheckRefrenceResult result = results.get(holder.get(slot + "_id"));
                    if (result != null && !result.isRefence()) {
                        result.setRefenceKey(key);
                    }
                }));
            }
        }
        return results;
    }
}
