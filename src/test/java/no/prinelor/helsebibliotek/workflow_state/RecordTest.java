/*
 * Checks that Record clears the values entered after a field when that field truly changes, and
 * keeps them when it does not. Each test starts from the fully filled record that filled() builds.
 */
package no.prinelor.helsebibliotek.workflow_state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.Size;

public class RecordTest {

    private static Record filled() {
        Record record = new Record();
        record.setDose(new Measure(1, Size.M_G));
        record.setPerKg(true);
        record.setWeight(new Measure(70, Size.K_G));
        record.setPower(new Measure(2, Size.M_G));
        record.setVolume(new Measure(50, Size.M_L));
        record.setDurationMinutes(30);
        return record;
    }

    @Test
    public void theSameDoseInAnotherUnitKeepsLaterValues() {
        Record record = filled();
        // 1000 micrograms equals the 1 mg set in filled(), so the dose counts as unchanged and
        // power and duration survive.
        record.setDose(new Measure(1000, Size.MK_G));
        assertNotNull(record.getPower());
        assertEquals(30, record.getDurationMinutes());
    }

    @Test
    public void aChangedDoseClearsLaterValues() {
        Record record = filled();
        record.setDose(new Measure(2, Size.M_G));
        assertNull(record.getWeight());
        assertNull(record.getPower());
        // After the reset the volume is still an object holding zero, while weight and power
        // become null.
        assertEquals(0, record.getVolume().getValue(), 0);
        assertEquals(0, record.getDurationMinutes());
    }

    @Test
    public void aChangedPerKgChoiceClearsTheWeight() {
        Record record = filled();
        // Repeating the true that filled() already set is no change, so the weight stays; only
        // switching to false clears it.
        record.setPerKg(true);
        assertNotNull(record.getWeight());
        record.setPerKg(false);
        assertNull(record.getWeight());
        assertNull(record.getPower());
    }
}
