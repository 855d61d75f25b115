/*
 * Runs the indicator delete validator and the report scheme save validator through Host and
 * compares the messages they return.
 */
package kd.ssc.task.opplugin.indicators;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.ssc.task.opplugin.Host;

class IndicatorsTest {

    @Test
    void indicatorInTheFormulaOfAnotherCalculatedIndicatorIsNotDeleted() {
        String store = "store:{som_indicators_lib:[{id:1,number:'ZB1',indicatorstype:'1',calformulajson:\"{expression:'ROUND(ZB2 * 100, 2)'}\"},"
                + "{id:2,number:'ZB2',indicatorstype:'1',calformulajson:\"{expression:'ZB2 + ROUND(1)'}\"},"
                + "{id:3,number:'ZB3',indicatorstype:'0',calformulajson:\"{expression:'ZB4'}\"},{id:4,number:'ZB4',indicatorstype:'0'}]},";
        // ZB2 is blocked because ZB1, of indicatorstype '1', uses it in its formula. ZB2 naming
        // itself does not count, and ROUND is a function, not a variable. ZB4 is deleted even
        // though ZB3's formula names it, since ZB3's indicatorstype is '0'.
        assertEquals(asList("该指标已被其他指标引用，无法删除。"), Host.run("som_indicators_lib", "delete", store
                + "data:[{id:2},{id:4},{id:3}]", IndicatorsDeleteValidator.class));
        assertEquals(2, Host.stored("som_indicators_lib").size());
    }

    @Test
    void reportSchemeNeedsEnabledIndicators() {
        // Each record gets one message: the first has no entries, and the second names only its
        // first disabled indicator.
        assertEquals(asList("未选择指标。", "“时效”指标已禁用。"), Host.run("som_reportscheme", "save", "data:[{entryentity:[]},"
                + "{entryentity:[{indicator:{id:1,name:'人均单量',enable:'1'}},{indicator:{id:2,name:'时效',enable:'0'}},{indicator:{id:3,name:'质量',enable:'0'}}]}]",
                ReportSchemeSaveValidator.class));
    }
}
