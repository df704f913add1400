package com.briveren.fxtrader.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Handler for table header mouse clicks.
 */
class HeaderClickHandler extends MouseAdapter {
   /**
    * Constructs the new click handler.
    * @param parent the owning frame
    * @param tableHeader the table header
    * @param buttonRenderer the header renderer
    * @param table the frame that receives the sort settings
    */
   HeaderClickHandler(TradeTableFrame parent, JTableHeader tableHeader, SortButtonRenderer buttonRenderer,TradeTableFrame table){
       owner = parent;
      this.header = tableHeader;
      this.sorter = buttonRenderer;
      this.table = table; 
   }
   //sorts by the given view column, can be called programmatically
   public void sortColumn(int col) {
	   	//convert to model column
   		int modelCol=header.getTable().convertColumnIndexToModel(col);
       if (col >= 0 && header.getResizingColumn() == null)
       {
          sorter.setSelectedColumn(col);
          sorter.toggleSort(col);
          header.repaint();
          if(header.getTable().isEditing())
             header.getTable().getCellEditor().stopCellEditing();

          boolean descending = (2 == sorter.getSortState(col));
            	table.detailRow = modelCol;
            	table.detailMode=sorter.getSortState(col);
		            if (owner.useAlternateDetail)
		            	((SortedTableModel) header.getTable().getModel()).sortByRow(
		            			modelCol,descending,table.detailRow);
		            else
		            	((SortedTableModel) header.getTable().getModel()).sortByColumn(
		            			modelCol,descending,table.detailRow);
       }
   }
   public void mousePressed(MouseEvent e){
	   if(e.getButton() == MouseEvent.BUTTON1)
	   	sortColumn(header.columnAtPoint(e.getPoint()));
   }
   public void mouseReleased(MouseEvent e){
      if(e.getButton() == MouseEvent.BUTTON1){
          int col = header.columnAtPoint(e.getPoint());
          sorter.setSelectedColumn(-1);
          header.repaint();
       }
   }
   JTableHeader header;
   SortButtonRenderer sorter;
   TradeTableFrame table;
   final TradeTableFrame owner;
}
