/*
 * Shows a follow-up question and one group of subtype buttons, chosen by the type of the record
 * passed in. It then turns the tapped button into a concrete subtype and a first workflow stage,
 * and hands both to WorkflowStepActivity. After that it finishes itself. The record field is the
 * shared state: init fills it from the "record" intent extra, onClick replaces it or changes its
 * type, and goBack reads it to decide where to return. Both the on-screen back button and the
 * hardware back key go through goBack.
 */
package no.prinelor.helsebibliotek.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;
import no.prinelor.helsebibliotek.workflow_state.Type;

public class SubtypeActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tvType = null;
	private TextView tvQuestion = null;
	private LinearLayout llLiquid = null;
	private LinearLayout llInfusion = null;
	private LinearLayout llInfusionMix = null;
	private LinearLayout llDilution = null;
	
	/**
	 * Holds the caller's record until a button is tapped. Most buttons swap it for a fresh Record,
	 * but the infusion unit and part buttons only change its type.
	 */
	private Record record = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtype);
		init();
		setListeners();
		setFontType();
		
	}

	private void init() {		
		// The caller must put a Record under "record". Its type is read a few lines below, so a
		// missing extra fails right here.
		record = (Record) getIntent().getSerializableExtra("record");
		
		tvType = (TextView) findViewById(R.id.tvType);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		
		llLiquid = (LinearLayout) findViewById(R.id.llLiquid);
		llInfusion = (LinearLayout) findViewById(R.id.llInfusion);
		llInfusionMix = (LinearLayout) findViewById(R.id.llInfusionMix);
		llDilution = (LinearLayout) findViewById(R.id.llDilution);
		
		tvType.setText(record.getType().toString(this));
		// Exactly one button group is made visible here. INFUSION_MIX and INFUSION_PREPARED share
		// the same question and group. Only the mix, prepared and dilution cases relabel the back
		// button with R.string.back; LIQUID and INFUSION keep the label from the layout.
		switch (record.getType()) {
		case LIQUID:
			tvQuestion.setText(getResources().getString(R.string.what_liquid_form));
			llLiquid.setVisibility(LinearLayout.VISIBLE);
			break;
		case INFUSION:
			tvQuestion.setText(getResources().getString(R.string.what_infusion_form));
			llInfusion.setVisibility(LinearLayout.VISIBLE);
			break;
		case INFUSION_MIX:
			tvQuestion.setText(getResources().getString(R.string.what_infusion_mix));
			llInfusionMix.setVisibility(LinearLayout.VISIBLE);
			TextView btnBack = (TextView) findViewById(R.id.btnBack);
			btnBack.setText(R.string.back);
			break;
		case INFUSION_PREPARED:
			tvQuestion.setText(getResources().getString(R.string.what_infusion_mix));
			llInfusionMix.setVisibility(LinearLayout.VISIBLE);
			TextView btnBack1 = (TextView) findViewById(R.id.btnBack);
			btnBack1.setText(R.string.back);
			break;
		case DILUTION:
			tvQuestion.setText(getResources().getString(R.string.what_dilution_calculation));
			llDilution.setVisibility(LinearLayout.VISIBLE);
			TextView btnBackDilution = (TextView) findViewById(R.id.btnBack);
			btnBackDilution.setText(R.string.back);
			break;
		}
	}

	private void setListeners() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnDrops).setOnClickListener(this);
		findViewById(R.id.btnMixture).setOnClickListener(this);
		findViewById(R.id.btnInfusionPrepared).setOnClickListener(this);
		findViewById(R.id.btnInfusionMix).setOnClickListener(this);
		findViewById(R.id.btnInfusionUnit).setOnClickListener(this);
		findViewById(R.id.btnInfusionPart).setOnClickListener(this);
		findViewById(R.id.btnInfusionPerTime).setOnClickListener(this);
		findViewById(R.id.btnDilutionAddedVolume).setOnClickListener(this);
		findViewById(R.id.btnDilutionStrength).setOnClickListener(this);
	}

	private void setFontType() {
		((Button) findViewById(R.id.btnBack)).setTypeface(FontType.getInstance(this).REGULAR);
		((Button) findViewById(R.id.btnNext)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvType)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvQuestion)).setTypeface(FontType.getInstance(this).REGULAR);
		((Button) findViewById(R.id.btnDrops)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnMixture)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnInfusionMix)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnInfusionPrepared)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnInfusionUnit)).setTypeface(FontType.getInstance(this).BOLD);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch and declared final so the dialog's anonymous
		// listener below can capture and fill it later.
		final Intent intent = new Intent(this, WorkflowStepActivity.class);
		Stage stage = null;
		
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			return;
		case R.id.btnDrops:
			// A new Record discards everything the incoming record held, so the workflow starts
			// empty apart from the chosen type. For example, btnDrops gives LIQUID_DROPS at
			// Stage.DOSE.
			record = new Record();
			record.setType(Type.LIQUID_DROPS);
			stage = Stage.DOSE;
			break;
		case R.id.btnMixture:
			record = new Record();
			record.setType(Type.LIQUID_MIXTURE);
			stage = Stage.DOSE;
			break;
		case R.id.btnInfusionMix:
			record = new Record();
			record.setType(Type.INFUSION_MIX);
			stage = Stage.DOSE;
			break;
		case R.id.btnInfusionPrepared:
			record = new Record();
			record.setType(Type.INFUSION_PREPARED);
			stage = Stage.VOLUME;
			break;
		case R.id.btnInfusionPerTime:
			record = new Record();
			record.setType(Type.INFUSION_PER_TIMEUNIT);
			stage = Stage.DOSE;
			break;
		case R.id.btnInfusionUnit:
			// Unlike the other buttons, this keeps the incoming record and its values and changes
			// only the type, so those values carry into the VOLUME stage.
			record.setType(Type.INFUSION_UNIT);
			stage = Stage.VOLUME;
			break;
		case R.id.btnInfusionPart:
			record.setType(Type.INFUSION_PART);
			stage = Stage.POWER;
			break;
		case R.id.btnDilutionAddedVolume:
			record = new Record();
			record.setType(Type.DILUTION_ADDED_VOLUME);
			stage = Stage.POWER;
			break;
		case R.id.btnDilutionStrength:
			record = new Record();
			record.setType(Type.DILUTION_STRENGTH);
			stage = Stage.POWER;
			break;
		}
		
		// Infusion per time unit first reminds the user that the strength must be known
		if (v.getId() == R.id.btnInfusionPerTime) {
			// The stage variable is assigned inside the switch, so it is not effectively final;
			// this final copy lets the anonymous listener use it.
			final Stage stageReference = stage;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.infusion_reminder_to_know_the_power))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
	        {
			    @Override
			    public void onClick(DialogInterface dialog, int id)
			    {
			    	intent.putExtra("stage", stageReference);
					 // The record field is read when OK is tapped, not when the dialog is built,
					 // so it passes whatever the field holds at that moment.
					 intent.putExtra("record", record);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
					finish();
			    }
			});
			builder.create().show();
		}
		else {
			// The activity is finished right after the next screen starts. Returning here again
			// depends on goBack or the workflow screens starting it anew.
			intent.putExtra("stage", stage);
			intent.putExtra("record", record);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
			finish();			
		}
	}
	
	private void showBookDeleteDialog() {
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		// An infusion mix goes back to the workflow step it came from
		if (record.getType() == Type.INFUSION_MIX) {
			Stage stage = null;
			// A per-kg mix returns to the WEIGHT step; otherwise it returns to DOSE. The same
			// record is passed back so the values entered so far are kept.
			if (record.isPerKg()) stage = Stage.WEIGHT;
			else stage = Stage.DOSE;
			
			Intent intent = new Intent(this, WorkflowStepActivity.class);
			intent.putExtra("stage", stage);
			intent.putExtra("record", record);
			startActivity(intent);
		}
		// Other types simply close this screen. The back animations are set after finish so they
		// apply to the closing transition.
		finish();
		overridePendingTransition(R.anim.activity_back_fadein, R.anim.activity_back_fadeout);
	}
	
}
