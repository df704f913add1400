/*
 * Renders the order grid read-only, reformatting and recoloring each cell from the ColumnDef that
 * the owning frame keeps for its model column. prepareRenderer takes the cell component from the
 * given renderer, or from the default JLabel renderer for the summary row when alternate detail is
 * on. For columns with a colorMode above zero it then applies row stripes, borders, number
 * formatting, code-to-label substitution and colors. Cell values and the optional color columns
 * are read from the owner's tableModel while holding its lock, and the color-column colors are
 * applied last so they win over stripe and value colors.
 */
package com.briveren.fxtrader.ui;

import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Theme;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class OrderTable extends JTable {
	OrderTable(TradeTableFrame parent,TableModel dm) {
		super(dm);
		owner = parent;
	}
	public boolean isCellEditable(int row,int col) {
		return false;
	}
	//summary row is the first row when autosized, else the last row
	public boolean isSummaryRow(int row) {
		// With autoSize the summary row sits at the top (row 0); otherwise it is the last row, so
		// with 5 rows it is row 4.
		if (owner.autoSize)
			return row==0;
		return row==getRowCount()-1;
	}
	public Component prepareRenderer(TableCellRenderer renderer,int row,int column) {
		Component ret=null;
		// owner.rows is indexed by model column, so a reordered view column still finds its own
		// ColumnDef.
		int modelCol=owner.table.convertColumnIndexToModel(column);
		int modelRow=0;
		boolean selected=owner.table.isRowSelected(row);
		// Out of range columns and null definitions skip all styling and fall through to the plain
		// renderer at the end.
		if (modelCol>=0&&modelCol<owner.rows.size()) {
			ColumnDef col=(ColumnDef)owner.rows.elementAt(modelCol);
			if (col!=null) {			
				boolean changed=false;			
				// changed records that the summary row used the default renderer, which later
				// decides whether it gets the top or bottom border.
				if (owner.useAlternateDetail&&isSummaryRow(row)) {
					ret=super.prepareRenderer(owner.table.getDefaultRenderer(JLabel.class),row,column);
					changed=true;
				} else
					ret=super.prepareRenderer(renderer,row,column);
				// Columns with a colorMode of zero or less keep the renderer's component
				// untouched.
				if (col.colorMode>0&&ret!=null) {
					JLabel comp=(JLabel)ret;
					String s="";
					char c=0;
					double newV=0;
					Color fg=null,bg=null;
					// Locking tableModel reads the value and its color cells from the same state;
					// a value read that throws becomes an empty string.
					synchronized(owner.tableModel) {						
						try {
							s=(String)owner.tableModel.getValueAt(row,modelCol);
						} catch (Exception e) {
							s="";
						}	
						if (owner.foregroundColumn>=0)//if color column
							fg=(Color)owner.tableModel.getValueAt(row,owner.foregroundColumn);	
						if (owner.backgroundColumn>=0)//if color column
							bg=(Color)owner.tableModel.getValueAt(row,owner.backgroundColumn);	
					}
					// Stripes apply unless the row is selected while selection colors are off,
					// which leaves the renderer's selection colors; row 0 counts as even.
					if (owner.useSelectionColors||!selected) { //set line colors
						if (row %2 ==0) {
							comp.setBackground(TableColors.evenRowBackground);
							comp.setForeground(TableColors.evenRowForeground); 
						} else {
							comp.setBackground(TableColors.oddRowBackground);
							comp.setForeground(TableColors.oddRowForeground); 
						}				
					}
					// The summary row gets the border on the side facing the data: top when it is
					// first, bottom when it is last.
					if (changed&&owner.showGrid) {
						if (owner.autoSize&&owner.topBorder!=null) {
							comp.setBorder(owner.topBorder);
						}
						else if (!owner.autoSize&&owner.bottomBorder!=null) {
							comp.setBorder(owner.bottomBorder);
						}						
					}
					// With selection colors on, GradientLabel cells keep their own border,
					// selected cells get the etched border and the rest the padding border.
					if (owner.useSelectionColors) {						
						if (selected&&!(ret instanceof GradientLabel))
							comp.setBorder(owner.etchedBorder);
						else if (!(ret instanceof GradientLabel))
							comp.setBorder(owner.paddingBorder);
					} else
						comp.setBorder(owner.marginBorder);					
					// formatType chooses the text: 0 price, 1 any precision, 2 date and time, 3
					// integer; a negative formatType leaves the renderer's text.
					if (col.formatType >= 0) {
						newV=Formatter.parseDouble(s,0d);
						// A formatter that throws IllegalArgumentException skips setText, leaving
						// the renderer's text in place.
						try {
							String newS=null;
							// An empty or null value shows as blank instead of a formatted zero.
							if (s!=null&&s.length()>0) {
								if (col.formatType==1)
									newS=Formatter.formatAnyPrecision(newV);
								else if (col.formatType==2)
									newS=Formatter.formatDateTime(newV);
								else if (col.formatType==0)
									newS=Formatter.formatPrice(newV);
								else if (col.formatType==3)
									newS=Formatter.formatInteger(newV);
							} else
								newS="";
							comp.setText(newS);
						} catch (IllegalArgumentException e) {
							;//leave as string
						}
					}
					// The icon is cleared so a reused renderer component never carries one into
					// this cell.
					comp.setIcon(null);					
					// Foreground precedence: the color column, then the theme highlight for
					// LabelCellRenderer cells, then the selected color when selection colors are
					// off, then the stripe color.
					if (fg!=null)
						comp.setForeground(fg);//override colors if required
					else if (Theme.highlightForeground!=null&&ret instanceof LabelCellRenderer)
						ret.setForeground(Theme.highlightForeground); 
					else if (selected&&!owner.useSelectionColors) {
						comp.setForeground(TableColors.selectedForeground);
					} else if (row %2 ==0)
						comp.setForeground(TableColors.evenRowForeground); 
					else						
						comp.setForeground(TableColors.oddRowForeground); 
					// valueType swaps codes for display labels or colors by their leading
					// characters: B shows buyLabel in the positive color, S shows sellLabel in the
					// negative color.
					if (col.valueType==1) {//buy/sell
						if (s!=null) {
							if (s.startsWith("B")) {
								comp.setForeground(TableColors.positiveColor);
								comp.setText(owner.buyLabel.toString());
								// Storing the color in fg makes it survive the final override at
								// the end.
								fg=TableColors.positiveColor;//reapplied below
							} else if (s.startsWith("S")) {
								comp.setForeground(TableColors.negativeColor);
								comp.setText(owner.sellLabel.toString());
								fg=TableColors.negativeColor;//reapplied below
							}	
						}
					} else if (col.valueType==2) {//positive/negative
						// Zero counts as positive, so 0 shows in the positive color; a color
						// column, applied later, still overrides this.
						newV=Formatter.parseDouble(s,0d);
						if (newV>=0d) {
							comp.setForeground(TableColors.positiveColor);
						} else {
							comp.setForeground(TableColors.negativeColor);
						}
					} else if (col.valueType==3) {//order type
						// Any value not starting with L is shown with the stop label.
						if (s!=null) {
							if (s.startsWith("L"))
								comp.setText(owner.limitLabel.toString());
							else
								comp.setText(owner.stopLabel.toString());
						}
					} else if (col.valueType==4) {//day/GTC
						if (s!=null) {
							if (s.startsWith("GTC"))
								comp.setText(owner.gtcLabel.toString());
							else if (s.startsWith("Day"))
								comp.setText(owner.dayEndLabel.toString());	
							else
								comp.setText(s);
						}
					} else if (col.valueType==5) {//netting
						// L, F, M and N map to lifoLabel, fifoLabel, manualLabel and hedgeLabel;
						// any other value shows as it is.
						if (s!=null) {
							if (s.startsWith("L"))
								comp.setText(owner.lifoLabel.toString());
							else if (s.startsWith("F"))
								comp.setText(owner.fifoLabel.toString());
							else if (s.startsWith("M"))
								comp.setText(owner.manualLabel.toString());
							else if (s.startsWith("N"))
								comp.setText(owner.hedgeLabel.toString());
							else
								comp.setText(s);
						}
					} else if (col.valueType==6) {
						if (s!=null&&s.equals("New"))
							comp.setText(owner.newOrderLabel.toString());
						else
							comp.setText(s);
					} else if (col.valueType==8) {
						if (s!=null&&s.equals("NewLiq"))
							comp.setText(owner.newLiqLabel.toString());
						else
							comp.setText(s);
					} else if (col.valueType==7) {
						// The raw text is handed to Formatter.formatCacheDate for display.
						if (s!=null) 
							comp.setText(Formatter.formatCacheDate(s));
					}
					// Reapplying fg and bg last lets the color columns and the buy/sell colors
					// override everything set above.
					if (fg!=null)
						comp.setForeground(fg);//override colors if required
					if (bg!=null)
						comp.setBackground(bg);//override colors if required
					comp.setHorizontalAlignment(col.alignment);
				}
			}
		}
		// Reached when the column has no ColumnDef, so such cells use the plain renderer.
		if (ret==null) {
			ret=super.prepareRenderer(renderer,row,column);
		}
		return ret;
	}
	//variables
	final TradeTableFrame owner;
	
}
