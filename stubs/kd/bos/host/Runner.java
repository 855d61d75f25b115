/**
 * Stand-in for the host platform, written from this project's callers (see README): the host's
 * part. It reads one JSON file, hands the stand-in its types, tables, developer identifier and
 * store, binds the named plug-ins and validators to the operation, runs it on the given records
 * and prints whether it succeeded, each message, and then the whole store.
 */
package kd.bos.host;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        OperationResult result = run(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        out.println("success: " + result.isSuccess());
        for (ValidationErrorInfo info : result.getValidateResult().getAllErrorInfo()) {
            out.println(info.getLevel() + " pk=" + info.getPkValue() + ": " + info.getMessage());
        }
        Map<String, Object> store = new LinkedHashMap<>();
        Store.all().forEach((entity, records) -> store.put(entity, records.stream().map(Runner::toMap).collect(Collectors.toList())));
        out.println(JSON.toJSONString(store, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    /** Loads the input into a fresh stand-in and runs its operation. */
    public static OperationResult run(String json) {
        JSONObject input = JSON.parseObject(json, Feature.OrderedField);
        Store.clear();
        EntityMetadataCache.clear();
        JSONObject types = input.getJSONObject("types");
        if (types != null) {
            types.forEach((name, spec) -> {
                MainEntityType type = new MainEntityType(name, (JSONObject) spec);
                EntityMetadataCache.register(type);
                Store.addTables(type.getTables());
            });
        }
        if (input.containsKey("tables")) {
            Store.addTables(input.getJSONArray("tables").toJavaList(String.class));
        }
        Store.setIsv(input.getString("isv") == null ? "" : input.getString("isv"));
        JSONObject store = input.getJSONObject("store");
        if (store != null) {
            store.forEach((entity, records) -> ((JSONArray) records).forEach(r -> Store.save(build(entity, (JSONObject) r))));
        }
        String entity = input.getString("entity");
        String operation = input.getString("operation");
        List<String> plugins = input.getJSONArray("plugins").toJavaList(String.class);
        Store.bind(entity, operation, new Store.Binding(plugins, input.getOrDefault("operationName", operation).toString(),
                input.getOrDefault("operationType", operation).toString()));
        DynamicObject[] records = input.getJSONArray("data").stream().map(r -> record(entity, (JSONObject) r)).toArray(DynamicObject[]::new);
        BusinessDataServiceHelper.loadRefence(records, EntityMetadataCache.getDataEntityType(entity));
        return OperationServiceHelper.executeOperate(operation, entity, records, OperateOption.create());
    }

    /** An operation's record: a new one, or a stored one with the given values over it (an edit). */
    private static DynamicObject record(String entity, JSONObject json) {
        DynamicObject given = build(entity, json);
        DynamicObject stored = Store.find(entity, given.getPkValue());
        if (stored == null) {
            return given;
        }
        DynamicObject record = stored.copy();
        given.values().forEach(record::set);
        record.getDataEntityState().setFromDatabase(true);
        return record;
    }

    private static DynamicObject build(String entity, JSONObject json) {
        DynamicObject record = new DynamicObject(entity);
        json.forEach((k, v) -> record.set(k, value(v)));
        return record;
    }

    /** Nested objects are references, arrays of objects are entries (their rows numbered by seq). */
    private static Object value(Object v) {
        if (v instanceof JSONObject) {
            return build(null, (JSONObject) v);
        }
        if (v instanceof JSONArray && ((JSONArray) v).stream().allMatch(e -> e instanceof JSONObject)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object e : (JSONArray) v) {
                DynamicObject row = build(null, (JSONObject) e);
                row.set("seq", rows.size() + 1L);
                rows.add(row);
            }
            return rows;
        }
        return v;
    }

    private static Map<String, Object> toMap(DynamicObject record) {
        Map<String, Object> map = new LinkedHashMap<>();
        record.values().forEach((k, v) -> map.put(k, v instanceof DynamicObject ? toMap((DynamicObject) v)
                : v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).stream().map(Runner::toMap).collect(Collectors.toList()) : v));
        return map;
    }
}
