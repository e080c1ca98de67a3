/*
 * Runs the tablet, liquid and injection workflows through Flow and checks the result rows, the
 * keypad's input rules, how the size dialog survives rotation, and how back restores each earlier
 * step with its value and unit.
 */
package no.prinelor.helsebibliotek.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import no.prinelor.helsebibliotek.R;

@RunWith(RobolectricTestRunner.class)
public class TabletLiquidInjectionTest {

    @Test
    public void tabletPerKg() {
        // 10 mg per kg at 70 kg is 700 mg, which is 2 tablets of 350 mg.
        Flow flow = Flow.main().tap(R.id.btnTablet)
                .enterPerKg("10", R.id.btnMG)
                .enter("70", R.id.btnKG)
                .enter("350", R.id.btnMG);
        assertEquals(Arrays.asList("Dose per kg: 10 mg", "Pasientens vekt: 70 kg",
                "Styrke per tablett: 350 mg", "Gi: 2 tab"), flow.rows());
    }

    @Test
    public void liquidDrops() {
        // 10 mg at 2 mg per ml is 5 ml, and 5 ml at 20 drops per ml is 100 drops.
        Flow flow = Flow.main().tap(R.id.btnLiquid).tap(R.id.btnDrops)
                .enter("10", R.id.btnMG)
                .enter("2", R.id.btnMG)
                .type("20").tap(R.id.btnNext);
        assertEquals(Arrays.asList("Dose: 10 mg", "Styrke per ml: 2 mg", "Dråper per ml: 20 dråper",
                "Gi: 100 dråper"), flow.rows());
    }

    @Test
    public void liquidMixture() {
        Flow flow = Flow.main().tap(R.id.btnLiquid).tap(R.id.btnMixture)
                .enter("250", R.id.btnMG)
                .enter("50", R.id.btnMG);
        assertEquals(Arrays.asList("Dose: 250 mg", "Styrke per ml: 50 mg", "Gi: 5 ml"), flow.rows());
    }

    @Test
    public void sizeDialogKeepsItsRowsWhenRotated() {
        // The size dialog is opened, and the activity is recreated as on rotation while the dialog
        // shows.
        Flow flow = Flow.main().tap(R.id.btnLiquid).tap(R.id.btnMixture).enter("250", R.id.btnMG)
                .tap(R.id.btnSize).recreate();
        View dialog = ((FragmentActivity) flow.screen).getSupportFragmentManager()
                .findFragmentByTag(flow.screen.getString(R.string.select_size)).getView();
        // The rebuilt dialog keeps the rows it had before: the mols row hidden and the mg row
        // shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.trwMols).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMG).getVisibility());
        flow.choose(R.string.select_size, R.id.btnMG);
        assertEquals("mg/ml", flow.text(R.id.tvSizeText));
    }

    @Test
    public void injectionPerKgInGrams() {
        // 0.5 mg per kg with a weight of 3500 g, taken as 3.5 kg, gives 1.75 mg, which at 1 mg per
        // ml is 1.75 ml.
        Flow flow = Flow.main().tap(R.id.btnInjection)
                .enterPerKg("0,5", R.id.btnMG)
                .enter("3500", R.id.btnG)
                .enter("1", R.id.btnMG);
        assertEquals(Arrays.asList("Dose per kg: 0,5 mg", "Pasientens vekt: 3500 g", "Styrke per ml: 1 mg",
                "Gi: 1.75 ml"), flow.rows());
    }

    @Test
    public void keypadAndNextRules() {
        Flow flow = Flow.main().tap(R.id.btnTablet);
        assertEquals("0", flow.text(R.id.edtValue));
        // A second point and a trailing one are ignored, which leaves 0,5.
        flow.type("0,,5,");
        assertEquals("0,5", flow.text(R.id.edtValue));
        // Next needs both a nonzero value and a chosen unit, and no unit has been picked yet.
        assertFalse(flow.screen.findViewById(R.id.btnNext).isEnabled());

        flow.tap(R.id.btnSize).choose(R.string.select_size, R.id.btnMkG);
        assertEquals("μg", flow.text(R.id.tvSizeText));
        assertTrue(flow.screen.findViewById(R.id.btnNext).isEnabled());

        flow.tap(R.id.btnDel).tap(R.id.btnDel);
        assertEquals("0", flow.text(R.id.edtValue));
        assertFalse(flow.screen.findViewById(R.id.btnNext).isEnabled());
        // Deleting at 0 keeps 0 rather than emptying the field.
        flow.tap(R.id.btnDel);
        assertEquals("0", flow.text(R.id.edtValue));
    }

    @Test
    public void backRestoresEachStep() {
        Flow flow = Flow.main().tap(R.id.btnLiquid).tap(R.id.btnDrops)
                .enterPerKg("10", R.id.btnMG)
                .enter("12", R.id.btnKG)
                .enter("2,5", R.id.btnMG)
                .tap(R.id.btnBack);
        assertEquals("2,5", flow.text(R.id.edtValue));
        assertEquals("mg/ml", flow.text(R.id.tvSizeText));

        flow.tap(R.id.btnBack);
        assertEquals("12", flow.text(R.id.edtValue));
        assertEquals("kg", flow.text(R.id.tvSizeText));

        flow.tap(R.id.btnBack);
        assertEquals("10", flow.text(R.id.edtValue));
        assertTrue(((android.widget.CheckedTextView) flow.screen.findViewById(R.id.chbPerKg)).isChecked());

        flow.tap(R.id.btnBack);
        assertTrue(flow.screen instanceof SubtypeActivity);
    }
}
