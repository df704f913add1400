/*
 * Renders the popup price list table, colouring bid and ask cells by a per-row change direction
 * taken from the owner's cellSizes; column c reads index c-1 of the row's int array. Cells are
 * striped by row with owner-supplied colours, selected rows get an etched border, and the contract
 * column shows formatted text.
 */
package com.briveren.fxtrader.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import com.briveren.fxtrader.model.Formatter;

class QuoteTable extends JTable {

    final PopupPriceListDialog owner;

    QuoteTable(PopupPriceListDialog owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = null;
        // 1 = down, 2 = up, 3 = flat
        int changeDirection = 0;
        // Change data is used only when the row index lies inside cellSizes; rows beyond it are
        // drawn as plain striped cells.
        boolean hasCellData = (owner.cellSizes != null && owner.cellSizes.size() > 0 && row < owner.cellSizes.size());
        if (hasCellData && (column == owner.bidColumn || column == owner.askColumn)) {
            changeDirection = ((int[]) owner.cellSizes.elementAt(row))[column - 1];
        }
        boolean isPriceColumn = (column == owner.bidColumn || column == owner.askColumn);
        // Direction 1 picks the owner's askRenderer, 2 its bidRenderer and 3 its neutralRenderer;
        // any other value keeps the supplied renderer.
        boolean useChangeRenderer = isPriceColumn && hasCellData
            && (changeDirection == 1 || changeDirection == 2
                || changeDirection == 3);
        if (useChangeRenderer) {
            if (changeDirection == 1) {
                comp = super.prepareRenderer(owner.askRenderer, row, column);
            } else if (changeDirection == 2) {
                comp = super.prepareRenderer(owner.bidRenderer, row, column);
            } else if (changeDirection == 3) {
                comp = super.prepareRenderer(owner.neutralRenderer, row, column);
            }
        } else {
            comp = super.prepareRenderer(renderer, row, column);
        }

        // The chosen renderer must return a JLabel, since border, icon and alignment are set on
        // it.
        JLabel jl = (JLabel) comp;
        // Even rows use backgroundColor with bidHighlight text; odd rows use altBackgroundColor
        // with askHighlight text.
        if (row % 2 == 0) {
            comp.setBackground(owner.backgroundColor);
            comp.setForeground(owner.bidHighlight);
        } else {
            comp.setBackground(owner.altBackgroundColor);
            comp.setForeground(owner.askHighlight);
        }

        if (!(comp instanceof GradientLabel)) {
            // Unlike PriceTable, this marks selection by border whatever the selection mode.
            if (owner.table.isRowSelected(row)) {
                jl.setBorder(owner.etchedBorder);
            } else {
                jl.setBorder(owner.emptyBorder);
            }
        }

        // Direction 1 gives askColor with downIcon2, 2 gives bidColor with upIcon2, and 3 gives
        // neutralColor with no icon; GradientLabel cells keep their background. Other directions
        // clear the icon, because renderer components are reused between cells.
        if (hasCellData && (column == owner.bidColumn || column == owner.askColumn)) {
            if (changeDirection == 1) {
                if (column == owner.bidColumn || column == owner.askColumn) {
                    if (!(comp instanceof GradientLabel)) {
                        comp.setBackground(owner.askColor);
                    }
                    jl.setIcon(owner.downIcon2);
                } else {
                    comp.setForeground(owner.headerBackground);
                    jl.setIcon(owner.downIcon);
                }
            } else if (changeDirection == 2) {
                if (column == owner.bidColumn || column == owner.askColumn) {
                    if (!(comp instanceof GradientLabel)) {
                        comp.setBackground(owner.bidColor);
                    }
                    jl.setIcon(owner.upIcon2);
                } else {
                    comp.setForeground(owner.textColor);
                    jl.setIcon(owner.upIcon);
                }
            } else if (changeDirection == 3) {
                if (column == owner.bidColumn || column == owner.askColumn) {
                    if (!(comp instanceof GradientLabel)) {
                        comp.setBackground(owner.neutralColor);
                    }
                } else {
                    comp.setForeground(owner.highlightColor);
                }
                jl.setIcon(null);
            } else {
                if (row % 2 == 0) {
                    comp.setForeground(owner.bidHighlight);
                } else {
                    comp.setForeground(owner.askHighlight);
                }
                jl.setIcon(null);
            }
        } else {
            if (row % 2 == 0) {
                comp.setForeground(owner.bidHighlight);
            } else {
                comp.setForeground(owner.askHighlight);
            }
            jl.setIcon(null);
        }

        if (column == owner.contractColumn) {
            jl.setHorizontalAlignment(SwingConstants.LEFT);
            // Contract names pass through Formatter.format each time the cell is prepared.
            jl.setText(Formatter.format(jl.getText()));
        } else if (column == owner.bidColumn || column == owner.askColumn) {
            jl.setHorizontalAlignment(SwingConstants.RIGHT);
            // Price cells are right-aligned with a 10-pixel gap between icon and text; other
            // columns keep the renderer's alignment.
            jl.setIconTextGap(10);
        }

        return comp;
    }
}
