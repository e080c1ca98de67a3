/*
 * Shows an info screen at launch, or skips straight to MainActivity when the user has chosen not
 * to see it again and the screen was not opened from another activity. The checkbox holds the
 * inverse of the stored KEY_IS_SHOW flag and is saved when OK is pressed. OK then either finishes
 * back to the calling activity or starts MainActivity.
 */
package no.prinelor.helsebibliotek.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.FontType;

/**
 * Start/info activity
 */
public class StartActivity extends Activity implements View.OnClickListener {
    
    // extra keys
    public static final String KEY_FROM_ACTIVITY = "from_activity";
    
    // preferences keys
    public static final String KEY_IS_SHOW = "is_show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // launch main activity if not from activity and donot show is checked
        if (!isFromActivity() && !isShow()) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so Back from MainActivity does
            // not return to it.
            finish();
        } else {
            setContentView(R.layout.activity_start);

            init();
            setListeners();
            setFontType();
        }
    }

    /**
     * Determine if is started from activity
     * @return result
     */
    private boolean isFromActivity() {
        // A missing extras bundle or a missing key both count as not opened from another activity.
        return getIntent().getExtras() != null && getIntent().getExtras().getBoolean(KEY_FROM_ACTIVITY, false);
    }
    
    /**
     * Determine is dialog should be shown using preferences
     * @return result
     */
    private boolean isShow() {
        // Defaults to true, so the screen is shown on first launch until the user opts out.
        return getPreferences(MODE_PRIVATE).getBoolean(KEY_IS_SHOW, true);
    }

    /**
     * Init
     */
    private void init() {
        // set info
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        // Builds HTML with bold headers, coloured spans and a mailto link whose target and text
        // both come from start_text_footer.
        tvInfo.setText(Html.fromHtml("<font color='#cf216f'><b>" + getString(R.string.start_text_header1) + "</b></font> " + getString(R.string.start_text_body1) + "<br>" + "<br>" + getString(R.string.start_text_body1_2) + "<br>" + "<br>" +
                                        "<b>" + getString(R.string.start_text_header2) + "</b><br>" + getString(R.string.start_text_body2) + " " + "<font color='#ce1185'><a href='mailto:" + getString(R.string.start_text_footer) + "'>" + getString(R.string.start_text_footer) + "</a></font>"
        ));
        // LinkMovementMethod makes the mailto link in the HTML tappable.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // set checkbox
        ((CheckBox) findViewById(R.id.chbShow)).setChecked(!isShow());
    }

    /**
     * Set listeners
     */
    private void setListeners() {
        // buttons
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    /**
     * Set font type
     */
    private void setFontType() {
        ((TextView) findViewById(R.id.tvInfo)).setTypeface(FontType.getInstance(this).REGULAR);
        ((CheckBox) findViewById(R.id.chbShow)).setTypeface(FontType.getInstance(this).REGULAR);
        ((Button) findViewById(R.id.btnOk)).setTypeface(FontType.getInstance(this).REGULAR);
    }

    /**
     * Save is show state (donot show again) in preferences
     */
    private void saveIsShow() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored flag is the negation of the checkbox, so ticking "don't show" stores false
        // and the next normal launch skips this screen.
        editor.putBoolean(KEY_IS_SHOW, !((CheckBox) findViewById(R.id.chbShow)).isChecked());
        editor.commit();
    }
    
    @Override
    public void onBackPressed() {
        // The default Back handling finishes the activity, and the fade transition is applied
        // afterwards.
        super.onBackPressed();
        overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnOk: // Ok/continue
                // The preference is saved before either branch, so the choice persists whether the
                // screen closes or moves on.
                saveIsShow();

                // choose whether to close or start main activity
                if (isFromActivity()) { // close if started from another activity
                    finish();
                    overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
                } else { // start main activity
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
                    // Finishing after starting MainActivity removes the info screen from the back
                    // stack.
                    finish();
                }
                break;
        }
    }
}
