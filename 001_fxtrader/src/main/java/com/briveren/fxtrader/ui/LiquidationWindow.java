/*
 * Shows liquidation records in a table whose last row holds totals, and keeps them in two
 * insertion-ordered maps keyed by account and the buy and sell references and dates. The retrieve
 * button sends a query through the main frame. Each reply reaches onDataChanged, which merges
 * items into the map chosen by the reply type and redraws only when that type matches viewMode.
 * refreshTable copies the map picked by viewMode (3 for counterPartyRecords, anything else for
 * normalRecords) into the table model. requestPending and the retrieve button's enabled state link
 * each request to the first reply that follows it.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.LiquidationRecord;
import com.briveren.fxtrader.model.Messages;

public class LiquidationWindow extends TradeTableFrame implements ActionListener, MouseListener {
	private TradingFrameBase mainFrame;
	/**
	 * Records from replies whose rettype is not 3. Keys look like "A1_d1_B7_d2_S9", built as
	 * account_buyDate_buyRef_sellDate_sellRef.
	 */
	protected LinkedHashMap normalRecords = new LinkedHashMap();
	/**
	 * Records from replies with rettype 3. They are shown when viewMode is 3, which is the mode
	 * auto-update selects.
	 */
	protected LinkedHashMap counterPartyRecords = new LinkedHashMap();
	/**
	 * Set when a retrieve request is sent. It is cleared by the next reply or by resetState, and
	 * the retrieve button stays disabled while it is set.
	 */
	private boolean requestPending = false;
	private JLabel titleLabel = new JLabel("Liquidation");
	/**
	 * Width restored to column 1 when setAccountColumnVisible(true) is called. It is static, so
	 * all instances share it.
	 */
	private static int accountColumnWidth = 95;
	/**
	 * The shown code only assigns 1 or 3. It picks which map refreshTable displays and which reply
	 * type triggers a redraw.
	 */
	private int viewMode = 1;
	/**
	 * These three items are put into one ButtonGroup in applyContentFont, so selecting one
	 * deselects the others.
	 */
	private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All Account Type", true);
	private JCheckBoxMenuItem viewNormalItem = new JCheckBoxMenuItem("View Normal Client", false);
	private JCheckBoxMenuItem viewCounterPartyItem = new JCheckBoxMenuItem("View Counter Parties", false);
	
	/**
	 * The superclass gets fixed bounds of 300,150 and 560x250. The frame is built hidden, and the
	 * first row is selected at the end.
	 */
	public LiquidationWindow(JFrame parentFrame, String frameTitle, boolean resizen, boolean closable, boolean maximizable, boolean iconifyable, ImageIcon icon, boolean bshow) {
		super(300, 150, 560, 250, frameTitle, resizen, closable, maximizable, iconifyable, icon, true);
		
		mainFrame = (TradingFrameBase)parentFrame;
		// When bshow is false, the auto-update checkbox is never placed on the panel, and
		// setAutoUpdateMode cannot switch into view mode 3.
		initialized = bshow;
		
		// A width of 0 is the value setAccountColumnVisible uses to hide a column, so value date,
		// conversion rate, reg fee, interest and total float interest start out hidden.
		final int
		sellingdate_columnwidth = 85,
		valuedate_columnwidth = 0,
		refno_columnwidth = 80,
		contract_columnwidth = 70,
		amount_columnwidth = 90,
		lot_columnwith = 50,
		buyingdate_columnwidth = 85,
		timeordered_columnwidth = 150,
		convrate_columnwidth = 0,
		liqpl_columnwidth=90,
		regfee_columnwidth=0,
		interest_columnwidth=0,
		totalfloat_columnwidth = 0;				
		
		this.setTableName("Liquidation");
		
		// The order here fixes the column indices that refreshTable writes to: 0 Liq.Ref, 4 Lot,
		// 12 Commission, 13 Reg Fee, 15 LiqPL, 16 Interest, 19 Time. Reordering these entries
		// means changing those indices as well.
		Vector vtCols = new Vector(20);
		vtCols.add(new ColumnDef("Liq.Ref", refno_columnwidth, 0, 2, -1));
		vtCols.add(new ColumnDef("Acc", accountColumnWidth, 0, 2, -1));
		vtCols.add(new ColumnDef("Tran. Date", sellingdate_columnwidth, 0, 0, -1));
		vtCols.add(new ColumnDef("Contract", contract_columnwidth, 7, 0, -1));
		vtCols.add(new ColumnDef("Lot", lot_columnwith, 0, 4, -1));
		vtCols.add(new ColumnDef("Amount", amount_columnwidth, 0, 4, 2));
		vtCols.add(new ColumnDef("Sell Date", sellingdate_columnwidth, 0, 0, -1));
		vtCols.add(new ColumnDef("Sell Ref", refno_columnwidth, 0, 2, -1));
		vtCols.add(new ColumnDef("Sell Price", refno_columnwidth, 0, 4, -1));
		vtCols.add(new ColumnDef("Buy Date", buyingdate_columnwidth, 0, 0, -1));
		vtCols.add(new ColumnDef("Buy Ref", refno_columnwidth, 0, 2, -1));
		vtCols.add(new ColumnDef("Buy Price", refno_columnwidth, 0, 4, -1));
		vtCols.add(new ColumnDef("Commission", refno_columnwidth, 0, 4, 0));
		vtCols.add(new ColumnDef("Reg Fee", regfee_columnwidth, 0, 4, 0));
		vtCols.add(new ColumnDef("Conv Rate", convrate_columnwidth, 0, 4, -1));
		vtCols.add(new ColumnDef("LiqPL", liqpl_columnwidth, 2, 4, 0));
		vtCols.add(new ColumnDef("Interest", interest_columnwidth, 2, 4, 0));
		vtCols.add(new ColumnDef("TotalFloatInterest", totalfloat_columnwidth, 2, 4, 0));
		vtCols.add(new ColumnDef("Value Date", valuedate_columnwidth, 0, 0, -1));
		vtCols.add(new ColumnDef("Time", timeordered_columnwidth, 0, 0, -1));
		vtCols.add(new ColumnDef("fColor", 0, 0, 2, -1));
		
		this.setRows(vtCols, true);
		
		JPanel flowPanel1 = new JPanel();
		JPanel titlePanel = new JPanel();
		
		setButtonsVisible(true);
		// The checkbox is created and given this listener even when it is not added to the panel,
		// because setAutoUpdateMode and actionPerformed refer to it regardless.
		autoUpdateCheckBox = new JCheckBox("AutoUpdate");
		retrieveButton.setPreferredSize(new Dimension(100, 20));
		
		flowPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		flowPanel1.add(retrieveButton);
		if (initialized)
			flowPanel1.add(autoUpdateCheckBox);
		titlePanel.setMinimumSize(new Dimension(400, 20));
		titlePanel.setPreferredSize(new Dimension(400, 20));
		titlePanel.setLayout(new PanelLayout());
		titlePanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		titleLabel.setBounds(10, 0, 400, 20);
		titlePanel.add(titleLabel);
		toggleBar.add(flowPanel1, BorderLayout.CENTER);
		retrieveButton.addActionListener(this);
		autoUpdateCheckBox.addActionListener(this);
		useAlternateDetail = true;
		autoSizeFont();
		this.setVisible(false);
		// This must run after mainFrame is assigned, because it registers menu items with the main
		// frame.
		applyContentFont();
		selectRow(0, false);
	}
	
	/**
	 * Groups the view items and registers the print item with both the main frame and the popup
	 * menu. Detach and attach items and the mouse listeners are only added if trading hours are
	 * off when the window is built.
	 */
	private void applyContentFont() {
		ButtonGroup viewButtonGroup = new ButtonGroup();
		viewButtonGroup.add(viewAllItem);
		viewButtonGroup.add(viewNormalItem);
		viewButtonGroup.add(viewCounterPartyItem);
		mainFrame.addMenuItem(printItem, "Print");
		popupMenu.add(printItem);
		popupMenu.addSeparator();
		printItem.addActionListener(this);
		if (!mainFrame.isTradingHours()) {
			mainFrame.addMenuItem(detachItem, "Detach");
			mainFrame.addMenuItem(attachItem, "Attach");
			popupMenu.add(detachItem);
			popupMenu.add(attachItem);
			table.addMouseListener(this);
			scrollPane.addMouseListener(this);
		}
	}
	

	public void setAccountColumnVisible(boolean value) {
		if (value) {
			// Column 1 is "Acc". A width of 0 hides it without removing it from the model.
			this.setColumnWidth(1, accountColumnWidth);
		} else {
			this.setColumnWidth(1, 0);
		}
	}
	
	@Override
	public void setTitle(String value) {
		caption = value;
		countResizableColumns();
	}
	
	public void countResizableColumns() {
		super.setTitle(caption);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (mainFrame.connected) {
			// If the date range fails validation, the retrieve click matches none of the branches
			// below, so nothing is sent.
			if (ae.getSource() == this.retrieveButton && validateDateRange()) {
				// Clears the table rows but keeps both record maps. The button stays disabled
				// until a reply arrives.
				resetState(false);
				retrieveButton.setEnabled(false);
				requestPending = true;
				FieldCodec requestMessage = new FieldCodec(2, 32);
				requestMessage.addField("type", "2");
				// "0" is sent when the today box is checked, otherwise "1". An empty date
				// selection is sent as an empty string.
				requestMessage.addField("ga", this.todayCheckBox.isSelected() ? "0" : "1");
				requestMessage.addField("fd", (this.fromDateBox.getSelectedItem() == null) ? "" : this.fromDateBox.getSelectedItem().toString());
				requestMessage.addField("td", (this.toDateBox.getSelectedItem() == null) ? "" : this.toDateBox.getSelectedItem().toString());
				requestMessage.addField("contract", "");
				// Account type "2" queries only this user's own display name. Any other type sends
				// "-1" as the account.
				if (this.mainFrame.getAccountType().equals("2")) {
					requestMessage.addField("ac", this.mainFrame.displayName);
				} else {
					requestMessage.addField("ac", "-1");
				}
				requestMessage.addField("role", this.mainFrame.shortName);
				requestMessage.addField("gc", "");
				this.mainFrame.sendMessage(requestMessage.serialize());
			} else if (ae.getSource() == printItem) {
				printTable();
			} else if (ae.getSource() == autoUpdateCheckBox) {
				// Rows are dropped first, then rebuilt from the map for the new mode. Turning
				// auto-update on shows counterPartyRecords (mode 3), and turning it off shows
				// normalRecords (mode 1).
				tableModel.setRowCount(0);
				if (autoUpdateCheckBox.isSelected()) {
					retrieveButton.setEnabled(false);
					setCriteriaVisible(false);
					viewMode = 3;
					refreshTable(3);
				} else {
					retrieveButton.setEnabled(true);
					viewMode = 1;
					refreshTable(1);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this,  Messages.getMessage("310"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		super.actionPerformed(ae);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		// The popup opens only for a single right-click, and only while trading hours are off at
		// the moment of the click.
		if (!mainFrame.isTradingHours()) {
			if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
				popupMenu.show(table, e.getX(), e.getY());
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		super.stateChanged(ce);
	}
	
	public void setButtonsVisible(boolean bv) {
		retrieveButton.setVisible(bv);
		refreshButton.setVisible(bv);
		// The same flag is passed twice, so both parts of the date panel follow the buttons'
		// visibility.
		super.setDatePanelVisible(bv, bv);
	}
	
	public void onRequestSent(FieldCodec requestMessage) {
		
	}
	
	@Override
	public void onDataChanged(FieldCodec dataMessage) {
		String retType = dataMessage.getField("rettype");
		String status = dataMessage.getField("status");
		LinkedHashMap recordList = null;
		int iRetType = Formatter.parseInt(retType, 1);
		recordList = (iRetType == 3) ? counterPartyRecords : normalRecords;
		
		// Status "4" empties the target map before the items are applied, so the reply replaces
		// that map's contents instead of adding to them.
		if (status != null && status.equals("4")) recordList.clear();
		int recordCount = Formatter.parseInt(dataMessage.getField("noitem"), 0);
		// Items are numbered 1 to noitem and read with that number as a field suffix, from the
		// last item to the first. A count of 0 leaves the map unchanged.
		for (int zz = recordCount; zz >= 1; zz--) {
			String key;
			StringBuffer sbVal = new StringBuffer();
			sbVal.append(dataMessage.getField("ac" + zz)).append("_").append(dataMessage.getField("bed" + zz));
			sbVal.append("_").append(dataMessage.getField("bno" + zz)).append("_").append(dataMessage.getField("sed" + zz));
			sbVal.append("_").append(dataMessage.getField("sno" + zz));
			key = sbVal.toString();
			// An "_is" flag of 1, 2 or missing adds or updates the item, and 3 removes it. Any
			// other value is ignored.
			String isNewRec = dataMessage.getField("_is" + zz);
			// a missing flag is treated like an add or update
			if (isNewRec == null || isNewRec.equals("2") || isNewRec.equals("1")) {
				LiquidationRecord record = (LiquidationRecord)recordList.get(key);
				String iconFile = dataMessage.getField("ic" + zz);
				int defAType = Formatter.parseInt(dataMessage.getField("at" + zz), -1);
				String currCode = dataMessage.getField("st" + zz);
				// The price fields use this decimal count, with 4 when "dp" is absent.
				int decimal = Formatter.parseInt(dataMessage.getField("dp" + zz), 4);
				// An unknown key builds a full record from every field. A known key is patched
				// only where the reply carries a field, so partial updates keep earlier values.
				if (record == null) {
					record = new LiquidationRecord(
						dataMessage.getField("gc" + zz),
						dataMessage.getField("ac" + zz),
						iconFile,
						dataMessage.getField("ed" + zz),
						dataMessage.getField("ono" + zz),
						Formatter.formatDecimal(dataMessage.getField("qty" + zz), 0, 0),
						dataMessage.getField("sed" + zz),
						dataMessage.getField("sno" + zz),
						Formatter.formatDecimal(dataMessage.getField("sep" + zz), decimal, decimal),
						dataMessage.getField("sclient" + zz),
						dataMessage.getField("sdealer" + zz),
						dataMessage.getField("bed" + zz),
						dataMessage.getField("bno" + zz),
						Formatter.formatDecimal(dataMessage.getField("bep" + zz), decimal, decimal),
						dataMessage.getField("bclient" + zz),
						dataMessage.getField("bdealer" + zz),
						dataMessage.getField("wil" + zz),
						dataMessage.getField("com" + zz),
						dataMessage.getField("pl" + zz),
						dataMessage.getField("in" + zz),
						dataMessage.getField("vd" + zz),
						dataMessage.getField("dp" + zz),
						dataMessage.getField("cs" + zz),
						dataMessage.getField("crate" + zz),
						currCode,
						dataMessage.getField("trf" + zz),
						dataMessage.getField("tfi" + zz)
					);
				} else {
					if (dataMessage.getField("gc" + zz) != null) record.groupCode = dataMessage.getField("gc" + zz);
					if (dataMessage.getField("ac" + zz) != null) record.accountCode = dataMessage.getField("ac" + zz);
					// The "ic" field fills contract and the "st" field fills time, matching what
					// the new-record path passes for these values.
					if (iconFile != null) record.contract = iconFile;
					if (dataMessage.getField("ed" + zz) != null) record.transactionDate = dataMessage.getField("ed" + zz);
					if (dataMessage.getField("ono" + zz) != null) record.liquidationRef = dataMessage.getField("ono" + zz);
					if (dataMessage.getField("qty" + zz) != null) record.quantity = Formatter.formatDecimal(dataMessage.getField("qty" + zz), 0, 0);
					if (dataMessage.getField("sed" + zz) != null) record.sellDate = dataMessage.getField("sed" + zz);
					if (dataMessage.getField("sno" + zz) != null) record.sellRef = dataMessage.getField("sno" + zz);
					if (dataMessage.getField("sep" + zz) != null) record.sellPrice = Formatter.formatDecimal(dataMessage.getField("sep" + zz), decimal, decimal);
					if (dataMessage.getField("sclient" + zz) != null) record.sellClient = dataMessage.getField("sclient" + zz);
					if (dataMessage.getField("sdealer" + zz) != null) record.sellDealer = dataMessage.getField("sdealer" + zz);
					if (dataMessage.getField("bed" + zz) != null) record.buyDate = dataMessage.getField("bed" + zz);
					if (dataMessage.getField("bno" + zz) != null) record.buyRef = dataMessage.getField("bno" + zz);
					if (dataMessage.getField("bep" + zz) != null) record.buyPrice = Formatter.formatDecimal(dataMessage.getField("bep" + zz), decimal, decimal);
					if (dataMessage.getField("bclient" + zz) != null) record.buyClient = dataMessage.getField("bclient" + zz);
					if (dataMessage.getField("bdealer" + zz) != null) record.buyDealer = dataMessage.getField("bdealer" + zz);
					if (dataMessage.getField("wil" + zz) != null) record.wil = dataMessage.getField("wil" + zz);
					// On update, commission, P/L, interest and contract size are reformatted with
					// exactly two decimals.
					if (dataMessage.getField("com" + zz) != null) record.commission = Formatter.formatDecimal(dataMessage.getField("com" + zz), 2, 2);
					if (dataMessage.getField("pl" + zz) != null) record.profitLoss = Formatter.formatDecimal(dataMessage.getField("pl" + zz), 2, 2);
					if (dataMessage.getField("in" + zz) != null) record.interest = Formatter.formatDecimal(dataMessage.getField("in" + zz), 2, 2);
					if (dataMessage.getField("vd" + zz) != null) record.valueDate = dataMessage.getField("vd" + zz);
					if (dataMessage.getField("cs" + zz) != null) record.contractSize = Formatter.formatDecimal(dataMessage.getField("cs" + zz), 2, 2);
					if (dataMessage.getField("crate" + zz) != null) record.convRate = dataMessage.getField("crate" + zz);
					if (currCode != null) record.time = currCode;
					if (dataMessage.getField("trf" + zz) != null) record.regFee = dataMessage.getField("trf" + zz);
					if (dataMessage.getField("tfi" + zz) != null) record.totalFloatInterest = dataMessage.getField("tfi" + zz);
				}
				// accountType is overwritten on every add or update and becomes -1 when "at" is
				// absent. refreshTable uses lot formatting only when it equals 1.
				record.accountType = defAType;
				// Re-putting an existing key in a LinkedHashMap keeps its original position, so
				// updated records keep their row order.
				recordList.put(key, record);
			} else if (isNewRec.equals("3")) {
				recordList.remove(key);
			}
		}
		// For example, a rettype 3 reply while viewMode is 1 updates counterPartyRecords silently,
		// without redrawing.
		if (iRetType == viewMode) {
			refreshTable(viewMode);
		}
		// Only the first reply after a retrieve re-enables the button. Later replies leave it as
		// it is.
		if (requestPending) {
			requestPending = false;
			retrieveButton.setEnabled(true);
		}
		super.onDataChanged(dataMessage);
	}
	
	
	/**
	 * Drops every record of the account named in "ac" from both maps. Matching keys are collected
	 * first and removed after the loop, because removing during iteration would break the
	 * iterator. When "ac" is absent, nothing is removed but the table is still redrawn.
	 */
	public void removeRecordsForAccount(FieldCodec dataMessage) {
		String accountCode = dataMessage.getField("ac");
		if (accountCode != null) {
			Vector vtKeys = new Vector();
			synchronized (normalRecords) {
				Iterator iterator = normalRecords.keySet().iterator();
				String key = "";
				LiquidationRecord record = null;
				while (iterator.hasNext()) {
					key = (String)iterator.next();
					record = (LiquidationRecord)normalRecords.get(key);
					if (record.accountCode.equals(accountCode)) {
						vtKeys.add(key);
					}
				}
				for (int zz = 0; zz < vtKeys.size(); zz++) {
					normalRecords.remove((String)vtKeys.elementAt(zz));
				}
				// The same key vector is reused for the second map, so it has to be emptied here.
				vtKeys.clear();
			}
			synchronized (counterPartyRecords) {
				Iterator iterator = counterPartyRecords.keySet().iterator();
				String key = "";
				LiquidationRecord record = null;
				while (iterator.hasNext()) {
					key = (String)iterator.next();
					record = (LiquidationRecord)counterPartyRecords.get(key);
					if (record.accountCode.equals(accountCode)) {
						vtKeys.add(key);
					}
				}
				for (int zz = 0; zz < vtKeys.size(); zz++) {
					counterPartyRecords.remove((String)vtKeys.elementAt(zz));
				}
				vtKeys.clear();
				vtKeys = null;
			}
		}
		refreshTable(viewMode);
		accountCode = null;
	}

	/**
	 * Snapshots the chosen map's values, resizes the model to the record count plus one totals
	 * row, fills each row, and writes the sums into the last row. The parameter hides the field of
	 * the same name.
	 */
	public void refreshTable(int viewMode) {
		LiquidationRecord liquidationRecord = null;
		Vector vtExistingRecords = new Vector();
		LinkedHashMap records = null;
			
		if (viewMode == 3) {
			records = counterPartyRecords;
		} else {
			records = normalRecords;
		}
		Iterator iterator = records.values().iterator();
		while (iterator.hasNext()) {
			liquidationRecord = (LiquidationRecord)iterator.next();

			if (liquidationRecord != null)
				vtExistingRecords.add(liquidationRecord);
		}
		records = null;
		try {
			synchronized(tableModel) {
				int rowCountDiff = tableModel.getRowCount();
				// one extra row at the end holds the totals
				int existingRecordCount = vtExistingRecords.size() + 1;
				// Example: 3 existing rows and 5 records need 6 rows, so 3 rows are added. With 8
				// rows instead, 2 rows are removed from the top, which is harmless because every
				// row is rewritten below.
				int rowCount = existingRecordCount - rowCountDiff;
				if (rowCount > 0) {
					String[] emptyColumns = new String[tableModel.getColumnCount()];
					for (int zz = 0; zz < rowCount; zz++) {
						tableModel.addRow(emptyColumns);
					}
				} else if (rowCount < 0) {
					rowCount = Math.abs(rowCount);
					for (int zz = 0; zz < rowCount; zz++) {
						tableModel.removeRow(0);
					}
				}
				tableModel.prepareRows();
				double dTotalQty = 0;
				double dTotalCommission = 0;
				double dProfitLoss = 0;
				double dTotalInterest = 0;
				double dForwardPoint = 0;
				double dConvRate = 0;
				double d3 = 0;
				double dQuantity = 0;
				for (int zz = 0; zz < vtExistingRecords.size(); zz++) {
					liquidationRecord = (LiquidationRecord)vtExistingRecords.elementAt(zz);
					if (liquidationRecord == null) continue;
					dQuantity = Formatter.parseDouble(liquidationRecord.quantity, 0.0);
					// Lot equals quantity divided by contract size. For a quantity of 100000 and a
					// size of 100000, that gives 1. A size of 0 is replaced by 1 to avoid dividing
					// by zero.
					dConvRate = Formatter.parseDouble(liquidationRecord.contractSize, 1.0);
					if (dConvRate == 0) {
						dConvRate = 1;
					}
					d3 = dQuantity / dConvRate;
					
					tableModel.setValueAt(liquidationRecord.liquidationRef, zz, 0);
					tableModel.setValueAt(liquidationRecord.accountCode, zz, 1);
					tableModel.setValueAt(liquidationRecord.transactionDate, zz, 2);
					tableModel.setValueAt(liquidationRecord.contract, zz, 3);
					// Account type 1 shows the lot value in lot format, and every other type uses
					// amount format.
					tableModel.setValueAt((liquidationRecord.accountType == 1) ? Formatter.formatLotAmount(d3) : Formatter.formatAmount(d3), zz, 4);
					tableModel.setValueAt(liquidationRecord.quantity, zz, 5); // ordered amount
					// sell
					tableModel.setValueAt(liquidationRecord.sellDate, zz, 6);
					tableModel.setValueAt(liquidationRecord.sellRef, zz, 7); // sell ref no
					tableModel.setValueAt(liquidationRecord.sellPrice, zz, 8);
					tableModel.setValueAt(liquidationRecord.buyDate, zz, 9);
					tableModel.setValueAt(liquidationRecord.buyRef, zz, 10);
					tableModel.setValueAt(liquidationRecord.buyPrice, zz, 11);
					tableModel.setValueAt(liquidationRecord.commission, zz, 12); //commission
					tableModel.setValueAt(liquidationRecord.regFee, zz, 13);
					tableModel.setValueAt(liquidationRecord.convRate, zz, 14);
					tableModel.setValueAt(liquidationRecord.profitLoss, zz, 15);//PL
					tableModel.setValueAt(liquidationRecord.interest, zz, 16);//Interest
					tableModel.setValueAt(liquidationRecord.valueDate, zz, 18);
					tableModel.setValueAt(liquidationRecord.time, zz, 19);
					
					dTotalQty += d3;
					dTotalCommission += Formatter.parseDouble(liquidationRecord.commission, 0d);
					dProfitLoss += Formatter.parseDouble(liquidationRecord.profitLoss, 0d);
					dTotalInterest += Formatter.parseDouble(liquidationRecord.interest, 0d);
					// This sum comes from regFee and is written to the Reg Fee total in column 13.
					dForwardPoint += Formatter.parseDouble(liquidationRecord.regFee, 0d);
				}
				
				// The model was resized to at least one row, so this index is the totals row.
				// Columns that have no total are cleared to null.
				int idx = tableModel.getRowCount() - 1;
				if (idx >= 0) {
					tableModel.setTotalValueAt(null, idx, 0);
					tableModel.setTotalValueAt(null, idx, 1);
					tableModel.setTotalValueAt(null, idx, 2);
					tableModel.setTotalValueAt(null, idx, 3);
					tableModel.setTotalValueAt(null, idx, 5);
					tableModel.setTotalValueAt(null, idx, 6);
					tableModel.setTotalValueAt(null, idx, 7);
					tableModel.setTotalValueAt(null, idx, 8);
					tableModel.setTotalValueAt(null, idx, 9);
					tableModel.setTotalValueAt(null, idx, 10);
					tableModel.setTotalValueAt(null, idx, 11);
					tableModel.setTotalValueAt(null, idx, 14);
					tableModel.setTotalValueAt(null, idx, 18);
					tableModel.setTotalValueAt(null, idx, 19);
					// The Lot total is the sum of the per-row quotients, always formatted as an
					// amount whatever the account types.
					tableModel.setTotalValueAt(Formatter.formatAmount(dTotalQty), idx, 4);
					tableModel.setTotalValueAt(Formatter.formatNumber(dTotalCommission, 2, 2), idx, 12);
					tableModel.setTotalValueAt(Formatter.formatNumber(dProfitLoss, 2, 2), idx, 15);
					tableModel.setTotalValueAt(Formatter.formatNumber(dTotalInterest, 2, 2), idx, 16);
					tableModel.setTotalValueAt(Formatter.formatNumber(dForwardPoint, 2, 2), idx, 13);
				}
			}
		} catch (Exception ex) {
			// On any failure, the error is logged, the rows are cleared while the maps are kept, a
			// message is shown, and retrieve is re-enabled so the user can query again.
			ErrorLog.log(1, 4, ex);
			resetState(false);
			this.showMessage();
			retrieveButton.setEnabled(true);
		} finally {
			if (vtExistingRecords != null) vtExistingRecords.clear();
			vtExistingRecords = null;
		}
		table.repaint();
		// Notifies the superclass with a null message after every redraw, including one that
		// failed.
		super.onDataChanged((FieldCodec)null);
	}
	
	@Override
	public void clearRows() {
		// Clearing through the superclass's entry point also empties both record maps, unlike
		// resetState(false).
		resetState(true);
	}
	
	/**
	 * Clears the table rows and disables retrieve in both cases. Only reset=true also discards the
	 * stored records.
	 */
	public void resetState(boolean reset) {
		super.clearRows();
		requestPending = false;
		retrieveButton.setEnabled(false);
		if (reset) {
			normalRecords.clear();
			counterPartyRecords.clear();
		}
	}

	public void setAutoUpdateMode(boolean value) {
		if (value) {
			if (initialized) {
				// setSelected does not fire an ActionEvent, so actionPerformed does not run here.
				// viewMode is set directly and the table is not redrawn.
				autoUpdateCheckBox.setSelected(true);
				retrieveButton.setEnabled(false);
				viewMode = 3;
			} else {
				// Without the checkbox on screen, auto mode cannot be entered, so the manual
				// retrieve button is enabled instead.
				retrieveButton.setEnabled(true);
			}
			requestPending = false;
		} else {
			resetState(true);
		}
	}
	
	/**
	 * Prints the table scaled to page width with a "- n -" page-number footer, with no print
	 * dialog and without blocking on an interactive progress display. A false result from print,
	 * meaning printing was cancelled, shows the same failure dialog as a PrinterException.
	 */
	public void printTable() {
		MessageFormat headerFormat = null;
		MessageFormat footerFormat = new MessageFormat("- {0} -");
		try {
			if (!table.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, false, null, false)) {
				JOptionPane.showMessageDialog(this, "Print Failure", Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (PrinterException e) {
			System.err.println("Error printing: " + e.getMessage());
			JOptionPane.showMessageDialog(this, "Print Failure", Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
		} finally {
			// clean up
			headerFormat = null;
			footerFormat = null;
		}
	}
	
}
