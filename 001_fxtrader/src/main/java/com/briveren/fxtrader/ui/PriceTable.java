/*
 * Renders the live prices table so that each cell reflects its row's state held in the owner's
 * rowData, a per-row int array. Indexes 0 to 3 hold the states of columns 1 to 4, index 4 the row
 * trend, index 5 a marker that appends " *" to the name, and index 6 a marker that enlarges the
 * name font. prepareRenderer picks a renderer, then applies zebra colours, selection, borders,
 * state colours and icons, and finally the name text and alignment. Each step can override the
 * ones before it.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.UiConstants;
import com.briveren.fxtrader.common.ui.BaseInternalFrame;
import com.briveren.fxtrader.common.ui.GradientLabel;

class PriceTable extends JTable {

    final LivePricesPanel owner;

    PriceTable(LivePricesPanel owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // When false is returned, editing the cell through the UI is disabled.
        return false;
    }

    /**
     * Provide per-cell foreground and background colours.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = null;
        Color evenRowBackground = null;
        Color oddRowBackground = null;
        try {

            evenRowBackground = BaseInternalFrame.lightColor;
            oddRowBackground = BaseInternalFrame.paleBlueColor;
            // 1 = down, 2 = up, 3 = flat
            int cellState = 0;
            // Row data is used only when the row index lies inside rowData; otherwise the cell
            // falls back to plain zebra styling.
            boolean hasRowData = (owner.rowData != null && owner.rowData.size() > 0 && row < owner.rowData.size());
            if (hasRowData && column > 0 && column < 5) {
                // Column c reads index c-1, so for row 3, column 2 with rowData[3] = {0, 1, ...}
                // the state is 1.
                cellState = ((int[]) owner.rowData.elementAt(row))[column - 1];
            }

            // In single-select mode the selected row is marked by background colour; in
            // multi-select mode it is marked by a border further down.
            if (!owner.multiSelect && getSelectedRow() == row) {
                evenRowBackground = BaseInternalFrame.selectionColor;
                oddRowBackground = BaseInternalFrame.selectionColor;
            }

            // Bid and ask cells with state 1, 2 or 3 use the owner's down, up or flat renderer;
            // all other cells keep the renderer passed in.
            if ((column == owner.bidColumn || column == owner.askColumn)
                && hasRowData
                && (cellState == 1 || cellState == 2 || cellState == 3)) {
                if (cellState == 1) {
                    comp = super.prepareRenderer(owner.downRenderer, row, column);
                } else if (cellState == 2) {
                    comp = super.prepareRenderer(owner.upRenderer, row, column);
                } else if (cellState == 3) {
                    comp = super.prepareRenderer(owner.flatRenderer, row, column);
                }
            }
            if (comp == null) {
                comp = super.prepareRenderer(renderer, row, column);
            }
            // Every renderer used must return a JLabel, because alignment, icon and text are set
            // on it below.
            JLabel jl = (JLabel) comp;

            if (column == owner.nameColumn) {
                // Trend defaults to 1 when there is no row data, which leaves the colours alone.
                // Only 0 (flat) and -1 (down) recolour the name cell; other negative values do
                // nothing.
                int trend = 1;
                if (hasRowData) {
                    trend = ((int[]) owner.rowData.elementAt(row))[4];
                }
                if (trend > 0) {
                    // leave the row as it is
                } else if (trend == 0) {
                    evenRowBackground = UiConstants.flatColor;
                    oddRowBackground = UiConstants.flatColor;
                } else if (trend == -1) {
                    evenRowBackground = UiConstants.downColor;
                    oddRowBackground = UiConstants.downColor;
                }
            }

            // Colours are applied after the base renderer has run, so they replace whatever it
            // set.
            if (row % 2 == 0) {
                comp.setBackground(evenRowBackground);
                comp.setForeground(BaseInternalFrame.evenRowForeground);
            } else {
                comp.setBackground(oddRowBackground);
                comp.setForeground(BaseInternalFrame.oddRowForeground);
            }

            // GradientLabel cells keep their own border here, and they also keep their background
            // when state colours are applied below.
            if (!(comp instanceof GradientLabel)) {
                if (owner.multiSelect) {
                    if (getSelectedRow() == row) {
                        jl.setBorder(owner.selectedBorder);
                    } else {
                        jl.setBorder(owner.normalBorder);
                    }
                } else {
                    jl.setBorder(owner.normalBorder);
                }
            }

            // For state 1, a bid or ask column gets downColorTheme and downIcon2, while another
            // column in 1..4 gets negativeColor text and downIcon. Every branch sets or clears the
            // icon, because the renderer component is reused across cells.
            if (column > 0 && column < 5 && hasRowData) {

                if (cellState == 1) {
                    if (column == owner.bidColumn || column == owner.askColumn) {
                        if (!(comp instanceof GradientLabel)) {
                            comp.setBackground(BaseInternalFrame.downColorTheme);
                        }
                        jl.setIcon(owner.downIcon2);
                    } else {
                        comp.setForeground(BaseInternalFrame.negativeColor);
                        jl.setIcon(owner.downIcon);
                    }
                } else if (cellState == 2) {
                    if (column == owner.bidColumn || column == owner.askColumn) {
                        if (!(comp instanceof GradientLabel)) {
                            comp.setBackground(BaseInternalFrame.upColorTheme);
                        }
                        jl.setIcon(owner.upIcon2);
                    } else {
                        comp.setForeground(BaseInternalFrame.positiveColor);
                        jl.setIcon(owner.upIcon);
                    }
                } else if (cellState == 3) {
                    if (column == owner.bidColumn || column == owner.askColumn) {
                        if (!(comp instanceof GradientLabel)) {
                            comp.setBackground(BaseInternalFrame.neutralBackground);
                        }
                    } else {
                        comp.setForeground(BaseInternalFrame.neutralForeground);
                    }
                    jl.setIcon(null);
                } else {
                    if (row % 2 == 0) {
                        comp.setForeground(BaseInternalFrame.evenRowForeground);
                    } else {
                        comp.setForeground(BaseInternalFrame.oddRowForeground);
                    }
                    jl.setIcon(null);
                }
            } else {
                if (row % 2 == 0) {
                    comp.setForeground(BaseInternalFrame.evenRowForeground);
                } else {
                    comp.setForeground(BaseInternalFrame.oddRowForeground);
                }
                jl.setIcon(null);
            }

            if (column == owner.nameColumn) {
                jl.setHorizontalAlignment(SwingConstants.LEFT);
                if (hasRowData) {
                    // The formatted symbol is built from the cell's current text, and the markers
                    // are then appended to it.
                    String symbolText = NumberUtil.format(jl.getText());
                    int markerState = ((int[]) owner.rowData.elementAt(row))[5];
                    String indicatorText = " *";
                    if (markerState == 1 && indicatorText != null) {
                        symbolText += indicatorText;
                    }
                    Font currentFont = jl.getFont();
                    int latestMarker = ((int[]) owner.rowData.elementAt(row))[6];
                    // Latest rows get a font two points above baseFontSize, plus
                    // UiConstants.markerText when that is set.
                    if (latestMarker == 1) {
                        Font largeFont = currentFont.deriveFont(owner.baseFontSize + 2);
                        jl.setFont(largeFont);
                        if (UiConstants.markerText != null) {
                            symbolText += UiConstants.markerText;
                        }
                    } else if (currentFont.getStyle() != owner.baseFontSize) {
                        Font baseFont = currentFont.deriveFont(owner.baseFontSize);
                        jl.setFont(baseFont);
                    }
                    jl.setText(symbolText);
                }
            } else {
                // Non-name cells are right-aligned, with the text to the right of the icon and a
                // 10-pixel gap between them.
                jl.setHorizontalAlignment(SwingConstants.RIGHT);
                jl.setIconTextGap(10);
                jl.setHorizontalTextPosition(SwingConstants.RIGHT);
            }

        } catch (Exception err) {
            // Errors are printed to standard output and not rethrown; comp is returned in whatever
            // state it had reached.
            System.out.println("Price.prepareRenderer");
            System.out.println(err);
        }
        return comp;
    }
}
