/*
 * Walks the infusion and dilution workflows end to end through Flow: start at the main screen,
 * type on the keypad, pick units in dialogs, then compare the result screen's rows with the
 * expected list. Each expected rate follows from the entered values at 20 drops per ml, with
 * figures cut to three significant digits rather than rounded.
 */
package no.prinelor.helsebibliotek.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import no.prinelor.helsebibliotek.R;

@RunWith(RobolectricTestRunner.class)
public class InfusionDilutionTest {

    @Test
    public void infusionPrepared() {
        // Tapping the header tip raises the reminder dialog, whose message is checked before any
        // value is typed.
        Flow flow = Flow.main().tap(R.id.btnInfusion).tap(R.id.btnInfusionPrepared).tap(R.id.tappableHeaderTip);
        assertEquals(flow.screen.getString(R.string.infusion_volume_reminder),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 500 ml over 2 hours is 250 ml per hour; 250 / 60 = 4.166 is shown as 4.16 ml per minute;
        // times 20 gives 83.3 drops per minute and 1.38 per second.
        flow.type("500").tap(R.id.btnNext).type("2").tap(R.id.btnNext);
        assertEquals(Arrays.asList("Volum: 500 ml", "Varighet: 2t", "Hastighet: 250 ml/t",
                "Hastighet: 4.16 ml/min", "Hastighet: 83.3 dråper/min", "Hastighet: 1.38 dråper/s"), flow.rows());
    }

    @Test
    public void infusionMixWholeUnit() {
        // 1000 mg in 100 ml over 30 minutes: 100 ml / 0.5 h = 200 ml per hour, and 1000 mg / 30
        // min = 33.3 mg per minute in the last row.
        Flow flow = Flow.main().tap(R.id.btnInfusion).tap(R.id.btnInfusionMix)
                .enter("1000", R.id.btnMG)
                .tap(R.id.btnInfusionUnit)
                .type("100").tap(R.id.btnNext)
                .tap(R.id.edtMinutes).type("30").tap(R.id.btnNext);
        assertEquals(Arrays.asList("Dose: 1000 mg", "Volum: 100 ml", "Varighet: 30min", "Hastighet: 200 ml/t",
                "Hastighet: 3.33 ml/min", "Hastighet: 66.6 dråper/min", "Hastighet: 1.11 dråper/s",
                "Hastighet: 33.3 mg/min"), flow.rows());
    }

    @Test
    public void infusionMixPart() {
        // 2 mg per kg at 10 kg is 20 mg, which at 4 mg per ml is the 5 ml echoed in tvDontRemember
        // before the volume is asked.
        Flow flow = Flow.main().tap(R.id.btnInfusion).tap(R.id.btnInfusionMix)
                .enterPerKg("2", R.id.btnMG)
                .enter("10", R.id.btnKG)
                .tap(R.id.btnInfusionPart)
                .enter("4", R.id.btnMG);
        assertTrue(flow.text(R.id.tvDontRemember).contains("(5 ml)"));
        // 50 ml over 1 hour gives 0.833 ml per minute, and the 20 mg over 60 minutes gives 0.333
        // mg per minute.
        flow.type("50").tap(R.id.btnNext).type("1").tap(R.id.btnNext);
        assertEquals(Arrays.asList("Dose per kg: 2 mg", "Pasientens vekt: 10 kg", "Styrke per ml: 4 mg",
                "Gi: 5 ml", "Volum: 50 ml", "Varighet: 1t", "Hastighet: 50 ml/t", "Hastighet: 0.833 ml/min",
                "Hastighet: 16.6 dråper/min", "Hastighet: 0.277 dråper/s", "Hastighet: 0.333 mg/min"), flow.rows());
    }

    @Test
    public void infusionPerTimeUnit() {
        // ok dismisses the dialog that opens with this subtype; choosing mg and then minute in two
        // successive dialogs builds the label mg/min.
        Flow flow = Flow.main().tap(R.id.btnInfusion).tap(R.id.btnInfusionPerTime).ok()
                .type("2").tap(R.id.btnSize)
                .choose(R.string.select_size, R.id.btnMG).choose(R.string.select_time_unit, R.id.btnMinute);
        assertEquals("mg/min", flow.text(R.id.tvSizeText));
        flow.tap(R.id.btnNext).enter("4", R.id.btnMG);
        // 2 mg per minute is 120 mg per hour, which at 4 mg per ml is 30 ml per hour, 0.5 ml and
        // 10 drops per minute.
        assertEquals(Arrays.asList("Dose: 2 mg/min", "Styrke: 4 mg/ml", "Hastighet: 30 ml/t",
                "Hastighet: 0.5 ml/min", "Hastighet: 10 dråper/min", "Hastighet: 0.166 dråper/s"), flow.rows());
    }

    @Test
    public void dilutionVolumeToAdd() {
        // 10 mg per ml times 5 ml holds 50 mg; at 0.1 mg per ml that fills 500 ml, so 495 ml is
        // added.
        Flow flow = Flow.main().tap(R.id.btnDilution).tap(R.id.btnDilutionAddedVolume)
                .enter("10", R.id.btnMG)
                .type("5").tap(R.id.btnNext)
                .enter("0,1", R.id.btnMG);
        assertEquals(Arrays.asList("Styrke: 10 mg/ml", "Volum: 5 ml", "Styrke etter fortynning: 0,1 mg/ml",
                "Totalvolum: 500 ml", "Tilsatt volum: 495 ml"), flow.rows());
    }

    @Test
    public void dilutionStrengthAfter() {
        // Adding 45 ml to 5 ml of 10 mg per ml spreads 50 mg over 50 ml, giving 1 mg per ml.
        Flow flow = Flow.main().tap(R.id.btnDilution).tap(R.id.btnDilutionStrength)
                .enter("10", R.id.btnMG)
                .type("5").tap(R.id.btnNext)
                .type("45").tap(R.id.btnNext);
        assertEquals(Arrays.asList("Styrke: 10 mg/ml", "Volum: 5 ml", "Tilsatt volum: 45 ml",
                "Styrke etter fortynning: 1 mg/ml"), flow.rows());
    }

    @Test
    public void durationRulesAndBack() {
        Flow flow = Flow.main().tap(R.id.btnInfusion).tap(R.id.btnInfusionPrepared).type("500").tap(R.id.btnNext);
        assertFalse(flow.screen.findViewById(R.id.btnNext).isEnabled());

        // Typing 3, 1, 2 leaves 31 in the hours field, and Next stays disabled with that many
        // hours.
        flow.type("312");
        assertEquals("31", flow.text(R.id.edtHours));
        assertFalse(flow.screen.findViewById(R.id.btnNext).isEnabled());
        // Two deletes bring the field back to 0, and typing zeros on it keeps a single 0.
        flow.tap(R.id.btnDel).tap(R.id.btnDel).type("00");
        assertEquals("0", flow.text(R.id.edtHours));

        // 60 minutes keeps Next disabled, while 45 enables it.
        flow.tap(R.id.edtMinutes).type("60");
        assertFalse(flow.screen.findViewById(R.id.btnNext).isEnabled());
        flow.tap(R.id.btnDel).tap(R.id.btnDel).type("45");
        assertTrue(flow.screen.findViewById(R.id.btnNext).isEnabled());

        // Back from the result restores both duration fields, and back again restores the volume
        // step.
        flow.tap(R.id.btnNext).tap(R.id.btnBack);
        assertEquals("0", flow.text(R.id.edtHours));
        assertEquals("45", flow.text(R.id.edtMinutes));
        flow.tap(R.id.btnBack);
        assertEquals("500", flow.text(R.id.edtValue));
    }
}
