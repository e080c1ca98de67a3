/*
 * Checks the info screen at the app's start: a first start shows the info text and OK moves on to
 * the main screen, a ticked don't-show box makes the next start skip straight to the main screen,
 * and when opened from the main screen OK only closes it.
 */
package no.prinelor.helsebibliotek.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.prinelor.helsebibliotek.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstStartShowsInfoAndOkOpensMainScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        String info = ((TextView) activity.findViewById(R.id.tvInfo)).getText().toString();
        assertTrue(info.contains(activity.getString(R.string.start_text_body1)));
        assertTrue(info.contains(activity.getString(R.string.start_text_footer)));

        activity.findViewById(R.id.btnOk).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontShowAgainSkipsInfoOnNextStart() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The ticked box still holds on the next launch, which never inflates the info text.
        first.findViewById(R.id.chbShow).performClick();
        first.findViewById(R.id.btnOk).performClick();

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(second.findViewById(R.id.tvInfo));
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void fromMainScreenOkOnlyCloses() {
        Intent intent = new Intent().putExtra(StartActivity.KEY_FROM_ACTIVITY, true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        activity.findViewById(R.id.btnOk).performClick();

        // No new screen is started; the activity only finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
