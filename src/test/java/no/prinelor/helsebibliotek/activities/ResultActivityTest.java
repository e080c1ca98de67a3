/*
 * Opens the result screen directly with a prepared Record and stage in its intent, skipping the
 * input steps, and checks its rows, what closing or going back saves or starts, the one-time
 * scroll hint and the calculation steps dialog, also across rotation. Dialog lines are read as the
 * TextView children of llContainer in the fragment tagged show_calculations.
 */
package no.prinelor.helsebibliotek.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.FileDAO;
import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.Size;
import no.prinelor.helsebibliotek.model.TimeUnit;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;
import no.prinelor.helsebibliotek.workflow_state.Type;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static Record record(Type type) {
        Record record = new Record();
        record.setType(type);
        return record;
    }

    /**
     * A 500 mg dose from 250 mg tablets, so the expected answer is 2 tablets.
     */
    private static Record tablet() {
        Record record = record(Type.TABLET);
        record.setDose(new Measure(500, Size.M_G));
        record.setPower(new Measure(250, Size.M_G));
        return record;
    }

    private static Flow result(Record record, Stage stage) {
        // Uses the same "record" and "stage" extra keys the main screen sends.
        return new Flow(ResultActivity.class, new Intent().putExtra("record", record).putExtra("stage", stage));
    }

    /** Opens the calculation steps and returns their lines. */
    private static List<String> calculations(Flow flow) {
        return lines(flow.tap(R.id.btnCalculations));
    }

    private static List<String> lines(Flow flow) {
        FragmentActivity host = (FragmentActivity) flow.screen;
        ViewGroup lines = (ViewGroup) host.getSupportFragmentManager()
                .findFragmentByTag(host.getString(R.string.show_calculations)).getView().findViewById(R.id.llContainer);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            texts.add(((TextView) lines.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tabletResultIsSavedOnClose() {
        Flow flow = result(tablet(), Stage.RESULT);
        assertEquals(Arrays.asList("Dose: 500 mg", "Styrke per tablett: 250 mg", "Gi: 2 tab"), flow.rows());

        // With stage RESULT, closing finishes the screen and stores the record once, stamped with
        // a date.
        flow.tap(R.id.btnClose);
        assertTrue(flow.screen.isFinishing());
        List<Record> saved = FileDAO.getRecordsAll(flow.screen);
        assertEquals(1, saved.size());
        assertEquals(Type.TABLET, saved.get(0).getType());
        assertNotNull(saved.get(0).getDate());
    }

    @Test
    public void reopenedResultIsNotSavedAgain() {
        // A reopened recent result is not stored again when left with back.
        Flow flow = result(tablet(), Stage.RESULT_RECENT);
        flow.screen.onBackPressed();
        assertTrue(flow.screen.isFinishing());
        assertEquals(0, FileDAO.getRecordsAll(flow.screen).size());
    }

    @Test
    public void backOpensTheStepOfTheLastInput() {
        Record record = tablet();
        Flow flow = result(record, Stage.RESULT);
        flow.screen.findViewById(R.id.btnBack).performClick();
        // Back leads to the POWER step, the last input a tablet takes, and carries the identical
        // Record object.
        Intent back = shadowOf(flow.screen).getNextStartedActivity();
        assertEquals(WorkflowStepActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Stage.POWER, back.getSerializableExtra("stage"));
        assertSame(record, back.getSerializableExtra("record"));
    }

    @Test
    public void scrollHintShowsOnceWhenTheRowsOverflow() {
        Record record = record(Type.INFUSION_PART);
        record.setDose(new Measure(20, Size.M_G));
        record.setPower(new Measure(4, Size.M_G));
        record.setVolume(new Measure(50, Size.M_L));
        record.setDurationMinutes(60);
        // The hint is visible on the first result screen and gone on the second, so its shown
        // state outlives a single activity.
        assertEquals(View.VISIBLE, result(record, Stage.RESULT).screen.findViewById(R.id.toast).getVisibility());
        assertEquals(View.GONE, result(record, Stage.RESULT).screen.findViewById(R.id.toast).getVisibility());
    }

    @Test
    public void dilutionCalculationStepsSurviveRotation() {
        Record record = record(Type.DILUTION_ADDED_VOLUME);
        record.setPower(new Measure(10, Size.M_G));
        record.setVolume(new Measure(5, Size.M_L));
        record.setDilutedPower(new Measure(0.1, Size.M_G));
        Flow flow = result(record, Stage.RESULT);
        // 10 mg/ml x 5 ml = 50 mg; 50 mg / 0.1 mg/ml = 500 ml in total; 500 ml minus the 5 ml
        // already there = 495 ml to add.
        List<String> steps = Arrays.asList("10 mg/ml x 5 ml =\n50 mg", "50 mg / 0.1 mg/ml =\n500 ml",
                "500 ml - 5 ml =\n495 ml");
        assertEquals(steps, calculations(flow));
        // recreate rebuilds the activity as on rotation, and the restored dialog must show the
        // same lines.
        assertEquals(steps, lines(flow.recreate()));
    }

    @Test
    public void infusionPerTimeUnitCalculationSteps() {
        Record record = record(Type.INFUSION_PER_TIMEUNIT);
        record.setDose(new Measure(2, Size.M_G));
        record.setTimeUnit(TimeUnit.MINUTE);
        record.setPower(new Measure(500, Size.MK_G));
        Flow flow = result(record, Stage.RESULT);
        // The strength is first converted from 500 μg to 0.5 mg per ml; then 2 mg/min x 60 = 120
        // mg/h, / 0.5 = 240 ml/h, / 60 = 4 ml/min, x 20 = 80 drops/min, / 60 = 1.333 cut to 1.33;
        // an empty line separates the conversion from the rate steps.
        assertEquals(Arrays.asList("500 μg/ml =\n0.5 mg/ml", "2 mg/m X 60 min/t =\n120 mg/t", "",
                "120 mg/t / 0.5 mg/ml =\n240 ml/t", "240 ml/t / 60 min/t =\n4 ml/min",
                "4 ml/min x 20 dråper/ml =\n80 dråper/min", "80 dråper/min / 60 s/min =\n1.33 dråper/s"),
                calculations(flow));

        // The dialog's close button removes its fragment.
        flow.choose(R.string.show_calculations, R.id.btnClose);
        assertNull(((FragmentActivity) flow.screen).getSupportFragmentManager()
                .findFragmentByTag(flow.screen.getString(R.string.show_calculations)));
    }
}
