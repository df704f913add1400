package com.briveren.fxtrader.common.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Mouse listener on a table header that sorts the table rows by the clicked column.
 */
class HeaderClickHandler extends MouseAdapter {
    JTableHeader header;
    TableButtonRenderer sortState;
    TradeTableFrame owner;
    final TradeTableFrame outer;

    HeaderClickHandler(TradeTableFrame outer, JTableHeader header, TableButtonRenderer sortState, TradeTableFrame owner) {
	super();
	this.outer     = outer;
	this.header    = header;
	this.sortState = sortState;
	this.owner     = owner;
    }

    /**
     * Action to take when the column header of a table is clicked.
     *
     * @param column the index of the column that was clicked.
     */
    public void onColumnSelected(int column) {
      // need to get the column index of the model, if the user has moved columns
      int modelIndex = header.getTable().convertColumnIndexToModel(column);

      // Column is valid
      if (column >= 0) {
        // and the table is not being resized by the user, so a sort has been requested
        if (header.getResizingColumn() == null) {
			sortState.setSelectedRow(column);
			// progress the state of the column
			sortState.toggleState(column);
			// redraw the header
			header.repaint();

			
			// if a cell edit was in progress, stop it
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}

			// and perform the sort, ascending if state is 2, descending in all
			// other cases
			boolean sortAsc = false;

			if (2 == sortState.getState(column)) {
				sortAsc = true;
			}

			// save off the selected column & state
			owner.selectedRow = modelIndex;
			owner.selectAction = sortState.getState(column);

			if (outer.groupedView) {
				((FilteredTableModel) header.getTable().getModel()).filterRows(modelIndex, sortAsc, owner.selectedRow);
			}
			else {
				((FilteredTableModel) header.getTable().getModel()).sortRows(modelIndex, sortAsc, owner.selectedRow);
			}
		}
	}
    }

    /**
     * Listener event, do the processing on a "mouse pressed" event.
     *
     * @param e the event to process.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            onColumnSelected(header.columnAtPoint(e.getPoint()));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        header.columnAtPoint(e.getPoint());
        sortState.setSelectedRow(-1);
        header.repaint();
      }
    }

}
