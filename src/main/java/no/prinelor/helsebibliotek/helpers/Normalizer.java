/*
 * Formats doubles as display strings. toString drops the fraction of whole numbers and writes
 * other values with a comma as decimal separator. threeSignificantNumbers cuts a value to about
 * three significant digits by walking the characters of its Java string form. Every path of
 * threeSignificantNumbers ends in roundIfSmallDiff, which replaces the truncated text with a
 * rounded value when the original lies within 0.0001 of a whole number after scaling.
 */
package no.prinelor.helsebibliotek.helpers;

import java.math.BigDecimal;

public class Normalizer
{
    public static String toString(double value)
    {
        // Example: 5.0 gives "5", and 2.5 gives "2,5".
        if (value == (int) value)
        {
            return String.valueOf((int) value);
        }

        return String.valueOf(value).replace('.', ',');
    }

    /*
     Truncates to three significant digits, giving formats like:
     xxx if value is 100 or more
     xx.x if value is 10-100
     x.xx if value is 1-10
     0.xxx or 0.000xxx if value < 1
     */
    public static String threeSignificantNumbers(double value)
    {
        if(value >= 100)
        {
            // Values of 100 or more keep only the integer part, e.g. 123.7 becomes "123" because
            // 124 is 0.3 away, too far for roundIfSmallDiff.
            return roundIfSmallDiff(""+(int)value, value);
        }

        StringBuffer prefix = new StringBuffer();
        prefix.append((int) value);
        String original = ""+value;
        if(original.indexOf(".") == -1)
        {
            return roundIfSmallDiff(prefix.toString(), value);
        }

        String suffix = original.split("\\.")[1];
        int counted = 0;
        if(value >= 10)
        {
            if(suffix.charAt(0) == '0')
            {
                return roundIfSmallDiff(prefix.toString(), value);
            }
            // counted holds how many significant digits the integer part already supplies: two for
            // 10 to 99, one for 1 to 9, zero below 1.
            counted = 2;
        }
        else if(value >= 1)
        {
            if(suffix.length() == 1 && suffix.charAt(0) == '0')
            {
                return roundIfSmallDiff(prefix.toString(), value);
            }

            // Example: 3.004 has suffix "004" and returns just "3".
            if(suffix.charAt(0) == '0' && suffix.charAt(1) == '0')
            {
                return roundIfSmallDiff(prefix.toString(), value);
            }

            counted = 1;
        }

        if(original.contains("E-"))
        {
            // scientific notation
            String exponentStr = original.split("E-")[1];
            // Double.toString uses E notation below 0.001; for 1.2345E-4 the exponent becomes 3,
            // giving "0.000" plus digits "123", i.e. "0.000123".
            int exponent = Integer.parseInt(exponentStr)-1;

            prefix = new StringBuffer("0.");
            for(int i = 0; i < exponent; i++)
            {
                prefix.append("0");
            }

            String digits = original.split("E-")[0].replace(".", "");
            if(digits.length() >= 4)
            {
                prefix.append(digits.substring(0, 3));
            }
            else
            {
                prefix.append(digits);
            }
        }
        else
        {
            // Starts after the integer digits and copies the point and any leading zeros without
            // counting them until three digits are counted. Example: 0.0123456 gives "0.0123" and
            // 12.345 gives "12.3".
            for(int i = prefix.length(); i < original.length() && counted < 3; i++)
            {
                String currChar = "" + original.charAt(i);
                prefix.append(currChar);

                if(currChar.equals("0") && counted == 0)
                {
                    continue;
                }
                else if(currChar.equals("."))
                {
                    continue;
                }

                ++counted;

            }
        }

        return roundIfSmallDiff(prefix.toString(), value);
    }

    // if e.g. the 0.001999 is on the form x.9999 or x.0001 round it
    public static String roundIfSmallDiff(String truncatedToThreeSignificant, double originalDouble)
    {

        double adjustedDouble = originalDouble;

        // Scale values between 0 and 1 up until they are at least 1
        int multipliedDecimalBy = 1;
        // Example: 0.0019999999 scales by 1000 to 1.9999999, which is within the threshold of 2,
        // so the result is "0.002"; 0.001999 scales to 1.999, which is 0.001 away, so its text
        // stays.
        if(adjustedDouble < 1 && adjustedDouble > 0)
        {
            while(adjustedDouble < 1)
            {
                adjustedDouble *= 10;
                multipliedDecimalBy *= 10;
            }
        }
        double rounded = Math.round(adjustedDouble);

        double diff = Math.abs(rounded - adjustedDouble);
        double tinyFraction = 0.0001;
        // Example: 4.99999 truncates to "4.99" but lies within 0.0001 of 5, so "5" is returned;
        // this replacement text uses a period, not a comma.
        if(diff < tinyFraction)
        {
            truncatedToThreeSignificant = BigDecimal
                    .valueOf(rounded / multipliedDecimalBy).stripTrailingZeros().toPlainString();
        }

        return truncatedToThreeSignificant;
    }
}
