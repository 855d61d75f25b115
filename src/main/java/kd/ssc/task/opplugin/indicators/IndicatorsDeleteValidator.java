/*
 * Blocks deleting an indicator whose number appears as a variable in another indicator's
 * calculation formula. validate loads all non-manual indicators once. It then checks each record
 * being deleted against them through checkIndicatorsReference, which parses each formula's JSON
 * and reads the expression's variable set.
 */
package kd.ssc.task.opplugin.indicators;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.enums.indicators.IndicatorsTypeEnum;

public class IndicatorsDeleteValidator extends AbstractValidator {
    @Override
    public void validate() {
        // Manual indicators are excluded by type, so only formulas of the other types are
        // searched.
        QFilter qFilter = new QFilter("indicatorstype", "!=", IndicatorsTypeEnum.MANUAL.getType());
        DynamicObject[] indicatorsData = BusinessDataServiceHelper.load("som_indicators_lib", "id,name,number,calformulajson", new QFilter[]{qFilter});
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String number = dynamicObject.getString("number");
            boolean referenced = checkIndicatorsReference(indicatorsData, number);
            if (referenced) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该指标已被其他指标引用，无法删除。",
                        "IndicatorsDeleteValidator_0", "ssc-task-opplugin", new Object[0]));
            }
        }
    }

    private boolean checkIndicatorsReference(DynamicObject[] indicatorsData, String targetNumber) {
        if (indicatorsData == null || indicatorsData.length == 0) {
            return false;
        }
        for (DynamicObject indicators : indicatorsData) {
            String number = indicators.getString("number");
            // The indicator with the same number is skipped, so an indicator's own formula never
            // blocks its deletion.
            if (!targetNumber.equals(number)) {
                String calFormulaJson = indicators.getString("calformulajson");
                CRFormula crFormula = SerializationUtils.fromJsonString(calFormulaJson, CRFormula.class);
                BOSExpression bosExpression = new BOSExpression(crFormula.getExpression());
                Set<String> vars = bosExpression.getVars();
                // For example, if another indicator's expression has variables {A, C}, deleting
                // indicator A fails. The search returns at the first hit.
                if (vars.contains(targetNumber)) {
                    return true;
                }
            }
        }
        return false;
    }
}
