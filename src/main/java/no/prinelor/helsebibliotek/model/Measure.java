package no.prinelor.helsebibliotek.model;

import java.io.Serializable;

import no.prinelor.helsebibliotek.helpers.Normalizer;

/**
 * An amount in a Size; the real value is the amount in the size's base unit.
 */
public class Measure implements Serializable, Comparable<Measure>
{
    private static final long serialVersionUID = 1L;

    private double value;
    private final Size size;

    public Measure(double value, Size size)
    {
        this.value = value;
        this.size = size;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }

    public Size getSize()
    {
        return size;
    }

    public double getRealValue()
    {
        return value * size.getRange();
    }

    /**
     * The same amount in another size: 0.5 mg converted to MK_G gives 500 μg.
     */
    public Measure convertedTo(Size newSize)
    {
        return new Measure(getRealValue() / newSize.getRange(), newSize);
    }

    public String toStringWithUnit()
    {
        return toString() + " " + size.toStringAsUnit();
    }

    public String toString()
    {
        return Normalizer.toString(value);
    }

    public int compareTo(Measure other)
    {
        return Double.compare(getRealValue(), other.getRealValue());
    }
}
