package no.prinelor.helsebibliotek.model;

public class Calculations
{
    public final static int DROP_SIZE_ML = 20;

    /**
     * Calculates the volume that must be added to dilute a solution to the desired
     * strength.
     * <p/>
     * <code>
     * Example: to dilute 10 mg/ml to 0.1 mg/ml, the dilution factor is 100. Take the current
     * volume 5 ml, multiply it by this factor to get 500 ml, and subtract the current 5 ml
     * to get the 495 ml that must be added.
     * </code>
     *
     * @param desiredPower The desired solution power after dilution
     * @return The volume that must be added to the dilute solution
     */
    public static double volumeAddedToReachDilutedPower(Measure currentPower, double currentVolume, Measure desiredPower)
    {
        // Returns 0 when nothing needs adding: equal strengths, or a desired strength above the
        // current one.
        if(desiredPower.getRealValue() == currentPower.getRealValue())
        {
            return 0;
        }

        // Not possible to increase power with dilution
        else if (desiredPower.getRealValue() > currentPower.getRealValue())
        {
            return 0;
        }

        // The 100 factors cancel: added = volume × current / desired − volume, e.g. 5 × 10 / 0.1 −
        // 5 = 495 ml.
        double currentPowerPercent = 100 * currentPower.getRealValue() / desiredPower.getRealValue();
        double volumeToAdd = (currentVolume * currentPowerPercent / 100)
                - currentVolume;

        return volumeToAdd;
    }

    /**
     * Works on getValue, so the result keeps currentPower's Size: 10 mg/ml, 5 ml plus 45 ml gives
     * 1 mg/ml. With nothing added, the same Measure instance is returned.
     */
    public static Measure strengthAfterDilution(Measure currentPower, double currentVolume, double addedVolume)
    {
        if( addedVolume != 0)
        {
            double newVol = currentVolume + addedVolume;
            double power = (currentPower.getValue() * currentVolume / newVol);
            return new Measure(power, currentPower.getSize());
        }

        return currentPower;
    }

    /**
     * Returns the infusion speed in ml per hour.
     *
     * @return The number of ml per hour
     */
    public static double mlPerHourInfusionSpeed(Measure dose, TimeUnit perMinuteOrHour, Measure powerPerMl)
    {
        double amountPerHour;

        // Any unit other than MINUTE is taken as per hour; a per-minute dose is scaled by 60: 2
        // mg/min at 4 mg/ml gives 30 ml/h.
        if (perMinuteOrHour.equals(TimeUnit.MINUTE))
        {
            amountPerHour = (dose.getRealValue() * 60) / powerPerMl.getRealValue();
        }
        else
        {
            amountPerHour = dose.getRealValue() / powerPerMl.getRealValue();
        }

        return amountPerHour;
    }

    /**
     * Dose per kg times body weight gives the dose: 0.1 mg/kg/min, 70 kg, 2 mg/ml gives 7 × 60 / 2
     * = 210 ml/h.
     */
    public static double mlPerHourInfusionSpeedForBodyweightKg(double bodyWeightKg, Measure dosePerKg, TimeUnit perMinuteOrHour,
                                                         Measure powerPerMl)
    {
        double amountPerHour;

        if (perMinuteOrHour.equals(TimeUnit.MINUTE))
        {
            amountPerHour = (dosePerKg.getRealValue() * bodyWeightKg) * 60 / powerPerMl.getRealValue();
        }
        else
        {
            amountPerHour = (dosePerKg.getRealValue() * bodyWeightKg) / powerPerMl.getRealValue();
        }


        return amountPerHour;
    }
}
