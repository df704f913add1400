package com.briveren.fxtrader.ui;

import javax.swing.table.DefaultTableModel;

public class SortedTableModel extends DefaultTableModel {
    int[] rowMap = null;
    SortCriteria sorter;
    private boolean filtering = true;

    public SortedTableModel() {
        super();
    }
    
    
    public void setFiltering(boolean set) {
        filtering = set;    
    }
    
    public void setRowCount(int nrows) {
        super.setRowCount(nrows);
        if (filtering && (rowMap == null)) {
            createRowMap();
        }        
    }
    public Object getValueAt(int rowNum, int colNum) {
        if (filtering) {
            if (rowMap == null || (rowMap.length <= rowNum)) {
                return null;
            }
            int mapIdx = rowMap[rowNum];
            if (mapIdx < 0 || mapIdx >= getRowCount()) {
                return null;
            }
            return super.getValueAt(mapIdx, colNum);
        } else {
            if (rowNum < 0 || rowNum >= getRowCount()) {
                return null;
            }
            return super.getValueAt(rowNum, colNum);
        }
    }

    /**
     * Set value in the row that contains sort-ranked data
    */
    public void setValueAt(Object value, int row, int column) {
        if (filtering) {
            if (rowMap == null || (rowMap.length <= row)) {
                return;  
            }            
            if (rowMap[row] < 0 || rowMap[row] >= getRowCount()) {
                return;
            }
            super.setValueAt(value, rowMap[row], column);
        }
        else {
            super.setValueAt(value, row, column);
        }
    }

    /** 
     *  Return the value of a row in original order (that is, not sorted in Ascending/Descending order)
     
     Warning: to be used only when a strict row mapping must be insured. For getting table UI data,
     call getValueAt() (not getRawValue) instead!
     */
    public Object getRawValue(int row, int column) {
        if (row < 0 || row >= getRowCount()) {
            return null;
        }
        return super.getValueAt(row, column);    
    }
    
    /** 
     *  Set the value of a row in original table order (that is, not sorted in Ascending/Descending order)
     
     Warning: to be used only when a strict row mapping must be insured. For setting table UI data,
     call setValueAt() (not setRawValue) instead!
     */
    public void setRawValue(Object value, int row, int column) {
        if (row < 0 || row >= getRowCount()) {
            return;
        }
        super.setValueAt(value, row, column);        
    }

    /**
     * Sort by column instead of row
     */
    public void sortByColumn(int sortColumn, boolean ascending, int type) {
        applySort(sortColumn, ascending, type, 1);
    }

    /**
     * Sorts the data by rows instead of columns
     
     @param sortRowNum the row number in the table that we should sort data by
     @param ascending if true, sort the data in ascending order, otherwise sort in descending order
     @param type unused; rows are always sorted with type -1
     */
    public void sortByRow(int sortRowNum, boolean ascending, int type) {
        applySort(sortRowNum, ascending, -1, 0);
    }


    /**
     *  Apply a sort to the row or column to the data in the model.
     
     * @param mappedIndex
     *		int representing the row or column to sort on
     * @param ascending
     *		a boolean indicating the data is sorted in ascending order
     *
     * @param type how the values are compared
    	
     * @param rowOrCol data is sorted by rows or by columns
     */
    public void applySort(int mappedIndex, boolean ascending, int type, int rowOrCol) {
        if (sorter == null) {
            sorter = new SortCriteria(this);
        }
        sorter.sort(mappedIndex, ascending, type, rowOrCol);
        fireTableDataChanged();
    }

    /**
     * Ensure that a row map is available and up-to-date before interacting with it
     */
    public void ensureRowMap() {
        if (rowMap == null || (rowMap != null && rowMap.length != getRowCount())) {
            createRowMap();
        }    
    }
    
    public int[] resetRowMap() {
        int rowCount = getRowCount();
        
        if (rowMap == null || (rowMap.length != rowCount)) {
            createRowMap();    
        }
        else {
            //The row mapping array is already available. Reset it to the original order
            for (int i=0; i < rowCount; i++) {
                rowMap[i] = i;
            }
        }
        return rowMap;    
    }
    
    /*
     * Set up the map which keeps track of sorting order. rowMap[i] returns the row number
     * (before sorting) of the ith row.
     */
    public void createRowMap() {
        int rowCount = getRowCount();
        
        rowMap = null;
        rowMap = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rowMap[i] = i;
        }
    }
}
