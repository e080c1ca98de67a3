/*
 * Checks the dilution and infusion rate formulas on their own, and one per-kg infusion through
 * ResultActivity.InfusionSpeedCalculation, whose fields hold the formatted rates.
 */
package no.prinelor.helsebibliotek.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import no.prinelor.helsebibliotek.activities.ResultActivity;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Type;

public class CalculationsTest {

    @Test
    public void volumeToAddIsZeroUnlessTheStrengthGoesDown() {
        Measure current = new Measure(10, Size.M_G);
        // A target strength equal to or above the current one needs no added volume. Across units,
        // 1 mg to 100 μg (0.1 mg) per ml turns 5 ml into 50 ml, so 45 ml is added.
        assertEquals(0, Calculations.volumeAddedToReachDilutedPower(current, 5, new Measure(10, Size.M_G)), 0);
        assertEquals(0, Calculations.volumeAddedToReachDilutedPower(current, 5, new Measure(20, Size.M_G)), 0);
        // Strengths in different units are compared by their real amounts.
        assertEquals(45, Calculations.volumeAddedToReachDilutedPower(
                new Measure(1, Size.M_G), 5, new Measure(100, Size.MK_G)), 1e-9);
    }

    @Test
    public void strengthAfterDilutionKeepsTheUnit() {
        Measure current = new Measure(10, Size.M_G);
        // 10 mg per ml in 5 ml plus 45 ml spreads 50 mg over 50 ml, which is 1 mg per ml, kept in
        // mg.
        Measure after = Calculations.strengthAfterDilution(current, 5, 45);
        assertEquals(1, after.getValue(), 1e-9);
        assertEquals(Size.M_G, after.getSize());
        // With nothing added, the very same Measure comes back.
        assertSame(current, Calculations.strengthAfterDilution(current, 5, 0));
    }

    @Test
    public void infusionSpeedPerMinuteAndPerHour() {
        Measure strength = new Measure(4, Size.M_G);
        // 2 mg per minute is 120 mg per hour, which at 4 mg per ml is 30 ml; 2 mg per hour is 0.5
        // ml; 0.4 mg per kg per hour at 70 kg is 28 mg, which is 7 ml.
        assertEquals(30, Calculations.mlPerHourInfusionSpeed(new Measure(2, Size.M_G), TimeUnit.MINUTE, strength), 1e-9);
        assertEquals(0.5, Calculations.mlPerHourInfusionSpeed(new Measure(2, Size.M_G), TimeUnit.HOUR, strength), 1e-9);
        assertEquals(7, Calculations.mlPerHourInfusionSpeedForBodyweightKg(
                70, new Measure(0.4, Size.M_G), TimeUnit.HOUR, strength), 1e-9);
    }

    @Test
    public void infusionSpeedPerKgTakesTheWeightInKg() {
        Record record = new Record();
        record.setType(Type.INFUSION_PER_TIMEUNIT);
        record.setDose(new Measure(0.1, Size.M_G));
        record.setPerKg(true);
        record.setWeight(new Measure(70, Size.K_G));
        record.setTimeUnit(TimeUnit.MINUTE);
        // 0.1 mg per kg per minute at 70 kg is 7 mg per minute, or 420 mg per hour; at 2000 μg (2
        // mg) per ml that is 210 ml per hour, 3.5 ml and 70 drops per minute, and 1.166 drops per
        // second cut to 1.16.
        record.setPower(new Measure(2000, Size.MK_G));
        ResultActivity.InfusionSpeedCalculation speed = new ResultActivity.InfusionSpeedCalculation(record);
        assertEquals("210", speed.mlPerHourStr);
        assertEquals("3.5", speed.mlPerMinStr);
        assertEquals("70", speed.dropsPerMinuteStr);
        assertEquals("1.16", speed.dropsPerSecondStr);
    }
}
