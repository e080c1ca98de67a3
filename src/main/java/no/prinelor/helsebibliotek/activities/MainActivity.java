/*
 * Serves as the start screen, launching each workflow with a new Record. Tablet and injection go
 * straight to WorkflowStepActivity at Stage.DOSE. Liquid, infusion and dilution go first to
 * SubtypeActivity at Stage.SUBTYPE. Info opens StartActivity, Recent shows RecentListDialog, and
 * openRecent displays a saved record in ResultActivity. Unlike the workflow screens, this activity
 * does not finish itself, so it stays beneath them on the back stack. Every resume registers
 * HockeyApp crash reporting.
 */
package no.prinelor.helsebibliotek.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.hockeyapp.android.CrashManager;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.dialogs.RecentListDialog;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;
import no.prinelor.helsebibliotek.workflow_state.Type;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setListeners();
		setFontType();
	}
	
    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, not only at creation.
        checkForCrashes();
        checkForUpdates();
    }
	
    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    private void checkForUpdates() {
    }
    
	private void setListeners() {
		findViewById(R.id.btnInfo).setOnClickListener(this);
		findViewById(R.id.btnTablet).setOnClickListener(this);
		findViewById(R.id.btnLiquid).setOnClickListener(this);
		findViewById(R.id.btnInjection).setOnClickListener(this);
		findViewById(R.id.btnInfusion).setOnClickListener(this);
		findViewById(R.id.btnDilution).setOnClickListener(this);
		findViewById(R.id.btnRecent).setOnClickListener(this);
	}

	private void setFontType() {
		((TextView) findViewById(R.id.tvTitle)).setTypeface(FontType.getInstance(this).LIGHT);
		((Button) findViewById(R.id.btnTablet)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnLiquid)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnInjection)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnInfusion)).setTypeface(FontType.getInstance(this).BOLD);
		((TextView) findViewById(R.id.tvRecent)).setTypeface(FontType.getInstance(this).REGULAR);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// A fresh Record is built on each click, so nothing from an earlier workflow carries over.
		Record record = new Record();
		Stage stage = null;
		
		switch (v.getId()) {
		case R.id.btnInfo:
			intent = new Intent(this, StartActivity.class);
			// This flag tells StartActivity it was opened from here. For this button, stage stays
			// null and an empty record is still attached below.
			intent.putExtra(StartActivity.KEY_FROM_ACTIVITY, true);
			break;
		case R.id.btnTablet:
			intent = new Intent(this, WorkflowStepActivity.class);
			record.setType(Type.TABLET);
			stage = Stage.DOSE;
			break;
		case R.id.btnLiquid:
			intent = new Intent(this, SubtypeActivity.class);
			record.setType(Type.LIQUID);
			stage = Stage.SUBTYPE;
			break;
		case R.id.btnInjection:
			intent = new Intent(this, WorkflowStepActivity.class);
			record.setType(Type.INJECTION);
			stage = Stage.DOSE;
			break;
		case R.id.btnInfusion:
			intent = new Intent(this, SubtypeActivity.class);
			record.setType(Type.INFUSION);
			stage = Stage.SUBTYPE;
			break;
		case R.id.btnDilution:
			intent = new Intent(this, SubtypeActivity.class);
			record.setType(Type.DILUTION);
			stage = Stage.SUBTYPE;
			break;
		case R.id.btnRecent:
			new RecentListDialog().show(getSupportFragmentManager(), getString(R.string.recent));
			// Returns early because the dialog shows in place and needs none of the intent
			// handling below.
			return;
		default:
			break;
		}

		intent.putExtra("stage", stage);
		intent.putExtra("record", record);
		startActivity(intent);
		// The info screen uses the dialog-style animation, while the workflow screens use the
		// forward transition.
		if (v.getId() == R.id.btnInfo) {
			overridePendingTransition(R.anim.dialog_fadein, R.anim.dialog_fadeout);
		} else {
			overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
		}
	}
	
	/**
	 * Opens a saved record directly in the results screen and skips every input step. It passes
	 * Stage.RESULT_RECENT, whereas DurationActivity passes Stage.RESULT.
	 */
	public void openRecent(Record record) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("stage", Stage.RESULT_RECENT);
		intent.putExtra("record", record);
		startActivity(intent);

		overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
	}
	
}
