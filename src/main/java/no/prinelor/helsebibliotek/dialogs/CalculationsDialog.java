/*
 * Builds a read-only dialog that shows, step by step, how a dose or infusion result was computed
 * from one Record. The Record arrives through the fragment arguments, onCreate reads it back, and
 * onCreateView picks one calc method by the record's Type. Each calc method works out the numbers,
 * formats them with Normalizer.threeSignificantNumbers and appends one styled TextView per
 * equation to llContainer, top to bottom. After the rows are added, scrollDown jumps to the last
 * row, and a hint view is shown the first time the content is taller than the scroll area. The
 * close button dismisses the dialog, and the first drag on the scroll view hides the hint.
 */
package no.prinelor.helsebibliotek.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.activities.ResultActivity;
import no.prinelor.helsebibliotek.helpers.FontType;
import no.prinelor.helsebibliotek.helpers.Normalizer;
import no.prinelor.helsebibliotek.model.Calculations;
import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.Size;
import no.prinelor.helsebibliotek.model.TimeUnit;
import no.prinelor.helsebibliotek.workflow_state.Record;
import no.prinelor.helsebibliotek.workflow_state.Type;

/**
 * The dialog registers itself as both the click listener (close button) and the touch listener
 * (scroll view), so onClick and onTouch switch on the view id.
 */
public class CalculationsDialog extends DialogFragment implements OnClickListener, OnTouchListener {

	/**
	 * Set in onCreate and read by every calc method; onCreateView depends on it already being
	 * non-null, which holds because onCreate runs before onCreateView in the fragment lifecycle.
	 */
	private Record record;
	/**
	 * Every add*View helper appends to this container, so rows appear in the order the calc
	 * methods call the helpers.
	 */
	private LinearLayout llContainer;
	/**
	 * SharedPreferences key that records whether the scroll hint has already been shown; once it
	 * is true the hint is never shown again for this activity's preferences.
	 */
	private final String KEY_SCROLL_CALCULATIONS_TOAST = "scroll_calculations_toast";
	/**
	 * Hint overlay shown by showScrollToast and hidden again by onTouch on the first move event.
	 */
	private View toast;

	/**
	 * The record goes into the fragment arguments, and onCreate reads it from there, so an
	 * instance that the system rebuilds through the no-argument constructor gets it back too.
	 * Create the dialog through newInstance.
	 */
	public static CalculationsDialog newInstance (Record record) {
		CalculationsDialog dlg = new CalculationsDialog();
		Bundle args = new Bundle();
		args.putSerializable ("record", record);
		dlg.setArguments (args);
		return dlg;
	}

	/**
	 * Reads the record back from the arguments, which also covers recreation after a configuration
	 * change because the Bundle is kept by the framework.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		record = (Record) getArguments().getSerializable ("record");
		// STYLE_NO_FRAME leaves all chrome to the dialog_calculations layout and the dlgCustom
		// theme.
		setStyle (DialogFragment.STYLE_NO_FRAME, R.style.dlgCustom);
	}

	/**
	 * Renders one equation as two lines: "first firstUnit symbol second secondUnit =" on top, and
	 * "third thirdUnit" below. Operands use one colour and operators another, and the answer line
	 * gets the highlight colour only when result is true. Intermediate steps pass false so that
	 * only the final answers stand out. Empty unit strings still leave a trailing space, which is
	 * how constants such as the sixty-minutes string are shown without a unit.
	 */
	private void addCalculationView (String firstValue, String firstUnit, String symbol, String secondValue, String secondUnit, String thirdValue, String thirdUnit, boolean result) {
		TextView tv = new TextView (getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.setMargins (10, 0, 10, 20);
		tv.setLayoutParams (lParams);
		tv.setTextSize (26);
		tv.setGravity (Gravity.CENTER_HORIZONTAL);
		tv.setTypeface (FontType.getInstance (getActivity()).BOLD);
		tv.setText (Html.fromHtml (
			new StringBuilder()
				.append ("<font color='#61788f'>").append (firstValue).append ("</font> ")
				.append ("<font color='#61788f'>").append (firstUnit).append ("</font> ")
				.append ("<font color='#7591ad'>").append (symbol).append ("</font> ")
				.append ("<font color='#61788f'>").append (secondValue).append ("</font> ")
				.append ("<font color='#61788f'>").append (secondUnit).append ("</font> ")
				.append ("<font color='#7591ad'>=</font><br>")
				.append ("<font color='").append (result ? "#ce1185" : "#61788f").append ("'>").append (thirdValue).append ("</font> ")
				.append ("<font color='").append (result ? "#ce1185" : "#61788f").append ("'>").append (thirdUnit).toString()));
		llContainer.addView (tv);
	}

	/**
	 * Two-term form "first firstUnit =" over "second secondUnit", used for unit conversions such
	 * as grams to kilograms, where there is no operator or second operand.
	 */
	private void addSimplifiedCalculationView (String firstValue, String firstUnit, String secondValue, String secondUnit, boolean result) {
		TextView tv = new TextView (getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.setMargins (10, 0, 10, 20);
		tv.setLayoutParams (lParams);
		tv.setTextSize (26);
		tv.setGravity (Gravity.CENTER_HORIZONTAL);
		tv.setTypeface (FontType.getInstance (getActivity()).BOLD);
		tv.setText (Html.fromHtml (
				new StringBuilder()
						.append ("<font color='#61788f'>").append (firstValue).append ("</font> ")
						.append ("<font color='#61788f'>").append (firstUnit).append ("</font> ")
						.append ("<font color='#7591ad'>=</font><br>")
						.append ("<font color='").append (result ? "#ce1185" : "#61788f").append ("'>").append (secondValue).append ("</font> ")
						.append ("<font color='").append (result ? "#ce1185" : "#61788f").append ("'>").append (secondUnit).toString()));
		llContainer.addView (tv);
	}

	/**
	 * Adds a blank row with the same size and margins as an equation, so it acts as a visual
	 * separator of exactly one row's height.
	 */
	private void addEmptyLine () {
		TextView tv = new TextView (getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.setMargins (10, 0, 10, 20);
		tv.setLayoutParams (lParams);
		tv.setTextSize (26);
		tv.setGravity (Gravity.CENTER_HORIZONTAL);
		tv.setTypeface (FontType.getInstance (getActivity()).BOLD);
		tv.setText (Html.fromHtml (""));
		llContainer.addView (tv);
	}

	/**
	 * Shows a value, the round_symbol string, and the rounded value in the highlight colour, both
	 * with the same unit. Unlike the other rows it has no bottom margin.
	 */
	private void addRoundView (String first, String second, String unit) {
		TextView tv = new TextView (getActivity());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lParams.setMargins (10, 0, 10, 0);
		tv.setLayoutParams (lParams);
		tv.setTextSize (26);
		tv.setGravity (Gravity.CENTER_HORIZONTAL);
		tv.setTypeface (FontType.getInstance (getActivity()).BOLD);
		tv.setText (Html.fromHtml (
			"<font color='#61788f'>" + first + "</font> "
				+ "<font color='#61788f'>" + unit + "</font> "
				+ "<font color='#7591ad'>" + getString (R.string.round_symbol) + "</font><br>"
				+ "<font color='#ce1185'>" + second + "</font> "
				+ "<font color='#ce1185'>" + unit));
		llContainer.addView (tv);
	}

	/**
	 * Wires the listeners and caches views before the switch, because the calc methods write into
	 * llContainer and scrollDown reads the scroll view from the inflated layout.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.dialog_calculations, container);
		view.findViewById (R.id.btnClose).setOnClickListener (this);
		view.findViewById (R.id.scroll).setOnTouchListener (this);
		llContainer = (LinearLayout) view.findViewById (R.id.llContainer);
		toast = view.findViewById (R.id.toast);
		// TABLET, LIQUID_MIXTURE and INJECTION share calcTablet, which switches its unit labels on
		// TABLET. Any type not listed falls to default and leaves the container empty.
		switch (record.getType()) {
			case TABLET:
			case LIQUID_MIXTURE:
			case INJECTION:
				calcTablet();
				break;

			case LIQUID_DROPS:
				calcDrops();
				break;

			case INFUSION_PREPARED:
				calcInfusionPrepared();
				break;

			case INFUSION_UNIT:
				calcInfusionUnit();
				break;

			case INFUSION_PER_TIMEUNIT:
				calcInfusionPerTimeUnit();
				break;

			case INFUSION_PART:
				// An INFUSION_PART record with a zero volume value has no rate to compute, so it
				// is shown as a plain dose/strength division through calcTablet instead of the
				// full infusion chain.
				if (record.getVolume().getValue() == 0) {
					calcTablet();
				} else {
					calcInfusionPart();
				}
				break;

			case DILUTION_ADDED_VOLUME:
				calculateVolumeAddedToReachdilutedPower();
				break;

			case DILUTION_STRENGTH:
				calculateStrengthAfterDilution();
				break;

			default:
				break;
		}
		// Runs after the rows are added so the posted scroll sees the full content.
		scrollDown (view);
		return view;
	}

	/**
	 * Amount = dose, multiplied by the weight factor when dosing is per kg, then divided by
	 * strength. Example: dose real value 5, weight real value 20000 gives factor 20, sum 100, and
	 * with strength real value 50 the result is 2. The strength divisor is used unchecked, so a
	 * zero strength yields Infinity or NaN in double arithmetic rather than an exception.
	 */
	private void calcTablet () {
		double dose = record.getDose().getRealValue();
		double sum = dose;
		if (record.isPerKg()) {
			// The weight's real value is divided by 1000 before multiplying; the per-kg paths in
			// this class label the quotient as kilograms.
			double weight = record.getWeight().getRealValue() / 1000.0;
			sum *= weight;
		}
		double power = record.getPower().getRealValue();
		double result = sum / power;
		String doseVStr = record.getDose().toString();
		String doseUStr = record.getDose().getSize().toStringAsUnit();
		// The sum is computed in real-value terms, then divided by the dose size's getRange so it
		// is displayed in the same unit as the entered dose.
		String sumVStr = Normalizer.threeSignificantNumbers (sum / record.getDose().getSize().getRange());
		String powerVStr = record.getPower().toString();
		// For tablets the strength reads as "unit/tablet" and the answer as tablets; every other
		// type handled here labels the answer in ml.
		String powerUStr = record.getPower().getSize().toStringAsUnit() + (record.getType() == Type.TABLET ? ("/" + getString (R.string.tablet_short).toLowerCase()) : "");
		String resultVStr = Normalizer.threeSignificantNumbers (result);
		String resultUStr = record.getType() == Type.TABLET ? getString (R.string.tablet_short).toLowerCase() : getString (R.string.m_l);
		// The per-kg multiplication row is added before the division row so the sum it produces is
		// shown before it is used.
		if (record.isPerKg()) {
			String weightVStr = record.getWeight().toString();
			String weightUStr = record.getWeight().getSize().toStringAsUnit();
			addCalculationView (doseVStr, doseUStr, "x", weightVStr, weightUStr, sumVStr, doseUStr, false);
		}
		addCalculationView (sumVStr, doseUStr, "/", powerVStr, powerUStr, resultVStr, resultUStr, true);
	}

	/**
	 * Same dose/strength step as calcTablet to get ml, then one more step multiplying by the
	 * record's drops value. Example: 2 ml with a drops value of 20 gives 40 drops. Only the last
	 * row is highlighted.
	 */
	private void calcDrops () {
		double dose = record.getDose().getRealValue();
		double sum = dose;
		if (record.isPerKg()) {
			double weight = record.getWeight().getRealValue() / 1000.0;
			sum *= weight;
		}
		double power = record.getPower().getRealValue();
		double resultMl = sum / power;
		double drops = record.getDrops().getValue();
		double result = resultMl * drops;
		String doseVStr = record.getDose().toString();
		String doseUStr = record.getDose().getSize().toStringAsUnit();
		String sumVStr = Normalizer.threeSignificantNumbers (sum / record.getDose().getSize().getRange());
		String powerVStr = record.getPower().toString();
		String powerUStr = record.getPower().getSize().toStringAsUnit();
		String dropsVStr = record.getDrops().toString();
		String dropsUStr = record.getDrops().getSize().toStringAsUnit();
		String resultMlVStr = Normalizer.threeSignificantNumbers (resultMl);
		String resultVStr = Normalizer.threeSignificantNumbers (result);
		if (record.isPerKg()) {
			String weightVStr = record.getWeight().toString();
			String weightUStr = record.getWeight().getSize().toStringAsUnit();
			addCalculationView (doseVStr, doseUStr, "x", weightVStr, weightUStr, sumVStr, doseUStr, false);
		}
		addCalculationView (sumVStr, doseUStr, "/", powerVStr, powerUStr, resultMlVStr, getString (R.string.m_l), false);
		addCalculationView (resultMlVStr, getString (R.string.m_l), "x", dropsVStr, dropsUStr, resultVStr, getString (R.string.drops).toLowerCase(), true);
	}

	/**
	 * Pure rate conversion from volume and duration in minutes: ml/min = volume/duration, ml/h =
	 * volume/(duration/60), drops/min = ml/min × Calculations.DROP_SIZE_ML, drops/s = drops/min /
	 * 60. Example: 500 ml over 240 min gives about 2.08 ml/min and 125 ml/h. A zero duration
	 * produces Infinity or NaN, not an exception.
	 */
	private void calcInfusionPrepared () {
		double volume = record.getVolume().getValue();
		double duration = record.getDurationMinutes();
		double resultMpH = volume / (duration / 60.0);
		double resultMpM = volume / duration;
		double resultDpM = (volume / duration) * Calculations.DROP_SIZE_ML;
		double resultDpS = resultDpM / 60;
		String volumeVStr = record.getVolume().toString();
		String durationVStr = record.getDurationStr (getActivity());
		String resultMpHVStr = Normalizer.threeSignificantNumbers (resultMpH);
		String resultMpMVStr = Normalizer.threeSignificantNumbers (resultMpM);
		String resultDpMVStr = Normalizer.threeSignificantNumbers (resultDpM);
		String resultDpSVStr = Normalizer.threeSignificantNumbers (resultDpS);
		// All four rows are marked as results, so every rate is highlighted; the duration is
		// passed as a preformatted string with an empty unit.
		addCalculationView (volumeVStr, getString (R.string.m_l), "/",
			durationVStr, "",
			resultMpMVStr, getString (R.string.ml_per_min), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.sixty_min_per_hour), "",
			resultMpHVStr, getString (R.string.ml_per_h), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.twenty_drops_per_ml), "",
			resultDpMVStr, getString (R.string.drp_per_min), true);
		addCalculationView (resultDpMVStr, getString (R.string.drp_per_min), "/",
			"", getString (R.string.sixty_sec_per_min).toLowerCase(),
			resultDpSVStr, getString (R.string.drp_per_s), true);
	}

	/**
	 * Adds a dose-per-minute step (sum/duration) in front of the same four volume-rate rows as
	 * calcInfusionPrepared.
	 */
	private void calcInfusionUnit () {
		// Uses getValue, not getRealValue, so sum stays in the entered dose unit and sumVStr is
		// formatted without a getRange division.
		double dose = record.getDose().getValue();
		double sum = dose;
		if (record.isPerKg()) {
			double weight = record.getWeight().getRealValue() / 1000.0;
			sum *= weight;
		}
		double volume = record.getVolume().getValue();
		double duration = record.getDurationMinutes();
		double resultMpH = volume / (duration / 60.0);
		double resultMpM = volume / duration;
		double resultDpM = (volume / duration) * Calculations.DROP_SIZE_ML;
		double resultDpS = resultDpM / 60;
		double resultWpM = sum / duration;
		String doseVStr = record.getDose().toString();
		String doseUStr = record.getDose().getSize().toStringAsUnit();
		String sumVStr = Normalizer.threeSignificantNumbers(sum);
		String volumeVStr = record.getVolume().toString();
		String durationVStr = record.getDurationStr (getActivity());
		String resultMpHVStr = Normalizer.threeSignificantNumbers (resultMpH);
		String resultMpMVStr = Normalizer.threeSignificantNumbers (resultMpM);
		String resultDpMVStr = Normalizer.threeSignificantNumbers (resultDpM);
		String resultDpSVStr = Normalizer.threeSignificantNumbers (resultDpS);
		String resultWpMVStr = Normalizer.threeSignificantNumbers (resultWpM);

		if (record.isPerKg()) {
			double bodyWeightGrams = record.getWeight().getRealValue();
			double bodyWeightKg = bodyWeightGrams / 1000.0;

			// The grams-to-kilograms row appears only when the weight was entered in Size.G;
			// otherwise only the per-kg multiplication row is shown.
			if(record.getWeight().getSize().equals(Size.G)) {
				addSimplifiedCalculationView(Normalizer.threeSignificantNumbers(bodyWeightGrams), "g", Normalizer.threeSignificantNumbers(bodyWeightKg), "kg", false);
			}

			String bodyWeightkgStr = Normalizer.threeSignificantNumbers(bodyWeightKg);
			addCalculationView (doseVStr, doseUStr + "/kg", "x", bodyWeightkgStr, "kg", sumVStr, doseUStr, false);
		}
		// The dose rate row and the following volume rate rows all share the same durationVStr.
		addCalculationView(sumVStr, doseUStr, "/", durationVStr, "", resultWpMVStr, doseUStr + "/" + getString (R.string.min), true);
		addCalculationView (volumeVStr, getString (R.string.m_l), "/",
			durationVStr, "",
			resultMpMVStr, getString (R.string.ml_per_min), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.sixty_min_per_hour), "",
			resultMpHVStr, getString (R.string.ml_per_h), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.twenty_drops_per_ml), "",
			resultDpMVStr, getString (R.string.drp_per_min), true);
		addCalculationView (resultDpMVStr, getString (R.string.drp_per_min), "/",
			"", getString (R.string.sixty_sec_per_min).toLowerCase(),
			resultDpSVStr, getString (R.string.drp_per_s), true);
	}

	/**
	 * Combines both halves: the volume needed for the dose (sum / strength, in ml) and the rate
	 * chain from the record's volume and duration. The rate rows use the entered volume, not the
	 * volume computed from the dose.
	 */
	private void calcInfusionPart () {
		double dose = record.getDose().getRealValue();
		double sum = dose;
		if (record.isPerKg()) {
			double weight = record.getWeight().getRealValue() / 1000.0;
			sum *= weight;
		}
		double power = record.getPower().getRealValue();
		double result = sum / power;
		double volume = record.getVolume().getValue();
		double duration = record.getDurationMinutes();
		double resultMpH = volume / (duration / 60.0);
		double resultMpM = volume / duration;
		double resultDpM = (volume / duration) * Calculations.DROP_SIZE_ML;
		double resultDpS = resultDpM / 60;
		// Dose per minute is scaled by getRange first, so it uses the same display unit as sumVStr
		// and the "unit/min" label.
		double resultWpM = (sum / record.getDose().getSize().getRange()) / duration;
		String doseVStr = record.getDose().toString();
		String doseUStr = record.getDose().getSize().toStringAsUnit();
		String sumVStr = Normalizer.threeSignificantNumbers (sum / record.getDose().getSize().getRange());
		String powerVStr = record.getPower().toString();
		String powerUStr = record.getPower().getSize().toStringAsUnit();
		String resultVStr = Normalizer.threeSignificantNumbers (result);
		String volumeVStr = record.getVolume().toString();
		String durationVStr = record.getDurationStr (getActivity());
		String resultMpHVStr = Normalizer.threeSignificantNumbers (resultMpH);
		String resultMpMVStr = Normalizer.threeSignificantNumbers (resultMpM);
		String resultDpMVStr = Normalizer.threeSignificantNumbers (resultDpM);
		String resultDpSVStr = Normalizer.threeSignificantNumbers (resultDpS);
		String resultWpMVStr = Normalizer.threeSignificantNumbers (resultWpM);

		if (record.isPerKg()) {
			double bodyWeightGrams = record.getWeight().getRealValue();
			double bodyWeightKg = bodyWeightGrams / 1000.0;

			if(record.getWeight().getSize().equals(Size.G)) {
				addSimplifiedCalculationView(Normalizer.threeSignificantNumbers(bodyWeightGrams), "g", Normalizer.threeSignificantNumbers(bodyWeightKg), "kg", false);
			}

			String bodyWeightkgStr = Normalizer.threeSignificantNumbers(bodyWeightKg);
			addCalculationView (doseVStr, doseUStr + "/kg", "x", bodyWeightkgStr, "kg", sumVStr, doseUStr, false);
		}
		// The strength label gets "/ml" appended here, unlike calcTablet, where the tablet suffix
		// or nothing is added.
		addCalculationView (sumVStr, doseUStr, "/",
			powerVStr, powerUStr + "/ml",
			resultVStr, getString (R.string.m_l), true);
		addCalculationView (sumVStr, doseUStr, "/",
			durationVStr, "",
			resultWpMVStr, doseUStr + "/" + getString (R.string.min), true);
		addCalculationView (volumeVStr, getString (R.string.m_l), "/",
			durationVStr, "",
			resultMpMVStr, getString (R.string.ml_per_min), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.sixty_min_per_hour), "",
			resultMpHVStr, getString (R.string.ml_per_h), true);
		addCalculationView (resultMpMVStr, getString (R.string.ml_per_min), "x",
			getString (R.string.twenty_drops_per_ml), "",
			resultDpMVStr, getString (R.string.drp_per_min), true);
		addCalculationView (resultDpMVStr, getString (R.string.drp_per_min), "/",
			"", getString (R.string.sixty_sec_per_min).toLowerCase(),
			resultDpSVStr, getString (R.string.drp_per_s), true);
	}

	/**
	 * Shows up to three normalisation steps (per-kg to total, strength converted to the dose's
	 * unit, per-minute to per-hour), then the main rate rows. The displayed ml/h, ml/min and drop
	 * figures come from InfusionSpeedCalculation, not from the Measures built here, so those local
	 * values only feed the explanatory rows.
	 */
	private void calcInfusionPerTimeUnit () {
		// Computed before any view is added; its string fields supply the answers for the last
		// four rows.
		ResultActivity.InfusionSpeedCalculation result = new ResultActivity.InfusionSpeedCalculation(record);
		Measure bodyweightIndependentDose;
		Measure normalizedStrength;
		boolean normalizationsPerformed = false;

		// Each branch that adds a normalisation row sets normalizationsPerformed, so the separator
		// below is added only when at least one such row exists.
		if (record.isPerKg()) {
			normalizationsPerformed = true;
			double bodyWeightGrams = record.getWeight().getRealValue();
			double bodyWeightKg = bodyWeightGrams / 1000.0;

			if(record.getWeight().getSize().equals(Size.G)) {
				addSimplifiedCalculationView("" + bodyWeightGrams, "g", "" + bodyWeightKg, "kg", false);
			}

			// Multiplies the entered dose value by the weight's real value divided by 1000,
			// keeping the dose's Size. Example: 0.5 per kg with weight real value 70000 gives 35.
			bodyweightIndependentDose = new Measure(record.getDose().getValue() * bodyWeightKg, record.getDose().getSize());

			String doseWeightType = record.getDose().getSize().toStringAsUnit();
			String timeUnit = record.getTimeUnit().toString();
			String doseUnit = doseWeightType + "/" + timeUnit;

			Log.d("calcDebug", "dose: " + record.getDose().getValue());
			addCalculationView (
					Normalizer.threeSignificantNumbers(record.getDose().getValue()), doseUnit + "/kg",
					"X",
					Normalizer.threeSignificantNumbers(bodyWeightKg), getString(R.string.k_g),
					Normalizer.threeSignificantNumbers (bodyweightIndependentDose.getValue()), doseUnit,
					false
			);
		}
		else {
			bodyweightIndependentDose = record.getDose();
		}

		// Conversion happens only when the strength's Size differs from the dose's, so the final
		// division uses one unit on both sides; convertedTo returns the strength expressed in that
		// Size.
		if (!record.getPower().getSize().equals(bodyweightIndependentDose.getSize())) {
			normalizationsPerformed = true;

			normalizedStrength = record.getPower().convertedTo(bodyweightIndependentDose.getSize());

			addSimplifiedCalculationView
					(
							Normalizer.threeSignificantNumbers(record.getPower().getValue()),
							record.getPower().getSize().toStringAsUnit() + "/ml",
							Normalizer.threeSignificantNumbers(normalizedStrength.getValue()),
							normalizedStrength.getSize().toStringAsUnit() + "/ml",
							false
					);
		} else {
			normalizedStrength = record.getPower();
		}

		Measure dosePerHour;

		// A per-minute dose is multiplied by 60 to get a per-hour value, e.g. 2 per minute becomes
		// 120 per hour. Any other time unit is taken as already per hour.
		if(record.getTimeUnit().equals(TimeUnit.MINUTE)) {
			normalizationsPerformed = true;

			Measure dosePerMinute = bodyweightIndependentDose;

			dosePerHour = new Measure(dosePerMinute.getValue() * 60, dosePerMinute.getSize());

			String unit = dosePerHour.getSize().toStringAsUnit();

			addCalculationView(Normalizer.threeSignificantNumbers(dosePerMinute.getValue()), unit + "/m", "X", getString(R.string.sixty_min_per_hour), "", Normalizer.threeSignificantNumbers(dosePerHour.getValue()), unit + "/t", false);
		}
		else {
			dosePerHour = bodyweightIndependentDose;
		}

		// One blank row separates the normalisation rows from the answer rows.
		if(normalizationsPerformed) {
			addEmptyLine();
		}

		// These strings are used as they are from the calculation object, so the rows show exactly
		// the values that object produced.
		String mlPerHour = result.mlPerHourStr;
		String mlPerMinute = result.mlPerMinStr;
		String dropsPerMinute = result.dropsPerMinuteStr;
		String dropsPerSecond = result.dropsPerSecondStr;

		// Dette skal vises brukeren:
		addCalculationView(
				Normalizer.threeSignificantNumbers(dosePerHour.getValue()), dosePerHour.getSize().toStringAsUnit() + "/t", "/",
				Normalizer.threeSignificantNumbers(normalizedStrength.getValue()), normalizedStrength.getSize().toStringAsUnit() + "/ml",
				mlPerHour, getString (R.string.ml_per_h),
				true
		);

		addCalculationView(mlPerHour, getString(R.string.m_l) + "/t", "/", getString (R.string.sixty_min_per_hour), "", mlPerMinute, getString (R.string.ml_per_min), true);
		addCalculationView(mlPerMinute, getString (R.string.ml_per_min), "x", getString (R.string.twenty_drops_per_ml), "", dropsPerMinute, getString (R.string.drp_per_min), true);
		addCalculationView(dropsPerMinute, getString (R.string.drp_per_min), "/", getString (R.string.sixty_sec_per_min), "", dropsPerSecond, getString (R.string.drp_per_s), true);
	}

	/**
	 * Total dose = strength × volume; required total volume = total dose / target strength; added
	 * volume = required total − original. Example: 10 per ml × 5 ml = 50, 50 / 2 per ml = 25 ml,
	 * so 20 ml is added. A target strength higher than the original gives a negative added volume,
	 * and a zero target gives Infinity.
	 */
	private void calculateVolumeAddedToReachdilutedPower () {
		double originalPower = record.getPower().getValue();                             // dose per mL
		double originalVolume = record.getVolume().getValue();                           //ml's
		double calculatedWeight = originalPower * originalVolume;                       // total dose
		String originalPowerUnit = record.getPower().getSize().toStringAsUnit();    // get correct unit
		String volumeUnit = getString(R.string.m_l);

		// konverterer (hvis nødvendig)
		Measure originalPowerMeasure = record.getPower();
		Measure dilutedPowerMeasure = record.getDilutedPower();
		Measure normalizedDilutedPower = dilutedPowerMeasure;
		// The target strength is converted to the original strength's Size before dividing, so
		// total dose and target share one unit; the conversion row is shown only when that
		// happened.
		boolean conversionNeeded = !originalPowerMeasure.getSize().equals(dilutedPowerMeasure.getSize());

		if(conversionNeeded) {
			normalizedDilutedPower = dilutedPowerMeasure.convertedTo(originalPowerMeasure.getSize());
		}

		String dilutedPowerUnit = normalizedDilutedPower.getSize().toStringAsUnit();

		addCalculationView(Normalizer.threeSignificantNumbers(originalPower), originalPowerUnit + "/ml", "x", Normalizer.threeSignificantNumbers(originalVolume), volumeUnit, Normalizer.threeSignificantNumbers(calculatedWeight), originalPowerUnit, false);

		if (conversionNeeded) {
			addSimplifiedCalculationView(
					Normalizer.threeSignificantNumbers(dilutedPowerMeasure.getValue()), dilutedPowerMeasure.getSize().toStringAsUnit() + "/ml",
					Normalizer.threeSignificantNumbers(normalizedDilutedPower.getValue()), normalizedDilutedPower.getSize().toStringAsUnit() + "/ml",
					false
			);
		}

		// Uses the converted target value; using the raw dilutedPowerMeasure value here would mix
		// units whenever conversionNeeded is true.
		double calculatedTotalVolume = calculatedWeight / normalizedDilutedPower.getValue();     // total volume.
		double calculatedAddedVolume = calculatedTotalVolume - originalVolume;                 // added volume

		addCalculationView(Normalizer.threeSignificantNumbers(calculatedWeight), originalPowerUnit, "/", Normalizer.threeSignificantNumbers(normalizedDilutedPower.getValue()), dilutedPowerUnit + "/ml", Normalizer.threeSignificantNumbers(calculatedTotalVolume), volumeUnit, false);
		addCalculationView(Normalizer.threeSignificantNumbers(calculatedTotalVolume), volumeUnit, "-", Normalizer.threeSignificantNumbers(originalVolume), volumeUnit, Normalizer.threeSignificantNumbers(calculatedAddedVolume), volumeUnit, true);
	}

	/**
	 * Computes total dose = strength × volume, total volume = original + added, and new strength =
	 * total dose / total volume. Example: 10 per ml × 5 ml = 50, 5 + 3 = 8 ml, 50 / 8 = 6.25 per
	 * ml. Only the last row is highlighted.
	 */
	private void calculateStrengthAfterDilution () {
		double originalPower = record.getPower().getValue();
		double originalVolume = record.getVolume().getValue(); // ml
		double addedVolume = record.getAddedVolume().getValue(); // ml

		double calculatedWeight = originalPower * originalVolume; // total dose
		double calculatedTotalVolume = originalVolume + addedVolume; // volum
		double calculatedNewPowerValue = calculatedWeight / calculatedTotalVolume;

		String powerUnit = record.getPower().getSize().toStringAsUnit();
		String volumeUnit = getString(R.string.m_l); // ml

		addCalculationView(Normalizer.threeSignificantNumbers(originalPower), powerUnit + "/ml", "x", Normalizer.threeSignificantNumbers(originalVolume), volumeUnit, Normalizer.threeSignificantNumbers(calculatedWeight), powerUnit, false);
		addCalculationView(Normalizer.threeSignificantNumbers(originalVolume), volumeUnit, "+", Normalizer.threeSignificantNumbers(addedVolume), volumeUnit, Normalizer.threeSignificantNumbers(calculatedTotalVolume), volumeUnit, false);
		addCalculationView(Normalizer.threeSignificantNumbers(calculatedWeight), powerUnit, "/", Normalizer.threeSignificantNumbers(calculatedTotalVolume), volumeUnit, Normalizer.threeSignificantNumbers(calculatedNewPowerValue), powerUnit + "/ml", true);
	}

	/**
	 * Scrolls to the last row so the final answer is visible first, and checks whether a scroll
	 * hint is needed.
	 */
	private void scrollDown (View view) {
		final ScrollView scroll = (ScrollView) view.findViewById (R.id.scroll);
		// Posting defers the work until after layout, when the scroll view and container have real
		// heights; called directly from onCreateView both would still be zero.
		scroll.post (new Runnable() {
			@Override
			public void run () {
				scroll.fullScroll (View.FOCUS_DOWN);
				// The hint is considered only when the content is taller than the visible scroll
				// area, i.e. when there is something above to scroll back to.
				if (scroll.getHeight() < llContainer.getHeight()) {
					showScrollToast();
				}
			}
		});
	}

	/**
	 * Shows the hint at most once: the flag is stored in the activity's private preferences right
	 * after the first display, so later dialogs hosted by that activity skip it.
	 */
	private void showScrollToast() {
		SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		if(!preferences.getBoolean(KEY_SCROLL_CALCULATIONS_TOAST, false)) {
			toast.setVisibility(View.VISIBLE);
			toast.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_SCROLL_CALCULATIONS_TOAST, true);
			// commit writes synchronously, so the flag is stored before this call returns.
			editor.commit();
		}
	}

	/**
	 * Only the close button is registered for clicks, and clicking it dismisses the dialog.
	 */
	@Override
	public void onClick (View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				dismiss();
				break;
		}
	}

	/**
	 * Hides the hint on the first drag over the scroll view. Returning false leaves the event
	 * unconsumed, so the ScrollView still scrolls normally.
	 */
	@Override
	public boolean onTouch (View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				switch (v.getId()) {
					case R.id.scroll:
						// The visibility check makes the fade-out run once rather than on every
						// move event of the drag.
						if (toast.getVisibility() == View.VISIBLE) {
							toast.setVisibility(View.GONE);
							toast.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_fadeout));
						}
						break;
				}
			} break;

		}
		return false;
	}

}
