/*
 * Checks number formatting: the keypad form with a comma, three significant digits cut rather than
 * rounded, and rounding only for values within a tiny distance of a shorter one.
 */
package no.prinelor.helsebibliotek.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NormalizerTest {

    @Test
    public void keypadFormDropsTheWholeNumbersDecimals() {
        assertEquals("5", Normalizer.toString(5.0));
        assertEquals("2,5", Normalizer.toString(2.5));
    }

    @Test
    public void threeSignificantDigitsAreCutNotRounded() {
        assertEquals("123", Normalizer.threeSignificantNumbers(123.7));
        assertEquals("12.3", Normalizer.threeSignificantNumbers(12.37));
        // 12.05 cuts to 12.0, and the trailing zero is dropped.
        assertEquals("12", Normalizer.threeSignificantNumbers(12.05));
        assertEquals("3.05", Normalizer.threeSignificantNumbers(3.059));
        assertEquals("3", Normalizer.threeSignificantNumbers(3.004));
        assertEquals("0.0123", Normalizer.threeSignificantNumbers(0.012345));
        assertEquals("0.000123", Normalizer.threeSignificantNumbers(1.2345E-4));
        assertEquals("0.00015", Normalizer.threeSignificantNumbers(0.00015));
    }

    @Test
    public void nearlyWholeValuesAreRounded() {
        assertEquals("13", Normalizer.threeSignificantNumbers(12.99999));
        assertEquals("0.002", Normalizer.threeSignificantNumbers(0.00199999));
        // 0.49999999 is close enough to 0.5 to round, while 0.4995 keeps the cut text 0.499.
        assertEquals("0.5", Normalizer.roundIfSmallDiff("0.499", 0.49999999));
        assertEquals("0.499", Normalizer.roundIfSmallDiff("0.499", 0.4995));
    }
}
