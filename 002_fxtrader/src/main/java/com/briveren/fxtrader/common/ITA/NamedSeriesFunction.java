/*
 * Evaluates to the vector the variable store holds under this item's name; the negated flag is
 * only passed on to NamedItem.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class NamedSeriesFunction extends NamedItem {

    public NamedSeriesFunction(String name, boolean negated) {
        super(name, negated);
    }

    @Override
    public Vector evaluate(VariableStore store, EvalContext ec) {
        return store.getVector(name);
    }

}
