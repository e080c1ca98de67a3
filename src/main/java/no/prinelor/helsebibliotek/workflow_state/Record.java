/*
 * Holds the state of one dose calculation as the user fills it in: type, dose, weight, strengths,
 * volumes, drops, duration, time unit and date. It is Serializable so FileDAO can store it.
 * Setters for earlier inputs clear the inputs that follow them, in the order per-kg flag, dose,
 * weight, power, volume, drops, duration. Most setters clear only when a previous value existed
 * and compareTo reports a difference.
 */
package no.prinelor.helsebibliotek.workflow_state;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import no.prinelor.helsebibliotek.R;
import no.prinelor.helsebibliotek.model.Measure;
import no.prinelor.helsebibliotek.model.Size;
import no.prinelor.helsebibliotek.model.TimeUnit;

public class Record implements Serializable
{
    /**
     * Fixed version id, so records stored by FileDAO can be read back while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Type     type = null;
    private boolean  perKg = false;
    private Measure  dose = null;
    private Measure  weight = null;
    private Measure  power = null;
    private Measure  dilutedPower = null;
    /**
     * volume, addedVolume and drops start as zero Measures rather than null, so the clearing code
     * can call setValue(0) on them.
     */
    private Measure  volume = new Measure(0, Size.M_L);
    private Measure  addedVolume = new Measure(0, Size.M_L);
    private Measure  drops = new Measure(0, Size.DROPS);
    private int      durationMinutes = 0;
    private Date     date = null;
    private TimeUnit timeUnit;

    public Record()
    {
        this.type = Type.NONE;
    }

    /**
     * Copies field references, so Measure and Date objects are shared with r; addedVolume and
     * drops keep their fresh zero values.
     */
    public Record(Record r)
    {
        type = r.type;
        perKg = r.perKg;
        dose = r.dose;
        weight = r.weight;
        power = r.power;
        dilutedPower = r.dilutedPower;
        volume = r.volume;
        durationMinutes = r.durationMinutes;
        date = r.date;
        timeUnit = r.timeUnit;
    }

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public boolean isPerKg()
    {
        return perKg;
    }

    public void setPerKg(boolean perKg)
    {
        // Switching between per-kg and plain dose clears weight, power, volume, drops and
        // duration; dose and dilutedPower stay.
        if( this.perKg != perKg )
        {
            weight = null;
            power = null;
            volume.setValue(0);
            drops.setValue(0);
            durationMinutes = 0;
        }

        this.perKg = perKg;
    }

    public Measure getDose()
    {
        return dose;
    }

    public void setDose(Measure dose)
    {
        // The first assignment (null dose) clears nothing; a later, different dose resets every
        // value entered after it, including dilutedPower.
        if(this.dose != null && this.dose.compareTo(dose) != 0)
        {
            weight = null;
            power = null;
            dilutedPower = null;
            volume.setValue(0);
            drops.setValue(0);
            durationMinutes = 0;
        }

        this.dose = dose;
    }

    public Measure getWeight()
    {
        return weight;
    }

    public void setWeight(Measure weight)
    {
        if(this.weight != null && this.weight.compareTo(weight) != 0)
        {
            power = null;
            dilutedPower = null;
            volume.setValue(0);
            drops.setValue(0);
            durationMinutes = 0;
        }

        this.weight = weight;
    }

    public Measure getPower()
    {
        return power;
    }

    public void setPower(Measure power)
    {
        if(this.power != null && this.power.compareTo(power) != 0)
        {
            volume.setValue(0);
            drops.setValue(0);
            durationMinutes = 0;
            dilutedPower = null;
        }

        this.power = power;
    }

    public Measure getDilutedPower()
    {
        return dilutedPower;
    }

    public void setDilutedPower(Measure dilutedPower)
    {
        this.dilutedPower = dilutedPower;
    }

    public Measure getVolume()
    {
        return volume;
    }

    public void setVolume(Measure volume)
    {
        // this.volume starts non-null, so even the first call with a different volume resets
        // drops, duration and dilutedPower.
        if(this.volume != null && this.volume.compareTo(volume) != 0)
        {
            drops.setValue(0);
            durationMinutes = 0;
            dilutedPower = null;
        }

        this.volume = volume;
    }

    public Measure getAddedVolume()
    {
        return addedVolume;
    }

    public void setAddedVolume(Measure volume)
    {
        addedVolume = volume;
    }

    public Measure getDrops()
    {
        return drops;
    }

    public void setDrops(Measure drops)
    {
        // A changed drop count clears only durationMinutes.
        if(this.drops != null && this.drops.compareTo(drops) != 0)
        {
            durationMinutes = 0;
        }

        this.drops = drops;
    }

    public int getDurationMinutes()
    {
        return durationMinutes;
    }

    /**
     * Example: 135 minutes gives 2 hours and 15 minutes, written as 2 plus R.string.hr, ", ", then
     * 15 plus R.string.min; zero minutes gives an empty string.
     */
    public String getDurationStr(Context context)
    {
        String durationStr = "";
        int hours = durationMinutes / 60;
        int minutes = durationMinutes % 60;
        if(hours > 0)
        {
            durationStr = hours + context.getString(R.string.hr);
        }

        if(hours > 0 && minutes > 0)
        {
            durationStr += ", ";
        }

        if(minutes > 0)
        {
            durationStr += minutes + context.getString(R.string.min);
        }

        return durationStr;
    }

    public void setDurationMinutes(int durationMinutes)
    {
        this.durationMinutes = durationMinutes;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setTimeUnit(TimeUnit timeUnit)
    {
        this.timeUnit = timeUnit;
    }

    public TimeUnit getTimeUnit()
    {
        return this.timeUnit;
    }
}
