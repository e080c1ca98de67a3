package no.prinelor.helsebibliotek.workflow_state;

/**
 * Numbers follow declaration order, so value equals ordinal(); getValue is visible only inside
 * this package.
 */
public enum Stage
{
    START(0),
    SUBTYPE(1),
    DOSE(2),
    WEIGHT(3),       // dose, per kg
    POWER(4),        // mg/ml
    VOLUME(5),       // e.g. 2 ml
    DROPS(6),        // aka drops
    DURATION(7),     // e.g. 4 min (infusion/injection)
    RESULT(8),       // result of calculation
    RESULT_RECENT(9),
    DILUTED_POWER(10),
    ADD_EXTRA_VOLUME(11),
    ;

    private final int value;
    Stage(int value)
    {
        this.value = value;
    }
    int getValue()
    {
        return value;
    }
}
