/*
 * Shared string constants: a comma separator, attribute keys named date, type, stage and record,
 * and a date pattern for recent entries.
 */
package no.prinelor.helsebibliotek.helpers;

public final class Constants
{
    /**
     * POINT holds a comma, not a period.
     */
    public static final String POINT = ",";

    public static final String ATTRIBUTE_DATE   = "date";
    public static final String ATTRIBUTE_TYPE   = "type";
    public static final String ATTRIBUTE_STAGE  = "stage";
    public static final String ATTRIBUTE_RECORD = "record";

    /* Date formatting */
    public static final String DATE_FORMAT_RECENT = "d. MMM HH:mm";
}
