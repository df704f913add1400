/*
 * Holds an ordered list of expressions and evaluates them as the arguments of a function. Each
 * item is evaluated in list order and its result gathered into a reused vector. The function
 * looked up by this series' name and item count is then applied to that vector.
 */
package com.briveren.fxtrader.common.ITA;

import java.util.Vector;

public class IndicatorSeries extends NamedItem {
	private ItemList items = new ItemList(1);
	private double[] values = new double[1];
	private Vector	 renderedItems = new Vector();

	public IndicatorSeries(String symbol, boolean DescendingOrder) {
		super(symbol, DescendingOrder);
	}

	// Appends the expression to the end of the list.
	public void addItem(Expression i) {
		insertItem(i, items.size());
	}

	// ! Insert the expression to the list right before # index.
	public void insertItem(Expression i, int index) {
		detach(i);
		int oldSize = items.capacity();
		items.insert(i, index);
		int newSize = items.capacity();
		// values is reallocated only when the list's capacity changes, and its old contents are
		// dropped then.
		if (oldSize != newSize) {
			values = new double[newSize];
		}
		i.series = this;
	}

	public int getItemCount() {
		return items.size();
	}

	public Expression getItem(int index) {
		return (Expression) items.get(index);
	}

	@Override
	public Vector evaluate(VariableStore bindings, EvalContext context) {
		int count = items.size();
		renderedItems.removeAllElements();
		for (int i = 0; i < count; i++) {
			renderedItems.addElement(getItem(i).evaluate(bindings, context));
		}
		
		return context.getFunction(name, count).apply(renderedItems, count);
	}	
}
