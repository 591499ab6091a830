/*
 * Checks the overall percentage ProgressCalculator reports as nested level indexes are set,
 * including that moving to a new top-level index discards the deeper progress and that the result
 * never passes 100.
 */
package com.fr.web.core.action;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProgressCalculatorTest {

    @Test
    public void eachLevelAddsItsShareOfTheLevelAbove() {
        ProgressCalculator calculator = new ProgressCalculator();
        calculator.setLevel1Index(1);
        assertEquals(33, calculator.getProgressPercent());
        // 2个报表中的第1个
        calculator.setLevel2Index(2);
        calculator.setLevel3Index(1);
        assertEquals(49, calculator.getProgressPercent());
        // 4个报表块中的第2个, 10个单元格中的第5个
        calculator.setLevel4Index(4);
        calculator.setLevel5Index(2);
        calculator.setLevel6Index(10);
        calculator.setLevel7Index(5);
        assertEquals(59, calculator.getProgressPercent());
        // 进入下一阶段时, 下面各级重新开始
        calculator.setLevel1Index(2);
        // 66 is exactly twice the first step's 33, so none of the deeper progress set earlier
        // carries into the new top-level step.
        assertEquals(66, calculator.getProgressPercent());
    }

    @Test
    public void percentStopsAtHundred() {
        ProgressCalculator calculator = new ProgressCalculator();
        // The indexes here sit at or past the last steps, and the expected value is the 100
        // ceiling.
        calculator.setLevel1Index(3);
        calculator.setLevel2Index(1);
        calculator.setLevel3Index(1);
        assertEquals(100, calculator.getProgressPercent());
    }
}
