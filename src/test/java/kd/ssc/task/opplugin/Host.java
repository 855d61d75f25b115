package kd.ssc.task.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Runner;
import kd.bos.host.Store;

/**
 * Runs one operation the way the platform does, through the runner, on input in its shape (single
 * quotes allowed): the plug-ins are bound to the operation, and the messages come back in order.
 */
public final class Host {

    public static OperationResult result;

    private Host() {
    }

    public static List<String> run(String entity, String operation, String input, Class<?>... plugins) {
        String names = Arrays.stream(plugins).map(c -> "'" + c.getName() + "'").collect(Collectors.joining(","));
        result = Runner.run("{entity:'" + entity + "',operation:'" + operation + "',plugins:[" + names + "]," + input + "}");
        return result.getValidateResult().getAllErrorInfo().stream().map(i -> i.getMessage()).collect(Collectors.toList());
    }

    public static List<DynamicObject> stored(String entity) {
        return Store.records(entity);
    }
}
