/*
 * Holds a value series under a name and a display label. setValues stores the given Vector
 * reference as is, so the caller and this object share it.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

class NamedSeries
{
    protected String name;
    protected String label;
    protected Vector seriesValues;

    NamedSeries(String name, String label, Vector values)
    {
        this.name = name;
        this.label = label;
        this.seriesValues = values;
    }

    protected String getName()
    {
        return name;
    }

    protected String getLabel()
    {
        return label;
    }

    protected Vector getValues()
    {
        return this.seriesValues;
    }

    protected void setValues(Vector values)
    {
        this.seriesValues = values;
    }
}
