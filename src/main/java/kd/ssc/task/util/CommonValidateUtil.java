package kd.ssc.task.util;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Checks shared by the save validators. Each appends its message to the caller's buffer, and the
 * caller reports the whole buffer once, finished by replaceEnding.
 */
public class CommonValidateUtil {

    /**
     * An empty value appends emptyMessage. Otherwise existsMessage is appended when another stored
     * record of entityKey (its id is not id; a new record passes 0) has the same value of property
     * within the same scopeProperty value.
     */
    public static void validatePropertyIfExisted(ExtendedDataEntity dataEntity, String entityKey, Long id, String property, String value,
                                                 String scopeProperty, Long scopeValue, String emptyMessage, String existsMessage, StringBuffer errorMsg) {
        if (ObjectUtils.isEmpty(value)) {
            errorMsg.append(emptyMessage);
            return;
        }
        QFilter[] filters = {new QFilter(property, "=", value), new QFilter(scopeProperty, "=", scopeValue), new QFilter("id", "!=", id)};
        if (QueryServiceHelper.exists(entityKey, filters)) {
            errorMsg.append(existsMessage);
        }
    }

    /**
     * Appends message when the property is empty.
     */
    public static void nullValidateAndTip(ExtendedDataEntity dataEntity, String property, String message, StringBuffer errorMsg) {
        if (ObjectUtils.isEmpty(dataEntity.getValue(property))) {
            errorMsg.append(message);
        }
    }

    /**
     * Finishes a message joined of parts that each end in "；": the last "；" becomes "。" and the line
     * breaks after it are dropped.
     */
    public static String replaceEnding(String text) {
        String message = text.replaceAll("[\\r\\n]+$", "");
        return message.endsWith("；") ? message.substring(0, message.length() - 1) + "。" : message;
    }
}
