/*
 * Collects a treatment duration in hours and minutes for the Record passed in the intent, then
 * hands the updated Record to the next screen. Digits from an on-screen keypad go into whichever
 * of the two fields edtValue points at, and tapping a field switches that target. After every
 * click, updateBtnNext re-checks both fields and enables Next only for a valid, non-zero duration.
 * Next stores the total in minutes and opens ResultActivity at Stage.RESULT, while Back and the
 * system back key return to WorkflowStepActivity at Stage.VOLUME.
 */
package no.prinelor.helsebibliotek.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;

public class DurationActivity extends FragmentActivity implements View.OnClickListener {

	private Button btnBack = null;
	private Button btnNext = null;
	private TextView tvType = null;
	private EditText edtValue = null;
	private EditText edtHours = null;
	private EditText edtMinutes = null;
	
	/**
	 * Received through the intent extra "record" and passed on to the next or previous screen. The
	 * code assumes it is never null.
	 */
	private Record record = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duration);
		
		// init must run first: setListeners uses btnBack, btnNext and the edit fields that init
		// looks up.
		init();
		setListeners();
		setFontType();
	}

	private void init() {
		record = (Record) getIntent().getSerializableExtra("record");
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnNext = (Button) findViewById(R.id.btnNext);
		tvType = (TextView) findViewById(R.id.tvType);
		edtHours = (EditText) findViewById(R.id.edtHours);
		edtMinutes = (EditText) findViewById(R.id.edtMinutes);
		// The keypad starts out writing into the hours field until the minutes field is tapped.
		edtValue = edtHours;
		
		tvType.setText(record.getType().toString(this));

		btnBack.setText(getResources().getString(R.string.back));

		// A stored duration is split back into its two fields, for example 135 minutes becomes
		// hours 2 and minutes 15. Only this branch calls updateBtnNext during setup.
		if (record.getDurationMinutes() != 0) {
			edtHours.setText(String.valueOf(record.getDurationMinutes()/60));
			edtMinutes.setText(String.valueOf(record.getDurationMinutes()%60));
			updateBtnNext();
		} else {
			edtHours.setText("0");
			edtMinutes.setText("0");
		}
	}
	
	private void setListeners() {
		findViewById(R.id.btn0).setOnClickListener(this);
		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);
		findViewById(R.id.btn3).setOnClickListener(this);
		findViewById(R.id.btn4).setOnClickListener(this);
		findViewById(R.id.btn5).setOnClickListener(this);
		findViewById(R.id.btn6).setOnClickListener(this);
		findViewById(R.id.btn7).setOnClickListener(this);
		findViewById(R.id.btn8).setOnClickListener(this);
		findViewById(R.id.btn9).setOnClickListener(this);
		findViewById(R.id.btnDel).setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		edtHours.setOnClickListener(this);
		edtMinutes.setOnClickListener(this);
	}

	private void setFontType() {
		((Button) findViewById(R.id.btnBack)).setTypeface(FontType.getInstance(this).REGULAR);
		((Button) findViewById(R.id.btnNext)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvType)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvQuestion)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvHours)).setTypeface(FontType.getInstance(this).REGULAR);
		((TextView) findViewById(R.id.tvMinutes)).setTypeface(FontType.getInstance(this).REGULAR);
		((EditText) findViewById(R.id.edtHours)).setTypeface(FontType.getInstance(this).BOLD);
		((EditText) findViewById(R.id.edtMinutes)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn1)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn2)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn3)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn4)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn5)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn6)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn7)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn8)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn9)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btn0)).setTypeface(FontType.getInstance(this).BOLD);
		((Button) findViewById(R.id.btnPoint)).setTypeface(FontType.getInstance(this).BOLD);
	}

	/**
	 * Appends one digit to the selected field and caps each field at two characters, so further
	 * digits are ignored once it holds two. A lone "0" is replaced rather than extended: "0" plus
	 * 5 gives "5", "0" plus 0 stays "0", and "3" plus 0 gives "30".
	 */
	private void addValue(int val) {
		String value = edtValue.getText().toString();
		
		if (value.length() < 2) {
			if (val == 0) {
				if (!value.equals("0"))
					value = value + val;
			} else {
				if (value.equals("0"))
					value = "";
				value = value + val;
			}
		}
		
		edtValue.setText(value);
	}
	
	/**
	 * Removes the last character and never leaves the field empty: "5" becomes "" and then "0".
	 * This keeps both fields parseable.
	 */
	private void delValue() {
		String value = edtValue.getText().toString();
		if (value.length() > 0)
			value = value.substring(0, value.length()-1);
		if (value.length() == 0)
			value = "0";

		edtValue.setText(value);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		case R.id.btnNext:
			goNext();
			break;
		// Tapping a field makes it the keypad target and gives it the highlighted style, resetting
		// the other field to the plain style.
		case R.id.edtHours:
			edtValue = edtHours;
			edtHours.setBackgroundResource(R.drawable.value_edt);
			edtHours.setTextColor(Color.parseColor("#dc1790"));
			edtMinutes.setBackgroundColor(Color.parseColor("#b9bbbd"));
			edtMinutes.setTextColor(Color.parseColor("#33393f"));
			break;
		case R.id.edtMinutes:
			edtValue = edtMinutes;
			edtHours.setBackgroundColor(Color.parseColor("#b9bbbd"));
			edtHours.setTextColor(Color.parseColor("#33393f"));
			edtMinutes.setBackgroundResource(R.drawable.value_edt);
			edtMinutes.setTextColor(Color.parseColor("#dc1790"));
			break;
		case R.id.btn1:
			addValue(1);
			break;
		case R.id.btn2:
			addValue(2);
			break;
		case R.id.btn3:
			addValue(3);
			break;
		case R.id.btn4:
			addValue(4);
			break;
		case R.id.btn5:
			addValue(5);
			break;
		case R.id.btn6:
			addValue(6);
			break;
		case R.id.btn7:
			addValue(7);
			break;
		case R.id.btn8:
			addValue(8);
			break;
		case R.id.btn9:
			addValue(9);
			break;
		case R.id.btn0:
			addValue(0);
			break;
		case R.id.btnDel:
			delValue();
			break;
		default:
			break;
		}
		// Runs after every click, including field selection and delete, so the Next button always
		// reflects the current field values.
		updateBtnNext();
	}

	/**
	 * Returns true only when both fields parse, hours are 0 to 30, minutes are 0 to 59 and the
	 * total is above zero. For example, 0h 0m, 31h 0m and 2h 75m all disable Next, while 0h 5m
	 * enables it. goNext relies on the returned state.
	 */
	private boolean updateBtnNext() {
		int hours, minutes;
		if ((edtHours.getText().toString().length() > 0) && (edtMinutes.getText().toString().length() > 0)) {
			try {
				hours = Integer.parseInt(edtHours.getText().toString());
				minutes = Integer.parseInt(edtMinutes.getText().toString());
				
				if ((hours >= 0) && (hours <= 30) && (minutes >= 0) && (minutes <= 59) && (hours*60+minutes>0)) {
					btnNext.setEnabled(true);
				} else {
					btnNext.setEnabled(false);
				}
				
			} catch (Exception e) {
				btnNext.setEnabled(false);
			}
		} else {
			btnNext.setEnabled(false);
		}
		return btnNext.isEnabled();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * The record travels back with the VOLUME stage, so earlier answers survive the return.
	 * finish() keeps this screen off the back stack.
	 */
	private void goBack() {
		Intent intent = new Intent(this, WorkflowStepActivity.class);
		intent.putExtra("stage", Stage.VOLUME);
		intent.putExtra("record", record);
		startActivity(intent);

		overridePendingTransition(R.anim.activity_back_fadein, R.anim.activity_back_fadeout);

		finish();
	}

	private void goNext() {
		// Validation is repeated here, so an invalid duration is never stored even if Next
		// receives a click.
		if (updateBtnNext()) {
			// Total minutes are computed as hours * 60 + minutes, for example 1h 30m gives 90.
			int duration = Integer.parseInt(edtHours.getText().toString()) * 60 + Integer.parseInt(edtMinutes.getText().toString());
			record.setDurationMinutes(duration);
			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("stage", Stage.RESULT);
			intent.putExtra("record", record);
			startActivity(intent);

			overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);

			finish();
		}
	}

}
