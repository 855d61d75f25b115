package kd.ssc.task.opplugin.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Entry checks that add their message through the validator.
 */
public class ValidateUtil {

    /**
     * Adds message once when a row of the entry has the field empty.
     */
    public static void nullValidateAndTipEntry(ExtendedDataEntity dataEntity, String entryKey, String fieldKey, String message,
                                               AbstractValidatorOWR validator) {
        DynamicObjectCollection rows = dataEntity.getDataEntity().getDynamicObjectCollection(entryKey);
        if (rows.stream().anyMatch(row -> ObjectUtils.isEmpty(row.get(fieldKey)))) {
            validator.addMessage(dataEntity, message);
        }
    }

    /**
     * Adds message when the entry has no row.
     */
    public static void entryMustExist(ExtendedDataEntity dataEntity, String entryKey, String message, AbstractValidatorOWR validator) {
        if (dataEntity.getDataEntity().getDynamicObjectCollection(entryKey).isEmpty()) {
            validator.addMessage(dataEntity, message);
        }
    }
}
