/*
 * Maps variable names to Vector values by linear search. Names sit in a growable array, and each
 * value sits at the same index in vectors. Matching is case-sensitive unless the constructor is
 * given false.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class VariableStore
{
    private boolean caseSensitive = true;
    private String[] names = new String[2];
    private double[] values = new double[2];
    private int count = 0;
    private Vector vectors = new Vector(); 
   
    public VariableStore()
    {
        this(true);
    }

    public VariableStore(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    public Vector getVector(String name)
    {
        for(int i = 0; i < count; i++)
        {
            if(caseSensitive && names[i].equals(name) || !caseSensitive && names[i].equalsIgnoreCase(name))
                return (Vector)vectors.elementAt(i);
        }

        // An unknown name raises an exception instead of returning null.
        throw new RuntimeException("variable value has not been set: " + name);
    }

    public void setVector(String varName, Vector value)
    {
        if(varName == null)
            throw new IllegalArgumentException("varName cannot be null");

        for(int i = 0; i < count; i++)
        {
            // Setting an existing name, compared case-insensitively when so configured, replaces
            // its vector in place.
            if(caseSensitive && names[i].equals(varName) || !caseSensitive && names[i].equalsIgnoreCase(varName))
            {
                vectors.setElementAt(value, i);
                return;
            }
        }

        // The name array doubles when full, growing from 2 to 4 on the third name; vectors grows
        // on its own.
        if(count == names.length)
        {
            String[] temp = new String[2 * count];
            for(int i = 0; i < count; i++)
                temp[i] = names[i];
            names = temp;
        }

       names[count] = varName;
       vectors.addElement(value);
       count++;
    }
}
