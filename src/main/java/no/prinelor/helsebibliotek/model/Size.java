/*
 * Units of measure, each with a numeric code and a factor against a base unit, such as 0.001 for
 * milligram against gram. toStringAsUnit maps the code to a short display symbol, and NONE falls
 * back to the constant name.
 */
package no.prinelor.helsebibliotek.model;

public enum Size
{
    NONE(0, 0),
    MK_G( 1, 1e-06 ),  // microgram
    M_G(2, 0.001),    // milligram
    G(3, 1.0),       // gram
    K_G(4, 1000.0),     // kilogram
    MK_MOL( 5, 1e-06 ),    // micromol
    M_MOL(6, 0.001),  // millimol
    MOL(7, 1.0),     // mol
    M_L(8, 0.001),    // ml
    IE(9, 1.0),
    DROPS(10, 1.0),
    ;

    private final int value;
    /**
     * Scale factor; IE and DROPS use 1.0 and NONE uses 0.
     */
    private final double range;
    Size(int value, double range)
    {
        this.value = value;
        this.range = range;
    }

    public int getValue()
    {
        return value;
    }
    public double getRange()
    {
        return range;
    }

    public String toStringAsUnit()
    {
        // Switches on the numeric code, so changing a code means changing these cases too.
        switch(value)
        {
            case 1:
                return "\u03bcg";
            case 2:
                return "mg";
            case 3:
                return "g";
            case 4:
                return "kg";
            case 5:
                return "\u03bcmol";
            case 6:
                return "mmol";
            case 7:
                return "mol";
            case 8:
                return "ml";
            case 9:
                return "ie";
            case 10:
                return "dråper";
            default:
                return toString();
        }
    }
}
