package com.briveren.fxtrader.common.ui;

/**
 * A sorter that sorts the row indexes of a table, comparing cells as numbers where they parse as such and as strings otherwise.
 */
public class TableSorter {
    /** Table to be sorted. */
	FilteredTableModel table;
    /** Alternating column to sort on if two entries in primary column compared equal. */
	private int secondaryColumn = -1;
    
	/**
	 * Cnstructor.
	 * @param table   the table model to be sorted 
	 */
	public TableSorter(FilteredTableModel table) {
		this.table = table;
	}
	
	/**
	 * Sorts the table.  The quicksort algorithm is implemented here and it also handles the case if the equality of two entries on a primary column is not satisfied on a secondary column.
	 * @param column  primary column to sort on
	 * @param direction  boolean true for ascending, false for descending
	 * @param secondaryColumn  alternating column to sort on if two entries in primary column compared equal
	 * @param reservations  zero to leave the last row out of the sort
	 */
	public void sort(int column, boolean direction, int secondaryColumn, int reservations){
		int maxIndex;
		
		this.secondaryColumn = secondaryColumn;
		
		if(reservations == 0)
		    maxIndex = table.getRowCount()-1;
		else
		    maxIndex = table.getRowCount();
		    
		quickSort(table.getRowIndexes(), 0, maxIndex-1, column, direction);
	}
	
	/**
	 * Compares two cells and returns.  It handles null cases and the case if the equality of two entries on a primary column is not satisfied on a secondary column.
	 * @param column  column to be compared on
	 * @param row1  first row index
	 * @param row2  second row index
	 * @return zero if equal, -1 for smaller, or 1 for bigger
	 */
	public int compareRows(int column, int row1, int row2){
		
		Object col1Data = table.getValueAt(row1, column);
		Object col2Data = table.getValueAt(row2, column);
		
		if(col1Data == null && col2Data == null) return 0;
		if(col1Data == null) return -1;
		if(col2Data == null) return 1;

		int num = compareValues((String)col1Data, (String)col2Data);
		
		if(num == 0 && secondaryColumn >= 0){
			// equal in primary column, check alternating col
			
			col1Data = table.getValueAt(row1, secondaryColumn);
			col2Data = table.getValueAt(row2, secondaryColumn);
			if(col1Data == null && col2Data == null) return 0;
			if(col1Data == null) return -1;
			if(col2Data == null) return 1;
			
			// compare in secondary column
			return compareValues((String)col1Data, (String)col2Data);
		}
		
		return num;
	}
	
	/**
	 * Compares two strings as numbers, or as plain strings if either cannot be parsed as a number.
	 * @param value1  First number string
	 * @param value2  Another number string to be compared
	 * @return zero if value1 equals value2, -1 if value1 is less than value2, or +1 if value1 is greater than value2
	 */
	public int compareValues(String value1, String value2){

	    try{
	    	
	        double num1 = Double.parseDouble(value1);
	        double num2 = Double.parseDouble(value2);

	        if (num1 < num2) return -1;
			else if (!(num1 > num2)) return 0;
			else return 1;

	    }
	    catch(NumberFormatException nfe){
	        // must be non-numeric
            int result = value1.compareTo(value2);
        	 
            return result;
	    }
	}
	
	/**
	 * Classic recursive quicksort algorithm.
	 * @param index index list to be sorted
	 * @param start  start position in index list to be sorted
	 * @param end  end position in index list to be sorted
	 * @param column  column to be sorted on
	 * @param direction  boolean true for ascending, false for descending
	 */
	public void quickSort(int[] index, int start, int end, int column, boolean direction){
		if(start < end){
			
			int left = start - 1;
			int right = end + 1;
			int pivot = (int) (Math.round(Math.random() * (end-start+1)) + start);
			if(pivot == end + 1){
				// boundary case, rounding went past the end
				pivot = start;
			}
			int number = 1;
			
			if(!direction) number = -1;
			
			while(left < right){
				
				// not in proper place, look for reversed
				do{					
					left++;							
				}
				while(left <= end && (compareRows(column, left, pivot)*number) < 0);

				do{
					right--;
				}
				while(right >= start && (compareRows(column, right, pivot) *number)> 0);

				if(left <= end){
					// swap the left and right index!
					int temp = index[left];
					index[left] = index[right];
					index[right] = temp;
					
					if(left == pivot){
						pivot = right;
					}
					
					else if(right == pivot){
						pivot = left;
					}
				}
			}
			if(left <= end){
				// swap the data at left and right
				int temp = index[left];
				index[left] = index[right];
				index[right] = temp;
			}
						
			quickSort(index, start, right, column, direction);
			quickSort(index, right + 1, end, column, direction);
			
		}
	}
	
	
}
