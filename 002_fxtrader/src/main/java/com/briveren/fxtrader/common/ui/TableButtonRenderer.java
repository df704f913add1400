/*
 * Renders table header cells as one reused gradient button that shows a per-column up or down
 * arrow and a pressed look. toggleState cycles a column's state and getState reads it back. When
 * painting, the renderer shows the up arrow for state 1 and the down arrow for any other stored
 * state.
 */
package com.briveren.fxtrader.common.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import com.briveren.fxtrader.common.util.Defaults;

public class TableButtonRenderer extends GradientButton implements TableCellRenderer {
	private static ArrowIcon upIcon = new ArrowIcon( 1, false, false );
	private static ArrowIcon downIcon = new ArrowIcon( 0, false, false );
	int selectedRow = -1 ;
	/**
	 * Maps a column index to its state, 1 or 2. toggleState clears the map before storing, so it
	 * never holds more than one column at a time.
	 */
	Hashtable states = new Hashtable();

	public TableButtonRenderer() {
		super( Defaults.HEADER_START, Defaults.HEADER_END, "", -1, 0.0, false, Defaults.HEADER_STYLE );
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition( SwingConstants.RIGHT );
		setVerticalAlignment( SwingConstants.CENTER );
	}

	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		JButton button = this ;
		Object stateObject = states.get( new Integer( column ));
		String label = ( value == null ? "" : value.toString());
		// The icon is cleared on every call because the same button paints every cell, and without
		// this a previous column's arrow would carry over.
		button.setIcon( null );
		if ( stateObject != null ) {
			if ( ((Integer) stateObject).intValue() == 1 )
				button.setIcon( upIcon );
			else
				setIcon( downIcon );
		}

		button.setText( label );
		// Pressed and armed are set together, so the button paints as pushed only for the column
		// equal to the value given to setSelectedRow.
		boolean pressed = ( column == selectedRow );
		button.getModel().setPressed(pressed);
		button.getModel().setArmed(pressed);
		return button;
	}

	public void setSelectedRow( int value ) { selectedRow = value ; }

	public void toggleState( int column ) {
		if ( column < 0 )
			return ;

		Object stateObject = null ;
		Object stateObj = states.get( new Integer( column ));
		// Example: column 2 with no entry becomes 1, toggling it again gives 2, then 1 again.
		// Toggling column 3 discards column 2's state.
		if ( stateObj == null )
			stateObject = new Integer( 1 );
		else {
			if ( ((Integer) stateObj).intValue() == 1 )
				stateObject = new Integer( 2 );
			else
				stateObject = new Integer( 1 );
		}
		states.clear();
		states.put( new Integer( column ), stateObject );
	}

	public int getState( int column ) {
		Object stateObj = states.get( new Integer( column ));
		if ( stateObj == null )
			return 0 ;
		else {
			if ( ((Integer) stateObj).intValue() == 1 )
				return 1 ;
			else
				return 2 ;
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
	}
}
