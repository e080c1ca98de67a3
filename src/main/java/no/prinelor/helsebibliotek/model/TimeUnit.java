/*
 * Per-hour or per-minute time basis; toString gives the short labels "t" and "min".
 */
package no.prinelor.helsebibliotek.model;

public enum TimeUnit
{
    HOUR,
    MINUTE;

    public String toString()
    {
        return equals(HOUR) ? "t" : "min" ;
    }
}
