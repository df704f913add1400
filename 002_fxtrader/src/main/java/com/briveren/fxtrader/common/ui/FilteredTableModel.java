/*
 * Extends DefaultTableModel with an index array that maps each displayed row to a data row, so a
 * TableSorter can reorder or filter rows without moving data. With mapRows set, getValueAt and
 * setValueAt go through visibleRows, while getValueAtView and setDataValueAt address data rows
 * directly. The index is rebuilt as an identity mapping by setRowCount when missing, and by
 * ensureRowIndex when its length no longer matches; getRowIndexes resets it too. sortRows and
 * filterRows delegate to one lazily created TableSorter and then fire a full data change.
 */
package com.briveren.fxtrader.common.ui;

import javax.swing.table.DefaultTableModel;

public class FilteredTableModel extends DefaultTableModel {
    // maps displayed row positions to rows of the underlying data
    int[] visibleRows=null;

    TableSorter sorter;

    /**
     * When false, row numbers are data rows and visibleRows is ignored.
     */
    private boolean mapRows=true;

    public void setMapRows(boolean mapRows) {
        this.mapRows=mapRows;
    }

    /**
     * Builds the index only when none exists, so a later size change leaves a stale index until
     * ensureRowIndex or getRowIndexes runs.
     */
    public void setRowCount(int rowCount) {
        super.setRowCount(rowCount);
        if(mapRows&&visibleRows==null)
            buildRowIndex();
    }

    /**
     * Returns null instead of throwing when the row is outside the index or maps outside the data;
     * rows added after the index was built read as null until it is rebuilt.
     */
    public Object getValueAt(int row,int col) {
        if(!mapRows) {
            if(row>=0&&row<getRowCount())
                return super.getValueAt(row,col);
            else
                return null;
        }
        else {
            int rowIndex=row;
            if(visibleRows==null||(visibleRows!=null&&visibleRows.length<=row))
                return null;
            rowIndex=visibleRows[row];
            if(rowIndex>=0&&rowIndex<getRowCount())
                return super.getValueAt(rowIndex,col);
            else
                return null;
        }
    }

    /**
     * In mapped mode, out-of-range writes are dropped silently.
     */
    public void setValueAt(Object value,int row,int col) {
        if(!mapRows) {
            super.setValueAt(value,row,col);
        }
        else {
            int rowIndex=row;
            if(visibleRows==null||(visibleRows!=null&&visibleRows.length<=row))
                return;
            rowIndex=visibleRows[row];
            if(rowIndex>=0&&rowIndex<getRowCount())
                super.setValueAt(value,rowIndex,col);
        }
    }

    public Object getValueAtView(int row,int col) {
        if(row>=0&&row<getRowCount())
            return super.getValueAt(row,col);
        else
            return null;
    }

    public void setDataValueAt(Object value,int row,int col) {
        if(row>=0&&row<getRowCount())
            super.setValueAt(value,row,col);
    }

    public void sortRows(int colIndex,boolean ascent,int valueType) {
        TableSorter sorter=this.sorter;
        applySortOrFilter(colIndex,ascent,valueType,1);
    }

    public void filterRows(int colIndex,boolean equal,int valueType) {
        TableSorter sorter=this.sorter;
        applySortOrFilter(colIndex,equal,-1,0);
    }

    /**
     * sortRows passes mode 1 and filterRows mode 0; the sorter is created once and reused.
     */
    public void applySortOrFilter(int colIndex,boolean equal,int valueType,int mode) {
        if(sorter==null) {
            sorter=new TableSorter(this);
        }
        sorter.sort(colIndex,equal,valueType,mode);
        fireTableDataChanged();
    }

    public void ensureRowIndex() {
        if(visibleRows==null||
                (visibleRows!=null&&visibleRows.length!=getRowCount()))
            buildRowIndex();
    }

    /**
     * Always ends with an identity mapping, discarding any order, and returns the model's own
     * array, so writes to it change which data row each view row shows.
     */
    public int[] getRowIndexes() {
        int rowCount=getRowCount();
        if(visibleRows==null||
                (visibleRows!=null&&visibleRows.length!=rowCount)) {
            buildRowIndex();
        }
        else {
            for(int i=0;i<rowCount;i++) {
                visibleRows[i]=i;
            }
        }
        return visibleRows;
    }

    public void buildRowIndex() {
        int rowCount=getRowCount();
        visibleRows=null;
        visibleRows=new int[rowCount];
        for(int i=0;i<rowCount;i++) {
            visibleRows[i]=i;
        }
    }
}
