/*
 * Kinds of calculation the app supports, grouped as tablet, liquid, injection, infusion and
 * dilution variants, each with a numeric code. toString(Context) builds a localized label from
 * string resources by switching on that code. For sub-variants it joins a parent label and a
 * sub-label with R.string.circle between them. NONE and any code without a case fall back to the
 * enum constant name.
 */
package no.prinelor.helsebibliotek.workflow_state;

import android.content.Context;

import no.prinelor.helsebibliotek.R;

public enum Type
{
    /**
     * NONE is the type a new Record starts with.
     */
    NONE(0),

    TABLET(1),
    LIQUID(2),
    LIQUID_DROPS(3),
    LIQUID_MIXTURE(4),

    INJECTION(5),

    INFUSION(6),
    INFUSION_PREPARED(7),
    INFUSION_MIX(8),
    INFUSION_UNIT(9),
    INFUSION_PART(10),
    INFUSION_MIX_OR_PER_TIMEUNIT(11),
    INFUSION_PER_TIMEUNIT(12),

    DILUTION(13),
    DILUTION_ADDED_VOLUME(14),
    DILUTION_STRENGTH(15),
    ;

    private final int value;
    Type(int value)
    {
        this.value = value;
    }

    public String toString(Context context)
    {
        // The cases match on the numeric value, not the constant, so codes and cases must stay
        // aligned.
        switch(value)
        {
            case 1:
                return context.getString(R.string.tablet);
            case 2:
                return context.getString(R.string.liquid);
            // Example: LIQUID_DROPS yields the liquid label, a space, the circle string, a space
            // and the drops label.
            case 3:
                return context.getString(R.string.liquid) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.drops);
            case 4:
                return context.getString(R.string.liquid) +" " +context.getString(R.string.circle) +
                        " " + context.getString(R.string.mixture);

            case 5:
                return context.getString(R.string.injection);
            case 6:
                return context.getString(R.string.infusion);
            case 7:
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_prepared);
            case 8:
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_mix);
            case 9:
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_unit);
            case 10:
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_part);
            case 11:
                // INFUSION_MIX_OR_PER_TIMEUNIT uses the infusion_mix sub-label, so it shows the
                // same text as INFUSION_MIX.
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_mix);
            case 12:
                return context.getString(R.string.infusion) +" " +context.getString(R.string.circle)
                        + " " + context.getString(R.string.infusion_per_timeunit);

            case 13:
                return context.getString(R.string.dilution);
            case 14:
                return context.getString(R.string.dilution_added_volume);
            case 15:
                return context.getString(R.string.dilution_strength);
            case 16:
                return context.getString(R.string.dilution_for_infusion_dose);
            default:
                return toString();
        }
    }

    /**
     * Returns the numeric code given to the constructor, e.g. 6 for INFUSION.
     */
    public int getValue()
    {
        return value;
    }
}
