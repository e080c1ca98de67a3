/*
 * Checks the main screen's navigation: each workflow button starts its first screen with a Record
 * of the right type and a start stage in the extras, the info button reopens the start screen
 * marked as coming from here, and the recent dialog lists saved records and reopens one on the
 * result screen with the RESULT_RECENT stage.
 */
package no.prinelor.helsebibliotek.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.Constants;
import no.prinelor.helsebibliotek.helpers.FileDAO;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;
import no.prinelor.helsebibliotek.workflow_state.Type;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly set up
     * MainActivity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent click(int id) {
        main.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(int id, Class<?> activity, Type type, Stage stage) {
        Intent intent = click(id);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(type, ((Record) intent.getSerializableExtra("record")).getType());
        assertEquals(stage, intent.getSerializableExtra("stage"));
    }

    @Test
    public void eachButtonOpensItsWorkflow() {
        assertOpens(R.id.btnTablet, WorkflowStepActivity.class, Type.TABLET, Stage.DOSE);
        // Liquid, infusion and dilution open the subtype chooser first, while tablet and injection
        // go straight to the dose step.
        assertOpens(R.id.btnLiquid, SubtypeActivity.class, Type.LIQUID, Stage.SUBTYPE);
        assertOpens(R.id.btnInjection, WorkflowStepActivity.class, Type.INJECTION, Stage.DOSE);
        assertOpens(R.id.btnInfusion, SubtypeActivity.class, Type.INFUSION, Stage.SUBTYPE);
        assertOpens(R.id.btnDilution, SubtypeActivity.class, Type.DILUTION, Stage.SUBTYPE);

        Intent info = click(R.id.btnInfo);
        assertEquals(StartActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra(StartActivity.KEY_FROM_ACTIVITY, false));
    }

    @Test
    public void recentListShowsTheThreeNewestAndReopensOne() {
        // Four records are saved in this order; the dialog shows three, newest first, so row i
        // holds types[3 - i] and TABLET drops out.
        Type[] types = {Type.TABLET, Type.INJECTION, Type.LIQUID_MIXTURE, Type.DILUTION_STRENGTH};
        Date date = new Date();
        for (Type type : types) {
            Record record = new Record();
            record.setType(type);
            record.setDate(date);
            FileDAO.createRecord(main, record);
        }

        main.findViewById(R.id.btnRecent).performClick();
        // Idling the main looper lets the dialog fragment's transaction run before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.recent));
        ListView list = (ListView) dialog.getView().findViewById(R.id.lvRecent);
        // ListView rows exist only once laid out; populateItems builds them so getChildCount and
        // getChildAt see them.
        shadowOf(list).populateItems();

        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            TextView type = (TextView) list.getChildAt(i).findViewById(R.id.tvType);
            assertEquals(types[3 - i].toString(main), type.getText().toString());
            TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tvDate);
            assertEquals(new SimpleDateFormat(Constants.DATE_FORMAT_RECENT).format(date), shown.getText().toString());
        }

        // Row 1 is the second newest, LIQUID_MIXTURE, which must open on the result screen with
        // the RESULT_RECENT stage.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Stage.RESULT_RECENT, intent.getSerializableExtra("stage"));
        assertEquals(Type.LIQUID_MIXTURE, ((Record) intent.getSerializableExtra("record")).getType());
    }

    @Test
    public void recentTitleClosesTheList() {
        main.findViewById(R.id.btnRecent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.recent));
        // No record is saved in this test, so the list is empty.
        assertEquals(0, ((ListView) dialog.getView().findViewById(R.id.lvRecent)).getCount());

        // Tapping the dialog's title dismisses it and removes the fragment from the manager.
        dialog.getView().findViewById(R.id.tvTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.recent)));
    }
}
