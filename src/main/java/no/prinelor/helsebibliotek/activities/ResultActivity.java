/*
 * Shows the outcome of one dosage calculation: it reads a Record and a Stage from the launching
 * Intent, fills a vertical list with the input parameters and the computed results chosen by the
 * record's type, then scrolls to the bottom. Every row goes through addItemView, with parameter
 * rows and result rows inflated from different layouts, and the arithmetic is either done inline
 * from the record's measures or handed to Calculations. Buttons step back to the previous workflow
 * stage, continue to the volume stage, open a dialog with the calculations, or close, and closing
 * saves the record with the current date when the stage is RESULT. A one-time hint appears when
 * the results are taller than the scroll view and is hidden on the first drag.
 */
package no.prinelor.helsebibliotek.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.dialogs.CalculationsDialog;
import no.prinelor.helsebibliotek.helpers.FileDAO;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.helpers.Normalizer;
import no.prinelor.helsebibliotek.model.Calculations;
import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.TimeUnit;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Stage;

/**
 * Calculation results
 */
public class ResultActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
    
    // preferences keys
    private final String KEY_SCROLL_RESULT_TOAST = "scroll_result_toast";

    // views
    private TextView tvType = null;
    private LinearLayout llResult = null;
    private Button btnClose = null;
    private Button btnNext = null;
    /**
     * A view in this activity's layout, not an Android Toast; it becomes visible only in
     * showScrollToast and is hidden again in onTouch.
     */
    private View toast = null;
    
    // record
    private Record record = null;
    /**
     * Received from the intent and checked in onBackPressed to decide on saving; goBack overwrites
     * it with the previous stage before passing it on.
     */
    private Stage stage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        // Order matters: initCommonElements sets record and llResult, which
        // initWorkflowSpecificElements reads, and scrollDown compares against the rows just added.
        initCommonElements();
        initWorkflowSpecificElements();
        scrollDown();
    }

    /**
     * Init common elements
     */
    private void initCommonElements() {

        // fetch calculation
        record = (Record) getIntent().getSerializableExtra("record");
        // Both extras are required, since record is dereferenced right below and throughout the
        // activity.
        stage = (Stage) getIntent().getSerializableExtra("stage");

        // type
        tvType = (TextView) findViewById(R.id.tvType);
        tvType.setText(record.getType().toString(this));

        // result
        llResult = (LinearLayout) findViewById(R.id.llResult);

        // buttons
        btnClose = (Button) findViewById(R.id.btnClose);
        btnNext = (Button) findViewById(R.id.btnNext);

        // toast
        toast = findViewById(R.id.toast);

        // Listeners and fonts are set here because they need the views looked up above.
        setListeners();
        setFontType();
    }

    /**
     * Set listeners
     */
    private void setListeners() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        findViewById(R.id.btnCalculations).setOnClickListener(this);
        findViewById(R.id.scroll).setOnTouchListener(this);
    }

    /**
     * Init parameters specific to specific workflows
     */
    private void initWorkflowSpecificElements() {
        // Rows appear in the order of the add calls below, so parameters come first and results
        // last, which is why scrollDown brings the results into view.
        llResult.removeAllViews();

        // The switch has no default, so a type not listed here leaves the list empty.
        switch (record.getType()) {
            case TABLET:
                addDoseView();
                // The weight row is shown only for per-kg doses, matching the per-kg branch in
                // each result method.
                if (record.isPerKg()) addWeightView();
                addUnitView(R.string.tablet_power);
                addTabletResult();
                break;

            case LIQUID_DROPS:
                addDoseView();
                if (record.isPerKg()) addWeightView();
                addUnitView(R.string.liquid_power);
                addDropsView();
                addDropsResult();
                break;

            case LIQUID_MIXTURE:
            case INJECTION:
                addDoseView();
                if (record.isPerKg()) addWeightView();
                addUnitView(R.string.liquid_power);
                addMixtureResult();
                break;

            case INFUSION_PREPARED:
                addVolumeView();
                addDurationView();
                addInfusionPreparedResult();
                break;

            case INFUSION_UNIT:
                addDoseView();
                if (record.isPerKg()) addWeightView();
                addVolumeView();
                addDurationView();
                addInfusionUnitResult();
                break;

            // A partial infusion shows the mixture volume first, followed by the same speed rows
            // as INFUSION_UNIT.
            case INFUSION_PART:
                addDoseView();
                if (record.isPerKg()) addWeightView();
                addUnitView(R.string.liquid_power);
                addMixtureResult();
                addVolumeView();
                addDurationView();
                addInfusionUnitResult();
                break;

            case INFUSION_PER_TIMEUNIT:
                // The dose label is suffixed with the record's time unit, since this workflow
                // gives a dose per unit of time.
                addDoseView(record.getTimeUnit());
                if (record.isPerKg()) addWeightView();
                addPowerView();
                addInfusionSpeedResult();
                break;
                
            case DILUTION_ADDED_VOLUME:
                addPowerView();
                addVolumeView();
                addDilutedPowerView();
                addDilutionAddedVolumeResult();
                break;
                
            case DILUTION_STRENGTH:
                addPowerView();
                addVolumeView();
                addAddedVolumeView();
                addDilutionStrengthResult();
                break;
        }
    }
    
    /**
     * Add item view
     * @param resKey
     * @param value
     * @param isResult
     * @return
     */
    private View addItemView(int resKey, String value, boolean isResult) {
        // isResult picks the result_item layout, otherwise result_button; inflating with llResult
        // as parent but attachToRoot false gives the row its layout params and returns the row
        // itself, which is then added explicitly.
        View item = null;
        if (isResult) {
            item = getLayoutInflater().inflate(R.layout.result_item, llResult, false);
        } else {
            item = getLayoutInflater().inflate(R.layout.result_button, llResult, false);
        }
        ((TextView) item.findViewById(R.id.tvKey)).setText(resKey);
        ((TextView) item.findViewById(R.id.tvValue)).setText(value);
        
        ((TextView) item.findViewById(R.id.tvKey)).setTypeface(FontType.getInstance(this).BOLD);
        ((TextView) item.findViewById(R.id.tvValue)).setTypeface(FontType.getInstance(this).REGULAR);

        llResult.addView(item);

        return item;
    }
    
    /**
     * Add parameter item view
     * @param resKey
     * @param value
     * @return
     */
    private View addParameterItemView(int resKey, String value) {
        return addItemView(resKey, value, false);
    }
    
    /**
     * Add result item view
     * @param resKey
     * @param value
     * @return
     */
    private View addResultItemView(int resKey, String value) {
        return addItemView(resKey, value, true);
    }
    
    /**
     * Add dose view
     */
    private void addDoseView() {
        addDoseView(null);
    }
    
    /**
     * Add dose view
     */
    private void addDoseView(TimeUnit timeUnit) {
        if (timeUnit != null) {
            // The label switches to the per-kg text when the dose is per kg, and "/" plus the time
            // unit is appended to the dose text.
            addParameterItemView(record.isPerKg() ? R.string.dose_per_kg : R.string.dose, record.getDose().toStringWithUnit() + "/" + timeUnit.toString());
        } else {
            addParameterItemView(record.isPerKg() ? R.string.dose_per_kg : R.string.dose, record.getDose().toStringWithUnit());
        }
    }
    
    /**
     * Add weight view
     */
    private void addWeightView() {
        addParameterItemView(R.string.patient_weight, record.getWeight().toStringWithUnit());
    }
    
    /**
     * Add unit view
     * @param resKey
     */
    private void addUnitView(int resKey) {
        addParameterItemView(resKey, record.getPower().toStringWithUnit());
    }
    
    /**
     * Add drops view
     */
    private void addDropsView() {
        addParameterItemView(R.string.drp_per_ml, record.getDrops().toStringWithUnit());
    }
    
    /**
     * Add volume view
     */
    private void addVolumeView() {
        addParameterItemView(R.string.volume, record.getVolume().toStringWithUnit());
    }

    /**
     * Add added volume view
     */
    private void addAddedVolumeView() {
        addParameterItemView(R.string.dilution_volume_added, record.getAddedVolume().toStringWithUnit());
    }
    
    /**
     * Add duration view
     */
    private void addDurationView() {
        addParameterItemView(R.string.duration, record.getDurationStr(this));
    }
    
    /**
     * Add power view
     */
    private void addPowerView() {
        // "/ml" is appended literally because the power here is a concentration per millilitre.
        addParameterItemView(R.string.power_concentration, record.getPower().toStringWithUnit() + "/ml");
    }

    /**
     * Add diluted power view
     */
    private void addDilutedPowerView() {
        addParameterItemView(R.string.diluted_power_concentration, record.getDilutedPower().toStringWithUnit() + "/ml");
    }
    
    /**
     * Add tablet/capsule result
     */
    private void addTabletResult() {
        // Dose times weight real value divided by 1000 for per-kg doses, then divided by tablet
        // power; e.g. dose 10, weight 20000 gives 200, and power 50 gives 4 tablets.
        double result = record.getDose().getRealValue();
        if (record.isPerKg()) result = result * record.getWeight().getRealValue() / 1000;
        // With a zero power this double division gives an infinite or NaN value that is passed to
        // Normalizer as is.
        result /= record.getPower().getRealValue();
        addResultItemView(R.string.result_count, Normalizer.threeSignificantNumbers(result) + " " + getString(R.string.tablet_short).toLowerCase());
    }
    
    /**
     * Add drops result
     */
    private void addDropsResult() {
        double result = record.getDose().getRealValue();
        if (record.isPerKg()) result = result * record.getWeight().getRealValue() / 1000;
        // The dose is first converted to ml by dividing by power, then multiplied by drops per ml;
        // e.g. dose 5 and power 2.5 give 2, and 20 drops per ml give 40 drops.
        result = result / record.getPower().getRealValue() * record.getDrops().getValue();
        addResultItemView(R.string.result_count, Normalizer.threeSignificantNumbers(result) + " " + getString(R.string.drops).toLowerCase());
    }
    
    /**
     * Add mixture/injection result
     */
    private void addMixtureResult() {
        // Same formula as addTabletResult, but the quotient is a liquid volume, so it is labelled
        // in ml.
        double result = record.getDose().getRealValue();
        if (record.isPerKg()) result = result * record.getWeight().getRealValue() / 1000;
        result /= record.getPower().getRealValue();
        addResultItemView(R.string.result_count, Normalizer.threeSignificantNumbers(result) + " " + getString(R.string.m_l));
    }
    
    /**
     * Add prepared infusion result
     */
    private void addInfusionPreparedResult() {
        // Minutes are divided by 60.0 to get hours in floating point; e.g. 500 over 240 minutes
        // gives 125 ml/h, then about 2.08 ml/min below.
        double calc = record.getVolume().getValue() / (record.getDurationMinutes() / 60.0);
        addResultItemView(R.string.result_speed, Normalizer.threeSignificantNumbers(calc) + " " + getString(R.string.ml_per_h));
        
        calc = record.getVolume().getValue() / record.getDurationMinutes();
        addResultItemView(R.string.result_speed, Normalizer.threeSignificantNumbers(calc) + " " + getString(R.string.ml_per_min));

        // Uses the same fixed drops per ml as InfusionSpeedCalculation.
        calc = (record.getVolume().getValue() / record.getDurationMinutes()) * Calculations.DROP_SIZE_ML;
        addResultItemView(R.string.result_speed, Normalizer.threeSignificantNumbers(calc) + " " + getString(R.string.drp_per_min));
        // Drops per second come from the drops-per-minute value just computed, divided by 60.
        calc = calc / 60.0;
        addResultItemView(R.string.result_speed, Normalizer.threeSignificantNumbers(calc) + " " + getString(R.string.drp_per_s));
    }
    
    /**
     * Add infusion result for single unit, part or from stock
     */
    private void addInfusionUnitResult() {
        // Adds the four volume-based speed rows first, then appends one dose-rate row.
        addInfusionPreparedResult();

        // Uses the dose's own value rather than its real value, so the rate is labelled with the
        // dose's size unit; e.g. 100 over 50 minutes gives 2 per min.
        double result = record.getDose().getValue();
        if (record.isPerKg()) result = result * record.getWeight().getRealValue() / 1000;
        result /= record.getDurationMinutes();
        

        addResultItemView(R.string.result_speed, Normalizer.threeSignificantNumbers(result) + " " + record.getDose().getSize().toStringAsUnit() + "/" + getString(R.string.min));
    }
    
    /**
     * Add infusion result for timeunit
     */
    private void addInfusionSpeedResult() {
        // All four rows read from one InfusionSpeedCalculation, so they share the same raw values
        // and rounded strings.
        InfusionSpeedCalculation calc = new InfusionSpeedCalculation(record);

        // ml / hour
        addResultItemView(R.string.result_speed, calc.mlPerHourStr + " " + getString(R.string.ml_per_h));
        
        // ml / min
        addResultItemView(R.string.result_speed, calc.mlPerMinStr + " " + getString(R.string.ml_per_min));

        // drops / minute
        addResultItemView(R.string.result_speed, calc.dropsPerMinuteStr + " " + getString(R.string.drp_per_min));
        
        // drops / seconds
        addResultItemView(R.string.result_speed, calc.dropsPerSecondStr + " " + getString(R.string.drp_per_s));
    }
    
    /**
     * For DILUTION_ADDED_VOLUME workflow
     */
    private void addDilutionAddedVolumeResult() {
        // Total volume is the starting volume plus the added volume from Calculations; the total
        // is shown as a parameter row, while the added volume is the result row placed last.
        double volumeAdded = Calculations.volumeAddedToReachDilutedPower(record.getPower(), record.getVolume().getValue(), record.getDilutedPower());
        double volume = record.getVolume().getValue() + volumeAdded;
        
        addParameterItemView(R.string.dilution_total_volume, Normalizer.threeSignificantNumbers(volume) + " ml");
        addResultItemView(R.string.dilution_volume_added, Normalizer.threeSignificantNumbers(volumeAdded) + " ml");
    }
    
    /**
     * For DILUTION_STRENGTH workflow
     */
    private void addDilutionStrengthResult() {
        // Calculations returns a Measure, so both the number and its size unit, lowercased and
        // suffixed with "/ml", come from that result.
        Measure strength = Calculations.strengthAfterDilution(record.getPower(), record.getVolume().getValue(), record.getAddedVolume().getValue());
        double strengthNum = strength.getValue();
        addResultItemView(R.string.diluted_power_concentration, Normalizer.threeSignificantNumbers(strengthNum) + " " + strength.getSize().toStringAsUnit().toLowerCase() + "/ml");
    }

    /**
     * Set font type
     */
    private void setFontType() {
        ((Button) findViewById(R.id.btnBack)).setTypeface(FontType.getInstance(this).REGULAR);
        ((Button) findViewById(R.id.btnNext)).setTypeface(FontType.getInstance(this).REGULAR);
        ((Button) findViewById(R.id.btnClose)).setTypeface(FontType.getInstance(this).REGULAR);
        
        ((TextView) findViewById(R.id.tvType)).setTypeface(FontType.getInstance(this).REGULAR);

        ((TextView) findViewById(R.id.tvQuestion)).setTypeface(FontType.getInstance(this).REGULAR);
        ((TextView) findViewById(R.id.tvReasonable)).setTypeface(FontType.getInstance(this).ITALIC);
        ((Button) findViewById(R.id.btnCalculations)).setTypeface(FontType.getInstance(this).REGULAR);
    }
    
    /**
     * Scroll down 
     */
    private void scrollDown() {
        // post defers the work until after layout, so the heights compared below are already
        // measured.
        final ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.post(new Runnable() {

            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_DOWN);
                // The hint is shown only when the result list is taller than the visible scroll
                // area.
                if (scroll.getHeight() < llResult.getHeight()) showScrollToast();
            }
        });
    }
    
    /**
     * Show scroll toast if it's needed
     */
    private void showScrollToast() {
        // getPreferences is this activity's own preference file; once the flag is committed, the
        // hint never shows again for this install.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_SCROLL_RESULT_TOAST, false)) {
            toast.setVisibility(View.VISIBLE);
            toast.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_SCROLL_RESULT_TOAST, true);
            editor.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: // Back
                goBack();
                break;
                
            case R.id.btnNext: // Next
                // Next continues the same record at the VOLUME stage and finishes this screen, so
                // Back does not return here.
                Intent intent = new Intent(this, WorkflowStepActivity.class);
                intent.putExtra("stage", Stage.VOLUME);
                intent.putExtra("record", record);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_next_fadein, R.anim.activity_next_fadeout);
                finish();
                break;

            case R.id.btnClose: // Close (save if is stage)
                // Close goes through onBackPressed so the system Back key and this button share
                // the same save logic.
                onBackPressed();
                break;
                
            case R.id.btnCalculations: // Calculations dialog
                // show dialog
                CalculationsDialog.newInstance(record).show(getSupportFragmentManager(), getString(R.string.show_calculations));
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Only a RESULT stage saves; any other stage closes without writing.
        if (stage == Stage.RESULT) {
            // save record
            Date date = new Date(); 
            // The record is stamped with the moment of saving, just before FileDAO stores it.
            record.setDate(date);
            FileDAO.createRecord(this, record);
        }
        
        // close activity
        finish();
        overridePendingTransition(R.anim.activity_back_fadein, R.anim.activity_back_fadeout);
    }
    
    /**
     * Go back to previous stage and activity
     */
    private void goBack() {
        // determine prev stage
        Intent intent = null;
        // Maps each type to the screen that collected its last input; the three infusion types
        // named here return to DurationActivity, and every type not named goes back to the POWER
        // step.
        switch (record.getType()) {
            case LIQUID_DROPS:
                intent = new Intent(this, WorkflowStepActivity.class);
                stage = Stage.DROPS;
                break;

            case INFUSION_PREPARED:
                intent = new Intent(this, DurationActivity.class);
                stage = Stage.DURATION;
                break;
                
            case INFUSION_UNIT:
                intent = new Intent(this, DurationActivity.class);
                stage = Stage.DURATION;
                break;
                
            case INFUSION_PART:
                intent = new Intent(this, DurationActivity.class);
                stage = Stage.DURATION;
                break;
                
            case DILUTION_ADDED_VOLUME:
                intent = new Intent(this, WorkflowStepActivity.class);
                stage = Stage.DILUTED_POWER;
                break;
                
            case DILUTION_STRENGTH:
                intent = new Intent(this, WorkflowStepActivity.class);
                stage = Stage.ADD_EXTRA_VOLUME;
                break;

            default:
                intent = new Intent(this, WorkflowStepActivity.class);
                stage = Stage.POWER;
                break;
        }

        // start prev activity
        intent.putExtra("stage", stage);
        intent.putExtra("record", record);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_fadein, R.anim.activity_back_fadeout);

        // finish activity
        finish();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE on the scroll view hides the hint, and every branch returns false so
        // the ScrollView still handles the touch itself.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                switch (v.getId()) {
                    case R.id.scroll: // scroll
                        if (toast.getVisibility() == View.VISIBLE) {
                            toast.setVisibility(View.GONE);
                            toast.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_fadeout));
                        }
                        return false;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }
    
    /**
     * Computes infusion speeds for the per-time-unit workflow as public raw doubles plus their
     * three-significant-figure strings; the constructor fills both sets.
     */
    public static class InfusionSpeedCalculation {
        public double mlPerHour, dropsPerMinute, dropsPerSecond, mlPerMin;
        public String mlPerHourStr, dropsPerMinuteStr, dropsPerSecondStr, mlPerMinStr;
        
        public InfusionSpeedCalculation(Record record) {
            calculate(record);
            // doRoundings must follow calculate because it formats the raw fields set there.
            doRoundings();
        }
        
        private void calculate(Record record) {
            if (record.isPerKg()) {
                // The weight real value divided by 1000 is passed to Calculations as body weight
                // in kg.
                double bodyweightKg = record.getWeight().getRealValue() / 1000;
                mlPerHour = Calculations.mlPerHourInfusionSpeedForBodyweightKg(bodyweightKg, record.getDose(), record.getTimeUnit(), record.getPower());
            } else {
                mlPerHour = Calculations.mlPerHourInfusionSpeed(record.getDose(), record.getTimeUnit(), record.getPower()); 
            }

            // Each value is derived from the previous one; e.g. 120 ml/h gives 2 ml/min, then 2
            // times DROP_SIZE_ML drops per minute, and that divided by 60 gives drops per second.
            mlPerMin = mlPerHour / 60;
            dropsPerMinute = mlPerMin * Calculations.DROP_SIZE_ML;
            dropsPerSecond = dropsPerMinute / 60;
        }
        
        private void doRoundings() {
            mlPerHourStr = Normalizer.threeSignificantNumbers(mlPerHour);
            mlPerMinStr = Normalizer.threeSignificantNumbers(mlPerMin);
            dropsPerMinuteStr = Normalizer.threeSignificantNumbers(dropsPerMinute);
            dropsPerSecondStr = Normalizer.threeSignificantNumbers(dropsPerSecond);
        }
    }
}
