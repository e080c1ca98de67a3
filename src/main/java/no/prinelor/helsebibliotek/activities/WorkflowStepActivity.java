/*
 * Collects one numeric answer per workflow stage of a medication calculation and stores it in a
 * Record that is passed from screen to screen. On creation it reads the Record and Stage from the
 * launching intent, wires the keypad, and then sets the question text, button labels and any
 * restored answer for the current stage. Keypad taps edit the text in edtValue. The unit button
 * opens a size dialog whose callback, onSelectSize, sets the size field; next stays enabled only
 * while the value is above zero and a size is chosen. goNext wraps value and size in a Measure,
 * writes it to the record field for the stage, and starts the next activity with the new stage and
 * the record as extras. goBack does the same toward an earlier stage, and both finish this
 * instance.
 */
package no.prinelor.helsebibliotek.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.dialogs.SelectSizeDialog;
import no.prinelor.helsebibliotek.dialogs.SelectTimeUnitDialog;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.helpers.Normalizer;
import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.Size;
import no.prinelor.helsebibliotek.model.TimeUnit;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;
import no.prinelor.helsebibliotek.workflow_state.Type;

/**
 * Responsible of handling input from all workflow-stages related my medicament-input.
 */
public class WorkflowStepActivity extends FragmentActivity
        implements View.OnClickListener, SelectSizeDialog.OnSelectSizeListener, SelectTimeUnitDialog.OnSelectTimeUnitListener {


    private Button btnBack = null;
    private Button btnNext = null;
    private TextView tvType = null;
    private TextView tvQuestion = null;
    private TextView tvDontRemember = null;
    private EditText edtValue = null;
    private LinearLayout btnSize = null;
    private CheckedTextView chbPerKg = null;
    /**
     * Read from the intent in init and handed on as an extra by goBack and goNext. Moving to
     * another stage starts a new instance of this activity, so this field holds only the current
     * stage's view of the record.
     */
    private Record record = null;
    /**
     * Decides how initCurrentWorkflowStage configures the screen, which size list the unit button
     * offers, and where goBack and goNext route.
     */
    private Stage stage = null;
    /**
     * Unit for the current answer. It stays null until onSelectSize receives a non-null size, and
     * while it is null updateBtnNext keeps next disabled.
     */
    private Size size = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablet);
		// init must run first because setListeners and initCurrentWorkflowStage both use the views
		// and the record it assigns.
		init();
		setListeners();
        // This runs after setListeners, so the restore calls to onSelectSize already find the
        // button listeners in place when they update the next button.
        initCurrentWorkflowStage();
        setFontType();
	}

    /**
     * Initializes the fields.
     */
    private void init(){

        // Both extras are required. The record is dereferenced at the end of init and the stage is
        // switched on later, so a missing extra throws a NullPointerException.
        this.record = (Record)getIntent().getSerializableExtra("record");
        this.stage = (Stage)getIntent().getSerializableExtra("stage");

        this.btnBack = (Button)findViewById(R.id.btnBack);
        this.btnNext = (Button)findViewById(R.id.btnNext);
        this.tvType = (TextView)findViewById(R.id.tvType);
        this.tvQuestion = (TextView)findViewById(R.id.tvQuestion);
        this.tvDontRemember = (TextView)findViewById(R.id.tvDontRemember);
        this.edtValue = (EditText)findViewById(R.id.edtValue);
        this.btnSize = (LinearLayout)findViewById(R.id.btnSize);
        this.chbPerKg = (CheckedTextView)findViewById(R.id.chbPerKg);

        // The heading shows the medication type as text produced by the type's own
        // toString(Context).
        this.tvType.setText(record.getType().toString(this));
    }

    /**
     * Set content depending on current stage.
     */
    private void initCurrentWorkflowStage(){

        // Starting from "0" makes the keypad's leading-zero rules apply. A restored answer below
        // overwrites it.
        edtValue.setText("0");

        // Each stage sets the question, the back and next labels and the visibility of extras. It
        // then restores the record's earlier answer for that stage, so returning to a stage shows
        // what was entered before.
        switch(stage){

            // Medicament dose-input
            case DOSE:

                tvQuestion.setText(getResources().getString(R.string.what_dose));

                // If only one medicament-type, "cancel"-button exits the workflow.
                switch(record.getType()){
                    // For these types dose is the first stage, so the back button reads cancel. In
                    // goBack they fall to the default branch, which finishes the workflow.
                    case TABLET:
                    case INJECTION:
                        btnBack.setText(getResources().getString(R.string.cancel));
                        break;
                    case INFUSION_PER_TIMEUNIT:
                        // Per-time-unit infusions ask for a dose per time unit. The time unit
                        // itself is chosen through an extra dialog opened by the unit button in
                        // onClick.
                        tvQuestion.setText(getResources().getString(R.string.what_dose_per_timeunit));
                        break;
                    default:
                        btnBack.setText(getResources().getString(R.string.back));
                        break;
                }

                // Restore value if existing
                if(record.getDose() != null){
                    // The field shows the stored dose measure's own string form.
                    edtValue.setText(record.getDose().toString());
                    chbPerKg.setChecked(record.isPerKg());
                    // The size must be restored before the time unit. onSelectSize writes the unit
                    // label, and onSelectTimeUnit then appends "/" and the time unit to that
                    // label.
                    onSelectSize(record.getDose().getSize());
                    onSelectTimeUnit(record.getTimeUnit());
                }

                break;

            // Weight input
            case WEIGHT:

                tvQuestion.setText(getResources().getString(R.string.what_weight));
                btnBack.setText(getResources().getString(R.string.back));
                // Per-kg only applies to the dose, so the checkbox is hidden on every other stage.
                chbPerKg.setVisibility(View.GONE);

                // Restore value if existing
                if(record.getWeight() != null){
                    edtValue.setText(record.getWeight().toString());
                    onSelectSize(record.getWeight().getSize());
                }

                break;

            // Diluted power input
            case DILUTED_POWER:

                tvQuestion.setText(getResources().getString(R.string.dilution_desired_final_power));
                btnBack.setText(getResources().getString(R.string.back));
                chbPerKg.setVisibility(View.GONE);

                // Restore value if existing
                if(record.getDilutedPower() != null){
                    edtValue.setText(record.getDilutedPower().toString());
                    onSelectSize(record.getDilutedPower().getSize());
                }

                // Diluted power is the last input of its branch: goNext sends it to
                // ResultActivity, hence the calc label.
                btnNext.setText(R.string.calc);

                break;

            // Medicament power input
            case POWER:

                // Question displayed depends on type
                switch(record.getType()){
                    case INJECTION:
                    case LIQUID_DROPS:
                    case LIQUID_MIXTURE:
                    case INFUSION_PART:
                        // Liquid and injection types ask for a concentration; onSelectSize adds
                        // the per-ml text to the unit label for them.
                        tvQuestion.setText(getResources().getString(R.string.what_liquid_power));
                        break;

                    case INFUSION_PER_TIMEUNIT:
                        tvQuestion.setText(getResources().getString(R.string.what_infusion_solution_power_per_ml));
                        break;

                    case DILUTION_ADDED_VOLUME:
                    case DILUTION_STRENGTH:
                        tvQuestion.setText(getResources().getString(R.string.what_strength_per_ml));
                        // Dilution types continue to the volume stage, so their next button keeps
                        // the plain next label.
                        btnNext.setText(R.string.next);
                        break;

                    default:
                        tvQuestion.setText(getResources().getString(R.string.what_tablet_power));
                        break;
                }

                btnBack.setText(getResources().getString(R.string.back));
                chbPerKg.setVisibility(View.GONE);

                // Restore value if existing
                if(record.getPower() != null){
                    edtValue.setText(record.getPower().toString());
                    onSelectSize(record.getPower().getSize());
                }

                // Tablet-mixture power-input can be calculated
                if(record.getType() != Type.LIQUID_DROPS && record.getType() != Type.INFUSION_PART && record.getType() != Type.DILUTION && record.getType() != Type.DILUTION_STRENGTH && record.getType() != Type.DILUTION_ADDED_VOLUME ){
                    btnNext.setText(R.string.calc);
                }
                break;

            // Extra volume for dilution
            case ADD_EXTRA_VOLUME:
                // The added-volume stage has no reminder text.
                tvDontRemember.setVisibility(View.GONE);

                tvQuestion.setText(getResources().getString(R.string.what_added_volume));
                btnBack.setText(getResources().getString(R.string.back));
                chbPerKg.setVisibility(View.GONE);

                // A stored value of zero counts as no answer and leaves the "0" placeholder.
                if(record.getAddedVolume() != null && record.getAddedVolume().getValue() != 0d){
                    edtValue.setText(record.getAddedVolume().toString());
                }

                // The unit comes from the record's added-volume measure even when its value is
                // zero, so that measure must already exist. Disabling the unit button keeps that
                // size fixed.
                onSelectSize(record.getAddedVolume().getSize());
                btnSize.setEnabled(false);
                break;

            // Volume input
            case VOLUME:

                // In some situations, reminders are shown
                switch (record.getType()) {

                    case INFUSION_PART:
                        // This is the volume of medication added to the bag. Take the dose's real
                        // value; if the dose is per kg, scale it by weight/1000; then divide by
                        // the power's real value. Example: dose 4 per kg, weight 2500 and power 2
                        // give 4*2500/1000 = 10, and 10/2 = 5, shown as 5 ml.
                        double result = record.getDose().getRealValue();
                        if (record.isPerKg()) {
                            result = result * record.getWeight().getRealValue() / 1000D;
                        }
                        result = result / record.getPower().getRealValue();
                        // The reminder embeds that volume after formatting by
                        // Normalizer.threeSignificantNumbers.
                        String reminder = "Husk å inkludere det tilsatte legemiddelet " +
                                "(" + Normalizer.threeSignificantNumbers(result) + " ml) i totalvolumet. " +
                                "Følg lokal prosedyre for inkludering av skyllevolum.";
                        tvDontRemember.setText(reminder);
                        break;

                    case DILUTION_ADDED_VOLUME:
                    case DILUTION_STRENGTH:
                        // Dilution types show no reminder; the visibility line further down skips
                        // them as well.
                        tvDontRemember.setVisibility(View.GONE);
                        break;

                    case INFUSION_PREPARED:

                        // Prepared infusions and unit infusions get a fixed reminder string
                        // instead of a computed volume.
                        tvDontRemember.setText(R.string.follow_local_procedure_for_volume_inclusion);
                        btnBack.setText(getResources().getString(R.string.back));

                        break;

                    case INFUSION_UNIT:
                        tvDontRemember.setText(R.string.include_medication_in_total_volume_and_follow_procedure);
                        btnBack.setText(getResources().getString(R.string.back));
                        break;
                }

                // Question and button-action depends on type
                if (record.getType() != Type.DILUTION_ADDED_VOLUME && record.getType() != Type.DILUTION_STRENGTH) {
                    tvQuestion.setText(getResources().getString(R.string.what_volume));
                    showTappableHeaderTip(getString(R.string.infusion_volume_reminder));
                } else {
                    tvQuestion.setText(getResources().getString(R.string.dilution_volume_to_dilute));
                }
                btnBack.setText(getResources().getString(R.string.back));
                chbPerKg.setVisibility(View.GONE);
                if (record.getType() != Type.DILUTION_ADDED_VOLUME && record.getType() != Type.DILUTION_STRENGTH) {
                    // Non-dilution types force the reminder visible whatever the layout says.
                    // Dilution types keep the GONE set above.
                    tvDontRemember.setVisibility(View.VISIBLE);
                }
                chbPerKg.setVisibility(View.GONE);

                // Restore value if existing
                if(record.getVolume() != null && record.getVolume().getValue() != 0d){
                    edtValue.setText(record.getVolume().toString());
                }

                onSelectSize(record.getVolume().getSize());
                btnSize.setEnabled(false);

                break;

            // Drops input
            case DROPS:

                // Disable decimal point
                Button btnPoint = (Button)findViewById(R.id.btnPoint);
                btnPoint.setText("");
                btnPoint.setEnabled(false);

                tvQuestion.setText(getResources().getString(R.string.what_drops));
                btnBack.setText(getResources().getString(R.string.back));
                chbPerKg.setVisibility(View.GONE);

                // Restore value if existing
                if(record.getDrops() != null && record.getDrops().getValue() != 0d){
                    edtValue.setText(record.getDrops().toString());
                }

                // The unit comes from the stored drops measure, so the record must already carry
                // one.
                onSelectSize(record.getDrops().getSize());
                btnSize.setEnabled(false);
                // Drops are the last input of the liquid-drops branch, and goNext sends them to
                // ResultActivity.
                btnNext.setText(R.string.calc);
                break;
        }
    }

    /**
     * Shows the header tip icon, which displays the given message in a dialog when tapped.
     */
    private void showTappableHeaderTip (final String msg) {

        // findViewById returns null when the layout has no such view; in that case no tip is
        // shown.
        ImageView tappableHeaderTip = (ImageView) findViewById(R.id.tappableHeaderTip);

        if (tappableHeaderTip != null) {

            // The activity is captured in a variable because inside the anonymous listener "this"
            // refers to the listener, while the dialog builder needs a context.
            final Activity activity = this;
            tappableHeaderTip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The dialog has a single OK button that only dismisses it.
                    builder.setMessage(msg)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing.
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });

            // The icon is made visible only after its click listener is attached.
            tappableHeaderTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the listeners for buttons
     */
    private void setListeners(){

        // All keypad keys, both navigation buttons, the unit button and the checkbox share this
        // activity as their listener. onClick tells them apart by view id.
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
        findViewById(R.id.btnPoint).setOnClickListener(this);
        findViewById(R.id.btnDel).setOnClickListener(this);
        this.btnBack.setOnClickListener(this);
        this.btnNext.setOnClickListener(this);
        this.btnSize.setOnClickListener(this);
        this.chbPerKg.setOnClickListener(this);
    }

    /**
     * Use specific font-type.
     */
    private void setFontType(){

        ((Button)findViewById(R.id.btnBack)).setTypeface(FontType.getInstance(this).REGULAR);
        ((Button)findViewById(R.id.btnNext)).setTypeface(FontType.getInstance(this).REGULAR);
        ((TextView)findViewById(R.id.tvType)).setTypeface(FontType.getInstance(this).REGULAR);
        ((TextView)findViewById(R.id.tvQuestion)).setTypeface(FontType.getInstance(this).REGULAR);
        ((TextView)findViewById(R.id.tvDontRemember)).setTypeface(FontType.getInstance(this).ITALIC);
        ((EditText)findViewById(R.id.edtValue)).setTypeface(FontType.getInstance(this).BOLD);
        ((TextView)findViewById(R.id.tvSize)).setTypeface(FontType.getInstance(this).REGULAR);
        ((TextView)findViewById(R.id.tvSizeText)).setTypeface(FontType.getInstance(this).REGULAR);
        ((CheckedTextView)findViewById(R.id.chbPerKg)).setTypeface(FontType.getInstance(this).REGULAR);
        ((Button)findViewById(R.id.btn1)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn2)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn3)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn4)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn5)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn6)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn7)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn8)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn9)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btn0)).setTypeface(FontType.getInstance(this).BOLD);
        ((Button)findViewById(R.id.btnPoint)).setTypeface(FontType.getInstance(this).BOLD);
    }

    /**
     * Adds a value to the existing value.
     * @param val digit to append
     */
    private void addValue(int val){

        // Keeps a lone leading zero from repeating. A 0 typed on "0" leaves "0", a digit 1-9
        // replaces a lone "0", and any other text gets the digit appended. Examples: "12" plus 0
        // gives "120", "0" plus 5 gives "5", and "0," plus 5 gives "0,5".
        String value = edtValue.getText().toString();

        // Adding 0
        if(val == 0){
            if(!value.equals("0")){
                value += val;
            }
        }

        // Adding 1-9
        else{
            if(value.equals("0")){
                value = "";
            }
            value += val;
        }
        edtValue.setText(value);
    }

    /**
     * Adds a decimal point.
     */
    private void addPoint(){
        // A comma is the decimal separator and only one is allowed. "12" becomes "12,", "12,5" is
        // unchanged, and an empty field becomes "0,". getValue later turns the comma into a dot.
        String value = edtValue.getText().toString();
        if(value.length() > 0){
            if(!value.contains(",")){
                value += ",";
            }
        }
        else{
            value += "0,";
        }
        edtValue.setText(value);
    }

    /**
     * Backspace-function.
     */
    private void delValue(){
        // Removes the last character and falls back to "0" when nothing is left. "7" becomes "0",
        // and "0,5" becomes "0,".
        String value = edtValue.getText().toString();
        if(value.length() > 0){
            value = value.substring(0, value.length()-1);
        }
        if(value.length() == 0){
            value = "0";
        }
        edtValue.setText(value);
    }

    /**
     * Handles buttonclicks.
     */
    @Override
    public void onClick(View v) {
        // Every branch falls through to updateBtnNext after the switch, so each keypad edit and
        // unit change re-checks whether next can be pressed.
        switch(v.getId())
        {
            case R.id.btnBack:
                this.goBack();
                break;
            case R.id.btnNext:
                this.goNext();
                break;
            case R.id.btn1:
                this.addValue(1);
                break;
            case R.id.btn2:
                this.addValue(2);
                break;
            case R.id.btn3:
                this.addValue(3);
                break;
            case R.id.btn4:
                this.addValue(4);
                break;
            case R.id.btn5:
                this.addValue(5);
                break;
            case R.id.btn6:
                this.addValue(6);
                break;
            case R.id.btn7:
                this.addValue(7);
                break;
            case R.id.btn8:
                this.addValue(8);
                break;
            case R.id.btn9:
                this.addValue(9);
                break;
            case R.id.btnPoint:
                this.addPoint();
                break;
            case R.id.btn0:
                this.addValue(0);
                break;
            case R.id.btnDel:
                this.delValue();
                break;
            case R.id.btnSize:

                DialogFragment dlgSelectSize;

                // If timeunit is required (in case of per-hour-infusion-calculator).
                if(stage == Stage.DOSE && record.getType() == Type.INFUSION_PER_TIMEUNIT){
                    DialogFragment dlgSelectTime = new SelectTimeUnitDialog();
                    dlgSelectTime.show(getSupportFragmentManager(), getString(R.string.select_time_unit));
                }

                // Different size-list for the different stages.
                switch(stage){

                	// List with weight-sizes
                    case WEIGHT:
                        // The size list depends on the stage and type, and each branch uses a
                        // different SelectSizeDialog.newInstance overload.
                        dlgSelectSize = SelectSizeDialog.newInstance(true);
                        break;

                    // Same size as the initial strength.
                    case DILUTED_POWER:
                        // This reads the power's size. The record holds a power here because
                        // goNext reaches DILUTED_POWER only from VOLUME, which follows POWER.
                        dlgSelectSize = SelectSizeDialog.newInstance(record.getPower().getSize(), true);
                        break;

                    // List with liquid- or tablet-sizes.
                    case POWER:

                        // Tablet powerstrength can be 1/2 or 1/4.
                        if(record.getType() == Type.TABLET){
                            // Tablets build their list from the dose's size, so the record must
                            // already hold a dose.
                            dlgSelectSize = SelectSizeDialog.newInstance(record.getDose().getSize(), false);
                        }
                        // Else: an input value for dilutionstrength cannot have "/"-values.
                        else{
                            if(record.getType() == Type.DILUTION_ADDED_VOLUME || record.getType() == Type.DILUTION_STRENGTH){
                                dlgSelectSize = SelectSizeDialog.newInstance(false);
                            }
                            else{
                                // Other non-dilution types also use the dose's size, with a
                                // different flag than tablets.
                                dlgSelectSize = SelectSizeDialog.newInstance(record.getDose().getSize(), true);
                            }
                        }
                        break;

                    // Default: list with volume-sizes.
                    default:
                        dlgSelectSize = SelectSizeDialog.newInstance(false);
                        break;

                }
                // The chosen size comes back through onSelectSize, which stores it in the size
                // field.
                dlgSelectSize.show(getSupportFragmentManager(), getString(R.string.select_size));
                break;
            case R.id.chbPerKg:
                // The check state is flipped by hand on each tap. goNext stores it as the record's
                // per-kg flag when leaving the dose stage.
                chbPerKg.setChecked(!chbPerKg.isChecked());
                break;
        }

        // Checks if "next"-button is to be enabled or not.
        this.updateBtnNext();
    }

    /**
     * Returns the value in EditText as double
     * @return the entered value, or 0 if it cannot be parsed
     */
    private double getValue(){

        // Check if value exists.
        String valueStr = edtValue.getText().toString();
        // A parse failure falls back to 0, which updateBtnNext treats as no value.
        double value = 0d;
        if(valueStr.length() > 0){
            // The comma from addPoint is turned into a dot before parsing, so "2,5" parses as 2.5
            // and "0," as 0.0.
            valueStr = valueStr.replace(',','.');
            try{
                value = Double.valueOf(valueStr);
            }catch(Exception e){}
        }
        return value;
    }

    /**
     * Enables or disables the "next"-button.
     */
    private boolean updateBtnNext(){
        // Requires a value above zero and a chosen size. The method returns the same result it
        // applies to the button, and goNext uses that result as its validation.
        boolean enabled = true;
        if(getValue() > 0d && size != null){
            btnNext.setEnabled(true);
        }
        else{
            enabled = false;
            btnNext.setEnabled(false);
        }
        return enabled;
    }

    /**
     * Override back-button on device
     */
    @Override
    public void onBackPressed() {
        // The device back key follows the same stage routing as the on-screen back button instead
        // of simply closing the screen.
        this.goBack();
    }

    /**
     * Goes back to previous workflow-stage.
     */
    private void goBack(){

        Intent intent = null;

        // Each case picks the earlier stage and the activity that shows it. The record is passed
        // back so earlier answers reappear, except in branches that create a new Record to restart
        // at the subtype choice.
        switch (stage){

            case DOSE:

                // Back to subtype-stage for infusion and liquid, otherwise exit the workflow.
                switch(record.getType()){
                    case INFUSION_PER_TIMEUNIT:
                    case INFUSION_MIX:
                        // Going back from the dose restarts the infusion subtype choice with an
                        // empty record of type INFUSION, which drops every answer entered so far.
                        record = new Record();
                        record.setType(Type.INFUSION);
                        stage = Stage.SUBTYPE;
                        intent = new Intent(this, SubtypeActivity.class);
                        break;

                    case LIQUID_DROPS:
                    case LIQUID_MIXTURE:
                        // Liquid subtypes likewise restart the subtype choice with a fresh record
                        // of type LIQUID.
                        intent = new Intent(this, SubtypeActivity.class);
                        record = new Record();
                        record.setType(Type.LIQUID);
                        stage = Stage.SUBTYPE;
                        break;

                    default:
                        // Every other type finishes this activity without starting another. The
                        // return skips the intent handling below.
                        finish();
                        this.overridePendingTransition( R.anim.activity_back_fadein, R.anim.activity_back_fadeout );
                        return;
                }
                break;

            case WEIGHT:

                // Back to dose-stage.
                stage = Stage.DOSE;
                // Weight is only asked after a per-kg dose, so going back always lands on the dose
                // stage.
                intent = new Intent(this, WorkflowStepActivity.class);
                break;

            case DILUTED_POWER:
                // This mirrors goNext, where the volume stage of DILUTION_ADDED_VOLUME leads to
                // diluted power.
                stage = Stage.VOLUME;
                intent = new Intent(this, WorkflowStepActivity.class);
                break;

            case POWER:

                // Back to subtype-stage for infusion-part.
                if(record.getType() == Type.INFUSION_PART){
                    stage = Stage.SUBTYPE;
                    // The type is set back to INFUSION_MIX so the subtype screen can offer the
                    // part choice again; the entered answers are kept.
                    record.setType(Type.INFUSION_MIX);
                    intent = new Intent(this, SubtypeActivity.class);
                }
                // Back to subtype-stage for dilution.
                else{
                    if(record.getType() == Type.DILUTION_ADDED_VOLUME || record.getType() == Type.DILUTION_STRENGTH){
                        stage = Stage.SUBTYPE;
                        // Dilution types return to the subtype screen with their type reset to
                        // DILUTION.
                        record.setType(Type.DILUTION);
                        intent = new Intent(this, SubtypeActivity.class);
                    }
                    else{
                        // Otherwise back to weight or dose-stage.
                        if(record.isPerKg()){
                            // This mirrors goNext: a per-kg dose was followed by the weight stage,
                            // otherwise power came right after the dose.
                            stage = Stage.WEIGHT;
                        }
                        else{
                            stage = Stage.DOSE;
                        }
                        intent = new Intent(this, WorkflowStepActivity.class);
                    }
                }

                break;

            case ADD_EXTRA_VOLUME:
                // Added volume follows the volume stage for DILUTION_STRENGTH, so going back
                // returns there.
                stage = Stage.VOLUME;
                intent = new Intent(this, WorkflowStepActivity.class);
                break;

            case VOLUME:

                // Back to power-stage or subtype-stage depending on type.
                switch(record.getType()){
                    case INFUSION_PART:
                        // For these types goNext moved from power to volume, so going back
                        // reverses that step.
                        stage = Stage.POWER;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;

                    case DILUTION_ADDED_VOLUME:
                    case DILUTION_STRENGTH:
                        stage = Stage.POWER;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;

                    case INFUSION_PREPARED:
                        // Prepared infusions restart the subtype choice with an empty INFUSION
                        // record.
                        record = new Record();
                        record.setType(Type.INFUSION);
                        stage = Stage.SUBTYPE;
                        intent = new Intent(this, SubtypeActivity.class);
                        break;

                    case INFUSION_UNIT:
                        // Unit infusions keep their answers but switch back to INFUSION_MIX for
                        // the subtype screen.
                        record.setType(Type.INFUSION_MIX);
                        stage = Stage.SUBTYPE;
                        intent = new Intent(this, SubtypeActivity.class);
                        break;
                }
                break;

            case DROPS:
                // Drops are entered after the power of a liquid-drops record, so going back
                // returns to power.
                stage = Stage.POWER;
                intent = new Intent(this, WorkflowStepActivity.class);
                break;
        }

        // Current data is sent as intent-extras through the "stage" and "record"-fields.
        intent.putExtra("stage", stage);
        // The next instance's init reads these two extras. The stage extra names the stage to
        // open, not the one being left.
        intent.putExtra("record", record);
        startActivity(intent);

        // Animate slide in from left.
        this.overridePendingTransition( R.anim.activity_back_fadein, R.anim.activity_back_fadeout );
        // Finishing after starting the next screen keeps this screen off the back stack, so the
        // back key on the next screen does not simply pop to this one.
        finish();
    }

    /**
     * Go to stage depending on current.
     */
    private void goNext(){

        // Validation of values.
        if(!updateBtnNext()){
            // The check runs again so a zero value or a missing size is never written to the
            // record.
            return;
        }

        Intent intent = null;
        // nextStage starts as the current stage, and each case below replaces it.
        Stage nextStage = stage;
        // size is non-null here because updateBtnNext just returned true.
        double value = this.getValue();

        // Create measure depending on size and value.
        Measure measure = new Measure(value, size);

        // Fill different values in record, depending on stage, and go to next stage.
        switch (stage){

            // Dose set.
            case DOSE:
                record.setDose(measure);
                // The per-kg flag is stored with the dose and decides whether weight is asked
                // next.
                record.setPerKg(chbPerKg.isChecked());
                if(record.isPerKg()){
                    nextStage = Stage.WEIGHT;
                    intent = new Intent(this, WorkflowStepActivity.class);
                }
                else {
                    switch(record.getType()){
                            case INFUSION_MIX:
                                // A non-per-kg INFUSION_MIX dose returns to the subtype screen
                                // instead of asking for power.
                                nextStage = Stage.SUBTYPE;
                                intent = new Intent(this, SubtypeActivity.class);
                                break;
                        default:
                            nextStage = Stage.POWER;
                            intent = new Intent(this, WorkflowStepActivity.class);
                                break;
                    }
                }
                break;

            // Weight set. Go to respective next stage depending on type
            case WEIGHT:
                record.setWeight(measure);
                switch(record.getType()){
                    case INFUSION_MIX:
                        // For INFUSION_MIX, the subtype screen opens with VOLUME as the stage
                        // extra. Other types continue to power in this activity.
                        nextStage = Stage.VOLUME;
                        intent = new Intent(this, SubtypeActivity.class);
                        break;
                    default:
                        nextStage = Stage.POWER;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;
                }
                break;

            // Desired dilution for "dilution strength, final"
            case DILUTED_POWER:
                record.setDilutedPower(measure);
                // Diluted power completes the dilution-added-volume branch and opens the result.
                nextStage = Stage.RESULT;
                intent = new Intent(this, ResultActivity.class);
                break;

            // Set power for tablet, liquid or infusion.
            case POWER:
                record.setPower(measure);
                switch(record.getType()){

                    // Volume unvalid since input-dose is in drops.
                    case LIQUID_DROPS:
                        // Liquid drops ask for a drop count next, which is entered on the DROPS
                        // stage.
                        nextStage = Stage.DROPS;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;

                    // Input of wanted volume.
                    case INFUSION_PART:
                        // Infusion parts ask for the total volume next; the volume stage shows the
                        // computed medication-volume reminder.
                        nextStage = Stage.VOLUME;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;

                    // Add volume to dilute in case of "dilutionstrength, extra".
                    case DILUTION_ADDED_VOLUME:
                    case DILUTION_STRENGTH:
                        // Both dilution types enter the volume to dilute next. The VOLUME case
                        // then splits them apart.
                        nextStage = Stage.VOLUME;
                        intent = new Intent(this, WorkflowStepActivity.class);
                        break;

                    // Result calculated as default.
                    default:
                        // Tablets, mixtures and the other remaining types go straight to the
                        // result after power.
                        nextStage = Stage.RESULT;
                        intent = new Intent(this, ResultActivity.class);
                        break;
                }
                break;

            // Added volume in case of dilution strength.
            case ADD_EXTRA_VOLUME:
                record.setAddedVolume(measure);
                // Added volume completes the DILUTION_STRENGTH branch.
                nextStage = Stage.RESULT;
                intent = new Intent(this, ResultActivity.class);
                break;

            // Enter volume for infusion.
            case VOLUME:

                // Add "volume to dilute".
                if(record.getType() == Type.DILUTION_ADDED_VOLUME){
                    // For DILUTION_ADDED_VOLUME, the volume to dilute leads to the desired final
                    // power.
                    record.setVolume(measure);
                    nextStage = Stage.DILUTED_POWER;
                    intent = new Intent(this, WorkflowStepActivity.class);
                }
                // Add extra value for volume to check.
                else if(record.getType() == Type.DILUTION_STRENGTH){
                    record.setVolume(measure);
                    // For DILUTION_STRENGTH, the volume leads to the extra added-volume stage.
                    nextStage = Stage.ADD_EXTRA_VOLUME;
                    intent = new Intent(this, WorkflowStepActivity.class);
                }
                // Entering volume. Possible to set dripping-timeunit.
                else{
                    record.setVolume(measure);
                    nextStage = Stage.RESULT;
                    // Infusion volumes go to DurationActivity rather than ResultActivity, with
                    // RESULT as the stage extra.
                    intent = new Intent(this, DurationActivity.class);
                }
                break;

            // Input number of drops.
            case DROPS:
                record.setDrops(measure);
                nextStage = Stage.RESULT;
                // The drop count is the last input of the liquid-drops branch.
                intent = new Intent(this, ResultActivity.class);
                break;
        }

        // Current data is sent as intent-extras through the "stage" and "record"-fields.
        intent.putExtra("stage", nextStage);
        // Both the record and the new stage travel as extras; this instance does not keep any
        // state after it finishes.
        intent.putExtra("record", record);
        startActivity(intent);

        // Animate slide in from right.
        this.overridePendingTransition( R.anim.activity_next_fadein, R.anim.activity_next_fadeout );
        // The same finish-after-start order as in goBack, with the forward animation.
        finish();
    }

    /**
     * Called when a size is selected.
     * @param newSize the selected size
     */
    public void onSelectSize(Size newSize) {

        // Ignore if empty.
        if(newSize == null)
            return;

        // Copy size.
        this.size = newSize;

        // Change size-button's drawable.
        btnSize.setBackgroundResource(R.drawable.select_size_button_chosen);

        // Hide placeholder textview and display selected size
        findViewById(R.id.tvSize).setVisibility(View.GONE);
        // The placeholder label is swapped for the label that shows the chosen unit.
        findViewById(R.id.tvSizeText).setVisibility(View.VISIBLE);

        // On the power stage, every type except tablets is a concentration, so the per_ml string
        // is appended to the unit text.
        String sizeStr = size.toStringAsUnit();
        if(stage == Stage.POWER && record.getType()!=Type.TABLET){
            sizeStr += getString(R.string.per_ml);
        }
        ((TextView)findViewById(R.id.tvSizeText)).setText(sizeStr);

        // Check if userinput is valid.
        updateBtnNext();
    }

    /**
     * Stores the time unit on the record, even when it is null; a null leaves the label unchanged.
     * Otherwise it appends "/" and the unit to whatever tvSizeText shows, so the label reads size
     * then time unit only when onSelectSize ran first, as the dose restore does.
     */
    public void onSelectTimeUnit(TimeUnit timeUnit) {
        record.setTimeUnit(timeUnit);
        String currentUnit = ((TextView) findViewById(R.id.tvSizeText)).getText().toString();

        if (timeUnit != null) {
            ((TextView) findViewById(R.id.tvSizeText)).setText(currentUnit + "/" + timeUnit.toString());
        }
    }

}
