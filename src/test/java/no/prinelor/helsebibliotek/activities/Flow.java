package no.prinelor.helsebibliotek.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import no.prinelor.helsebibliotek.R;

/**
 * Drives the app's screens as a user would: taps, the keypad, the unit dialogs, and follows each
 * screen to the one it starts.
 */
class Flow {
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    Activity screen;
    private ActivityController<? extends Activity> controller;

    Flow(Class<? extends Activity> activity, Intent intent) {
        controller = Robolectric.buildActivity(activity, intent).setup();
        screen = controller.get();
    }

    static Flow main() {
        return new Flow(MainActivity.class, null);
    }

    /** Taps a view; when the tap starts another screen, that one becomes the current screen. */
    Flow tap(int id) {
        screen.findViewById(id).performClick();
        return follow();
    }

    /** Taps OK in the reminder dialog that is showing. */
    Flow ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return follow();
    }

    private Flow follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            try {
                Flow nextFlow = new Flow(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next);
                screen = nextFlow.screen;
                controller = nextFlow.controller;
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return this;
    }

    /** Rebuilds the current screen as the system does when the device is rotated. */
    Flow recreate() {
        controller.recreate();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Types on the keypad: digits and ',' for the point. */
    Flow type(String keys) {
        for (char key : keys.toCharArray()) tap(key == ',' ? R.id.btnPoint : DIGITS[key - '0']);
        return this;
    }

    /** Taps a button in the open dialog with this tag. */
    Flow choose(int tag, int button) {
        FragmentActivity host = (FragmentActivity) screen;
        host.getSupportFragmentManager().findFragmentByTag(host.getString(tag))
                .getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Types a value, picks its unit in the size dialog and goes on. */
    Flow enter(String value, int unit) {
        return type(value).tap(R.id.btnSize).choose(R.string.select_size, unit).tap(R.id.btnNext);
    }

    /** Types a dose per kg, picks its unit and goes on. */
    Flow enterPerKg(String value, int unit) {
        return tap(R.id.chbPerKg).enter(value, unit);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The result screen's rows as "key: value". */
    List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.llResult);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvKey)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tvValue)).getText());
        }
        return rows;
    }
}
