package com.briveren.fxtrader.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import com.briveren.fxtrader.model.AccountKeysListener;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.DealRecord;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.OrderListener;
import com.briveren.fxtrader.model.OrderState;
import com.briveren.fxtrader.cache.FieldCodec;

public class OpenPositionPanel extends TradeTableFrame implements OrderListener, AccountKeysListener,
ActionListener, MouseListener
{

	private Vector positions = null;
	private HashSet accountFilter = null;
	private String selectedContract = null, selectedAccount  = null;
	private String accountId = null, symbol = null, side = null;
	private int positionId  = -1;
	private double lotSize  = 0.0;
	private String liquidateRate = null;
	private double conversionRate  = 0.0;
	private int buyLimitOrderId = -1;
	private int sellLimitOrderId = -1;
	private int selectedOrderId = -1;
	private JCheckBoxMenuItem viewAllPositions  = new JCheckBoxMenuItem("View All", true);
	private JCheckBoxMenuItem viewSelectedPositions = new JCheckBoxMenuItem("View Selected", false);
	private JCheckBoxMenuItem viewAllContract   = new JCheckBoxMenuItem("View All Contract", true);
	private JCheckBoxMenuItem viewSelectedContract  = new JCheckBoxMenuItem("View Selected Contract", false);
	private JCheckBoxMenuItem viewAllAccountType   = new JCheckBoxMenuItem("View All Account Type", true);
	private JCheckBoxMenuItem viewNormalClient   = new JCheckBoxMenuItem("View Normal Client", false);
	private JCheckBoxMenuItem viewCounterParties   = new JCheckBoxMenuItem("View Counter Parties", false);
	private JPopupMenu.Separator separator1 = new JPopupMenu.Separator();
	private JPopupMenu.Separator separator2 = new JPopupMenu.Separator();
	private JPopupMenu.Separator separator3 = new JPopupMenu.Separator();
	private JMenuItem buyLimitOrderItem = new JMenuItem("Buy Limit Order");
	private JMenuItem sellLimitOrderItem = new JMenuItem("Sell Limit Order");
	private JMenuItem buyStopOrderItem = new JMenuItem("Buy Stop Order");
	private JMenuItem sellStopOrderItem = new JMenuItem("Sell Stop Order");
	private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
	private JMenuItem marketSellItem = new JMenuItem("Market Sell");
	private JMenuItem liquidateItem = new JMenuItem("Liquidate");
	private JMenuItem unlockHedgeItem = new JMenuItem("UnlockHedge");
	private JMenuItem printItem3 = new JMenuItem("Print");
	private JMenuItem editOrderItem = new JMenuItem("Edit Order");
	private JMenuItem executeOrderItem = new JMenuItem("Execute Order");
	private  JMenuItem cancelOrderItem = new JMenuItem("Cancel Order");
	private static int defaultColumnWidth = 95;
	private static int defaultHeight = 95;
	private TradingFrameBase frame;

	public OpenPositionPanel(JFrame frame, String title, boolean hasTitle, boolean hasMaximize,
			boolean hasIconify, boolean isResizable, ImageIcon icon, boolean isVisible)
	{
		super(300, 100, 650, 250, title, hasTitle, hasMaximize, hasIconify, isResizable,
				icon, true);
		this.frame = (TradingFrameBase)frame;
		this.initialized = isVisible;
		setTableName("OpenPosition");
		Vector columnDef = new Vector(31);

		int businessWidth = 0;
		int contractWidth = 70;
		int lotWidth = 80;
		int buySellWidth = 50;
		int priceWidth = 0;
		int volumeWidth = 90;
		int orderWidth = 50;
		int timeWidth = 150;
		int settleCurrWidth = 0;
		int refWidth = 60;
		int bankCurrWidth = 0;
		int newLiqWidth = 0;
		int closeTimeWidth = 80;
		int settleDateWidth = 0;
		int convRateWidth = 0;
		int openDateWidth = 85;
		int revalueRateWidth = 80;
		int netPLWidth = 0;
		int grossPLWidth = 90;
		int floatingInterestWidth = 0;
		int commissionWidth = 80;
		int regFeeWidth = 0;
		int totalFloatInterestWidth = 0;
		int lastFloatInterestWidth = 0;		
		
		
		columnDef.setSize(31);
		columnDef.setElementAt(new ColumnDef("Acc", defaultColumnWidth, 0, 2, -1), 0);
		columnDef.setElementAt(new ColumnDef("AE", businessWidth, 0, 2, -1), 1);
		columnDef.setElementAt(new ColumnDef("SettleCurr", settleCurrWidth, 0, 0, -1), 2);
		columnDef.setElementAt(new ColumnDef("Ref", refWidth, 0, 2, -1), 3);
		columnDef.setElementAt(new ColumnDef("OpenDate", openDateWidth, 0, 0, -1), 4);
		columnDef.setElementAt(new ColumnDef("Contract", contractWidth, 7,
				0, -1), 5);
		columnDef.setElementAt(new ColumnDef("BaseCurr", bankCurrWidth, 7,
				0, -1), 6);
		columnDef.setElementAt(new ColumnDef("B/S", buySellWidth, 1,
				0, -1), 7);
		columnDef.setElementAt(new ColumnDef("Lot", lotWidth, 0, 4, -1), 8);
		columnDef.setElementAt(new ColumnDef("Bought Lot", settleDateWidth, 0, 4, -1), 9);
		columnDef.setElementAt(new ColumnDef("Sold Lot", settleDateWidth, 0, 4, -1), 10);
		columnDef.setElementAt(new ColumnDef("OpenPrice", priceWidth, 0, 4, -1), 11);
		columnDef.setElementAt(new ColumnDef("Bought", closeTimeWidth, 0, 4, -1), 12);
		columnDef.setElementAt(new ColumnDef("Sold", closeTimeWidth, 0, 4, -1), 13);
		columnDef.setElementAt(new ColumnDef("Revalue Rate", revalueRateWidth, 0, 4, -1), 14);
		columnDef.setElementAt(new ColumnDef("New Liq", newLiqWidth, 8, 0, -1), 15);
		columnDef.setElementAt(new ColumnDef("Limit Order", orderWidth, 6, 0, -1), 16);
		columnDef.setElementAt(new ColumnDef("Stop Order", orderWidth, 6, 0, -1), 17);
		columnDef.setElementAt(new ColumnDef("Conv Rate", convRateWidth, 0, 4, -1), 18);
		columnDef.setElementAt(new ColumnDef("Net P/L", netPLWidth, 2, 4,
				0), 19);
		columnDef.setElementAt(new ColumnDef("Gross P/L", grossPLWidth, 2, 4,
				0), 20);
		columnDef.setElementAt(new ColumnDef("Amount", volumeWidth, 0, 4, 2), 21);
		columnDef.setElementAt(new ColumnDef("FloatingInterest", floatingInterestWidth, 0, 4, 0), 22);
		columnDef.setElementAt(new ColumnDef("Commission", commissionWidth, 0, 4, 0), 23);
		columnDef.setElementAt(new ColumnDef("Reg Fee", regFeeWidth, 0, 4, 0), 24);
		columnDef.setElementAt(new ColumnDef("TotalFloatInterest", totalFloatInterestWidth, 0, 4, 0), 25);
		columnDef.setElementAt(new ColumnDef("LastFloatInterest", lastFloatInterestWidth, 0, 4, 0), 26);		
		columnDef.setElementAt(new ColumnDef("Value Date", settleDateWidth, 0, 0, -1), 27);
		columnDef.setElementAt(new ColumnDef("Time", timeWidth, 0, 0, -1), 28);
		columnDef.setElementAt(new ColumnDef("Index", 0, 0, 2, -1), 29);
		columnDef.setElementAt(new ColumnDef("fColor", 0, 0, 2, -1), 30);

		
		setRows(columnDef, true);
		setColumnRenderer(14, 3);
		setColumnRenderer(15, 3);
		setColumnRenderer(16, 3);
		setColumnRenderer(17, 3);
		statusPanel.setVisible(false);
		super.setDatePanelVisible(false, false);
		useAlternateDetail = true;
		applyContentFont();
		scrollPane.addMouseListener(this);
		table.addMouseListener(this);
		addMouseListener(this);
		autoSizeFont();
		this.setVisible(false);
		setColumnVisible(3, false);
	}

	@Override
	public void setTitle(String title)
	{
		this.caption = title;
		countResizableColumns();
	}

	public void countResizableColumns()
	{
		String title = this.caption;
		if (viewSelectedPositions.getState()) title += "  (" + viewSelectedPositions.getText()
				+ ")";
		if (viewSelectedContract.getState())
			title += "  (" + viewSelectedContract.getText() + ")";
		super.setTitle(title);
	}

	public void setWideColumns(boolean isWide)
	{
		if (isWide)
		{
			setColumnWidth(0, defaultColumnWidth);
		} else
		{
			setColumnWidth(0, 0);
		}
	}

	private void applyContentFont()
	{

		ButtonGroup group1 = new ButtonGroup();
		group1.add(viewAllPositions);
		group1.add(viewSelectedPositions);
		ButtonGroup group2 = new ButtonGroup();
		group2.add(viewAllContract);
		group2.add(viewSelectedContract);
		ButtonGroup group3 = new ButtonGroup();
		group3.add(viewAllAccountType);
		group3.add(viewNormalClient);
		group3.add(viewCounterParties);
		popupMenu.add(viewAllPositions);
		popupMenu.add(viewSelectedPositions);
		popupMenu.addSeparator();
		popupMenu.add(viewAllContract);
		popupMenu.add(viewSelectedContract);
		popupMenu.addSeparator();
		popupMenu.add(liquidateItem);
		popupMenu.addSeparator();
		popupMenu.add(marketBuyItem);
		popupMenu.add(marketSellItem);
		popupMenu.add(buyLimitOrderItem);
		popupMenu.add(sellLimitOrderItem);
		popupMenu.add(buyStopOrderItem);
		popupMenu.add(sellStopOrderItem);
		popupMenu.add(editOrderItem);	
		popupMenu.add(executeOrderItem);	
		popupMenu.add(cancelOrderItem);
		
		popupMenu.addSeparator();
		popupMenu.add(printItem3);
		
		if  (! frame.isTradingHours())
		{
		popupMenu.addSeparator();
		popupMenu.add(detachItem);
		popupMenu.add(attachItem);
		}
		
		
		frame.addMenuItem(viewAllPositions, "ViewAllPositions");
		frame.addMenuItem(viewSelectedPositions, "ViewSelectedPositions");
		frame.addMenuItem(viewAllContract, "ViewAllContract");
		frame.addMenuItem(viewSelectedContract, "ViewSelectedContract");
		frame.addMenuItem(liquidateItem, "Liquidate");
		frame.addMenuItem(marketBuyItem, "BuyDeal");
		frame.addMenuItem(marketSellItem, "SellDeal");
		frame.addMenuItem(buyLimitOrderItem, "BuyLimitLiqOrder");
		frame.addMenuItem(sellLimitOrderItem, "SellLimitLiqOrder");
		frame.addMenuItem(buyStopOrderItem, "BuyStopLiqOrder");
		frame.addMenuItem(sellStopOrderItem, "SellStopLiqOrder");
		frame.addMenuItem(editOrderItem, "EditOrder");
		frame.addMenuItem(executeOrderItem, "ExecuteOrder");
		frame.addMenuItem(cancelOrderItem, "CancelOrder");
		frame.addMenuItem(unlockHedgeItem, "UnlockHedge");
		frame.addMenuItem(printItem3, "Print");
		printItem3.addActionListener(this);
		frame.addMenuItem(detachItem, "Detach");
		frame.addMenuItem(attachItem, "Attach");
		viewAllPositions.addActionListener(this);
		viewSelectedPositions.addActionListener(this);
		viewAllContract.addActionListener(this);
		viewSelectedContract.addActionListener(this);
		buyLimitOrderItem.addActionListener(this);
		sellLimitOrderItem.addActionListener(this);
		buyStopOrderItem.addActionListener(this);
		sellStopOrderItem.addActionListener(this);
		marketBuyItem.addActionListener(this);
		marketSellItem.addActionListener(this);
		editOrderItem.addActionListener(this);
		executeOrderItem.addActionListener(this);
		cancelOrderItem.addActionListener(this);
		liquidateItem.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == viewAllPositions
		|| event.getSource() == viewSelectedPositions)
		{
			refreshRows(true, 1, null);
			countResizableColumns();
		} else if (event.getSource() == viewAllContract)
		{
			selectedContract = null;
			refreshRows(true, 1, null);
			countResizableColumns();
		} else if (event.getSource() == viewSelectedContract)
		{
			int row = table.getSelectedRow();
			OrderState orderState;
			if (row >= 0 && row < tableModel.getRowCount())
			{
				int index = Formatter.parseInt((String)tableModel.getValueAt(row, 29), -1);
				if (index >= 0 && index < positions.size())
				{
					orderState = (OrderState)positions.elementAt(index);
					if (orderState != null) selectedContract = orderState.account;
				}
			}
			if (selectedContract != null)
				refreshRows(true, 1, null);
			else viewAllContract.setSelected(true);
			countResizableColumns();
		} else if (event.getSource() == buyLimitOrderItem
		|| event.getSource() == sellLimitOrderItem)
		{
			frame.placeLiqOrder(accountId, symbol, side, lotSize, positionId, true, 0);
		} else if (event.getSource() == buyStopOrderItem
		|| event.getSource() == sellStopOrderItem)
		{
			frame.placeLiqOrder(accountId, symbol, side, lotSize, positionId, false, 0);
		} else if (event.getSource() == marketBuyItem)
		{
			frame.placeOrder(accountId, symbol, "B", lotSize, -1, null, 0);
		} else if (event.getSource() == marketSellItem)
		{
			frame.placeOrder(accountId, symbol, "S", lotSize, -1, null, 0);
		} else if (event.getSource() == liquidateItem)
		{
			// accountId, symbol, side, lotSize, liquidateRate
			frame.placeOrder(accountId, symbol, side, lotSize, positionId,
			liquidateRate, 0);
		} else if (event.getSource() == unlockHedgeItem)
		{
			String hashOid = String.valueOf(positionId);
			String hashSide = side.equals("B") ? "S" : "B";
			String divide = null;
			if (accountId != null && accountId.length() > 0 && symbol != null
			&& symbol.length() > 0 && lotSize > 0 && hashSide != null)
			{
				divide = parse(accountId, symbol, hashSide, lotSize);
			}
			if (divide != null && divide.length() > 0)
			{
				frame.unlockHedge(accountId, symbol, side, lotSize, conversionRate,
				hashOid, divide);
			} else
			{
				JOptionPane.showMessageDialog(this, Messages
				.get("734"), Messages
				.get("101"), JOptionPane.ERROR_MESSAGE);
			}
		} else if (event.getSource() == printItem3) applyHeaderFont();
		else if (event.getSource() == editOrderItem)
		{
		    frame.openOrder(selectedOrderId, true);
		}
		else if (event.getSource() == executeOrderItem)
		{
		    frame.openOrder(selectedOrderId, false);
		    	
		 }
		else if (event.getSource() == cancelOrderItem)
		{
		   
	
			if (selectedOrderId > 0)
		{
	    String oid = null, symbol = accountId, otype = "0";
	    	oid = String.valueOf(selectedOrderId);
			if (JOptionPane
		    .showConfirmDialog(this, Messages.get("619") +" " + oid + "?", Messages.get("108"),
		    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		    {
			int version = 2;
			int fieldCount = 11;
			FieldCodec fieldCodec = new FieldCodec(version, fieldCount);
			fieldCodec.addField("type", "1");
			fieldCodec.addField("reply", "accept");
			fieldCodec.addField("comment", "");
			fieldCodec.addField("otype", otype);
			fieldCodec.addField("order", "cancel");
			fieldCodec.addField("gc", frame.gcCode);
			fieldCodec.addField("ac", symbol);
			fieldCodec.addField("orderno", oid);
			fieldCodec.addField("override", "1");
			fieldCodec.addField("orid", frame.displayName);
			fieldCodec.addField("orpwd", frame.orderPassword);
			if (frame.getShortName().equals("1"))
			{
			fieldCodec.addField("direct", "y");
			fieldCodec.addField("autodeal", "0");
			} else
			{
			fieldCodec.addField("direct", "n");
			fieldCodec.addField("autodeal", "1");
			}
			fieldCodec.addField("role", frame.shortName);
			fieldCodec.addField("ocoref", "-1");
		    fieldCodec.addField("liqmethod", "-1");
		    fieldCodec.addField("liqref", "");
		    fieldCodec.addField("liqrate", "");
			frame.sendRequest(fieldCodec.serialize());
			fieldCodec = null;
		        }
		       symbol = null;
	 	       otype = null;
	 	       oid = null;
		}
		 
		}
		
		super.actionPerformed(event);
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
		int row = -1, column = -1;
		if (event.getSource() == table)
		{
			row = table.rowAtPoint(event.getPoint());
			column = table.columnAtPoint(event.getPoint());
			if (row >= 0
			&& row < tableModel.getRowCount()
			&& column >= 0
			&& column < tableModel.getColumnCount())
			{
				table.setRowSelectionInterval(row, row);
			}
		}
		if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1)
		{
			if ((column == 14 || column == 15 || column == 16 || column == 17) && row >= 0)
			{
				selectRow( row, column);
				if (accountId == null || symbol == null || side == null || positionId == -1
				|| lotSize == 0.0) return;
				if (column == 14 || column == 15)
				{
					frame.placeOrder(accountId, symbol, side, lotSize, positionId,liquidateRate, 0);
				} else if (column == 16 && buyLimitOrderId == -1)
				{
					frame.placeLiqOrder(accountId, symbol, side, lotSize, positionId, true, 0);
				} else if (column == 17 && sellLimitOrderId == -1)
				{
					frame.placeLiqOrder(accountId, symbol, side, lotSize, positionId, false, 0);
				}
			}
		} else if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
		    showPopup(table, event.getX(), event.getY(),
			column);	
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

	@Override
	public void onAccountKeys(HashSet accounts)
	{
		if (accountFilter != null) accountFilter = null;
		accountFilter = accounts;
		if (!viewAllPositions.getState()) refreshRows(true, 1, null);
	}

	public void selectContract(String contract, boolean showCreateOrder)
	{
		if (contract != null && contract.length() > 0)
		{
			selectedContract = contract;
			viewSelectedContract.setSelected(true);
			if (showCreateOrder) viewSelectedPositions.setSelected(true);
			else viewAllPositions.setSelected(true);
			refreshRows(true, 1, null);
			countResizableColumns();
		}
		showWindow();
	}

	@Override
	public void onOrdersChanged(Vector positionList, Vector changes, int changeType)
	{
		boolean isNewRequest = false;
		if (positions != null) positions = null;
		else isNewRequest = true;
		positions = positionList;
		resetView(true, true);
		refreshRows(isNewRequest, changeType, changes);
	}

	public boolean refreshRows(boolean isNewRequest, int changeType, Vector positionList)
	{
		OrderState position = null;
		if (positions == null) return false;
		double totalLots = 0, boughtLots = 0, soldLots = 0;
		double totalNetPL = 0, totalFloat = 0, totalCommission = 0, totalRegFee = 0;
		String tempSymbol = null;
		int index = 0, tempLeverage = 0, lastRow = 0, newRows = 0;
		// the totals row stays below the position rows when updating
		int rowOffset = 0;
		boolean isNewRow = false, isNewer = false;
		if (isNewRequest) tableModel.setRowCount(0);
		else rowOffset = 1;
		try
		{
			synchronized (tableModel)
			{
				int x = 0;
				lastRow = tableModel.getRowCount() - 1 - rowOffset;
				for (int k = lastRow; k >= 0; k--)
				{
					index = Formatter.parseInt((String)tableModel.getCellText(k, 29), -1);
					if (positions == null || index < 0 || index >= positions.size())
						continue;
					position = (OrderState)positions.elementAt(index);
					if (position == null)
					{
						tableModel.removeRow(k);
						isNewer = true;
						continue;
					}
					tempLeverage = position.leverage;
					if (position.slot == 1)
					{
						if (position.ticketNo >= 0) tempLeverage = position.ticketNo;
					}
					if (changeType == 1)
					{
						tableModel.setCellText(position.bank, k, 4);
						String strLots=null;
						if (position.slot == 1)
							{strLots = Formatter.formatLotsDecimal(position.price / position.margin);
						}
						else strLots = Formatter.formatLots(position.price / position.margin);
						tableModel.setCellText(position.account, k, 5);
						tableModel.setCellText(position.title, k, 6);
						tableModel.setCellText(position.comment, k, 7);
						tableModel.setCellText(strLots, k, 8);
						tableModel.setCellText(Formatter
							.formatPrice(position.stopPrice, tempLeverage,
							tempLeverage), k, 11);
						
						if (position.comment.equals("B"))
						{
						    tableModel.setCellText(strLots, k, 9);
						    tableModel.setCellText("", k, 10);
						    tableModel.setCellText(Formatter
							    .formatPrice(position.stopPrice, tempLeverage,
							    tempLeverage), k, 12);
						    tableModel.setCellText("", k, 13);
							boughtLots += position.price / position.margin;
						}
						else
						{
						    tableModel.setCellText("", k, 9);
						    tableModel.setCellText(strLots, k, 10);
						    tableModel.setCellText("", k, 12);
						    tableModel.setCellText(Formatter
							    .formatPrice(position.stopPrice, tempLeverage,
							    tempLeverage), k, 13);
						    soldLots += position.price / position.margin;
						}
						tableModel
						.setCellText(Formatter
						.formatPrice(position.revalueRate, position.leverage
						+ x, position.leverage + x), k, 14);
						tableModel.setCellText("NewLiq", k, 15);
						
						tableModel.setCellText(position.version, k, 18); //convRate//18
						tableModel.setCellText(Formatter.formatPrice(position.lotSize  + position.limitPrice, 2, 2), k, 19);
						tableModel.setCellText(Formatter.formatPrice(position.lotSize, 2, 2), k, 20);
						tableModel.setCellText(Formatter.formatAmount(position.price), k, 21);
						tableModel.setCellText(Formatter.formatPrice(position.limitPrice, 2, 2), k, 22);
						tableModel.setCellText(Formatter.formatPrice(position.takeProfit, 2, 2), k, 23);
						tableModel.setCellText(Formatter.formatPrice(position.stopLoss, 2, 2), k, 24);
						tableModel.setCellText(position.status, k, 27);
						
						
						
						tableModel.setCellText(position.key, k, 28);
						totalLots += position.price / position.margin;
						totalNetPL += position.lotSize;
						totalFloat += position.limitPrice;
						totalCommission += position.takeProfit;
						totalRegFee += position.stopLoss;
					} else if (changeType == 2)
					{
						tableModel.setCellText(position.title, k, 6);
						tableModel.setCellText(Formatter
							.formatPrice(position.revalueRate, position.leverage
							+ x, position.leverage + x), k, 14);
						tableModel.setCellText("NewLiq", k, 15);
						tableModel.setCellText(position.version, k, 18); //convRate//18
						tableModel.setCellText(Formatter.formatPrice(position.lotSize  + position.limitPrice, 2, 2), k, 19);
						tableModel.setCellText(Formatter.formatPrice(position.lotSize, 2, 2), k, 20);
						totalNetPL += position.lotSize;
						totalFloat += position.limitPrice;
						totalCommission += position.takeProfit;
						totalRegFee += position.stopLoss;
					} else if (changeType == 3)
					{
						if( (frame.isAccountType2())
							&& frame.getDisplayName().equals(position.symbol) ==
							false )
						{
							tableModel.setCellText("---", k, 16);
							tableModel.setCellText("---", k, 17);
						}else
						{
							if (position.note != null)
							{
								tableModel
								.setCellText(position.note, k, 16);
							} else tableModel.setCellText("New", k, 16);
							if (position.source != null)
							{
								tableModel.setCellText(position.source, k, 17);
							} else tableModel.setCellText("New", k, 17);
						}
					}
				}
				newRows = 0;
				if (changeType != 3)
				{
					if (isNewRequest) newRows = positions.size();
					else if (positionList != null && positionList.size() > 0)
						newRows = positionList.size();
				} 
				if (newRows > 0)
				{
					lastRow = tableModel.getRowCount();
					tableModel.setRowCount(newRows + lastRow);
					lastRow -= rowOffset;
					for (int k = 0; k < newRows; k++)
					{
						isNewRow = true;
						if (isNewRequest) index = k;
						else index = ((Integer)positionList.elementAt(k)).intValue();
						if (positions == null || index < 0
						|| index >= positions.size()) continue;
						position = (OrderState)positions.elementAt(index);
						if (position == null) continue;
						if (!viewAllPositions.getState()
						&& accountFilter != null && accountFilter.size() > 0
						&& !accountFilter.contains(position.symbol))
						{
							isNewRow = false;
						} else if (!viewAllContract.getState()
						&& selectedContract != null
						&& !selectedContract.equals(position.account))
						{
							isNewRow = false;
						}
						if (!isNewRow) continue;
						tempSymbol = null;
						
						tempLeverage = position.leverage;
						if (position.slot == 1)
						{
							if (position.ticketNo >= 0) tempLeverage = position.ticketNo;
							tempSymbol = Formatter.formatLotsDecimal(position.price
							/ position.margin);
						} else tempSymbol = Formatter.formatLots(position.price/ position.margin);
						
						tableModel.setCellText(position.symbol, lastRow, 0);
						tableModel.setCellText(position.currency, lastRow, 1);
						tableModel.setCellText(position.closeTime, lastRow, 2);
						tableModel.setCellText(String.valueOf(position.kind), lastRow, 3);
						tableModel.setCellText(position.bank, lastRow, 4);
						tableModel.setCellText(position.account, lastRow, 5);
						tableModel.setCellText(position.title, lastRow, 6);
						tableModel.setCellText(position.comment, lastRow, 7);
						tableModel.setCellText(tempSymbol, lastRow, 8);
						tableModel.setCellText(Formatter
							.formatPrice(position.stopPrice, tempLeverage,
							tempLeverage), lastRow, 11);
						
						if (position.comment.equals("B"))
						{
						    tableModel.setCellText(tempSymbol, lastRow, 9);
						    tableModel.setCellText("", lastRow, 10);
						    tableModel.setCellText(Formatter
							    .formatPrice(position.stopPrice, tempLeverage,
							    tempLeverage), lastRow, 12);
						    tableModel.setCellText("", lastRow, 13);
							boughtLots += position.price / position.margin;
						}
						else
						{
						    tableModel.setCellText("", lastRow, 9);
						    tableModel.setCellText(tempSymbol, lastRow, 10);
						    tableModel.setCellText("", lastRow, 12);
						    tableModel.setCellText(Formatter
							    .formatPrice(position.stopPrice, tempLeverage,
							    tempLeverage), lastRow, 13);
						    soldLots += position.price / position.margin;
						}
						tableModel
						.setCellText(Formatter
						.formatPrice(position.revalueRate, position.leverage
						+ x, position.leverage + x), lastRow, 14);
						tableModel.setCellText("NewLiq", lastRow, 15);
						
						tableModel.setCellText(position.version, lastRow, 18); //convRate//18
						tableModel.setCellText(Formatter.formatPrice(position.lotSize  + position.limitPrice, 2, 2), lastRow, 19);
						tableModel.setCellText(Formatter.formatPrice(position.lotSize, 2, 2), lastRow, 20);
						tableModel.setCellText(Formatter.formatAmount(position.price), lastRow, 21);
						tableModel.setCellText(Formatter.formatPrice(position.limitPrice, 2, 2), lastRow, 22);
						tableModel.setCellText(Formatter.formatPrice(position.takeProfit, 2, 2), lastRow, 23);
						tableModel.setCellText(Formatter.formatPrice(position.stopLoss, 2, 2), lastRow, 24);
						tableModel.setCellText(position.status, lastRow, 27);
						
						
						
						if( (frame.isAccountType2())
							&& frame.getDisplayName().equals(position.symbol) ==
							false )
						{
							tableModel.setCellText("---", lastRow, 16);
							tableModel.setCellText("---", lastRow, 17);
						}else
						{
							if (position.note != null)
							{
								tableModel
								.setCellText(position.note, lastRow, 16);
							} else tableModel.setCellText("New", lastRow, 16);
							if (position.source != null)
							{
								tableModel.setCellText(position.source, lastRow, 17);
							} else tableModel.setCellText("New", lastRow, 17);
						}
						tableModel.setCellText(position.key, lastRow, 28);
	                    tableModel.setCellText(String.valueOf(index), lastRow, 29);
	                    
						totalLots += position.price / position.margin;
						totalNetPL += position.lotSize;
						totalFloat += position.limitPrice;
						totalCommission += position.takeProfit;
						totalRegFee += position.stopLoss;
						lastRow++;
					}
					lastRow += rowOffset;
					tableModel.setRowCount(lastRow);
					isNewer = true;
				}
				if (changeType != 3)
				{
					if (isNewRequest)
					{
						lastRow = tableModel.getRowCount();
						tableModel.setRowCount(lastRow + 1);
					}
					lastRow = tableModel.getRowCount() - 1;
					
					if (lastRow == 0)  tableModel.refreshModel();
					if (changeType != 2 || lastRow == 0)
					{
						tableModel.setCellText(Formatter.formatLots(totalLots), lastRow, 8);
						tableModel.setCellText(Formatter.formatLots(boughtLots), lastRow, 9);
						tableModel.setCellText(Formatter.formatLots(soldLots), lastRow, 10);
					}
					tableModel.setCellText(Formatter.formatPrice(totalNetPL + totalFloat, 2, 2), lastRow, 19);
					tableModel.setCellText(Formatter.formatPrice(totalNetPL, 2, 2), lastRow, 20);
					tableModel.setCellText(Formatter.formatPrice(totalFloat, 2, 2), lastRow, 22);
					tableModel.setCellText(Formatter.formatPrice(totalCommission, 2, 2), lastRow, 23);
					tableModel.setCellText(Formatter.formatPrice(totalRegFee, 2, 2), lastRow, 24);
				}
				
				if (isNewer && tableModel.getRowCount() > 1)
				{
					tableModel.refreshModel();
					super.refreshDetail();
				}
			}
		} catch (Exception e)
		{
			ErrorLog.log(1, 4, e);
			Formatter.logException(e);
			clearPositions(false);
			showMessage();
		}
		if (tableModel.getRowCount() > 0 && table.getSelectedRowCount() == 0)
			table.setRowSelectionInterval(0, 0);
		else if (tableModel.getRowCount() == 0) table.repaint();
		return true;
	}

	/**
	 * Clears the position list and the table rows.
	 */
	@Override
	public void clearRows()
	{
		clearPositions(true);
	}

	public void clearPositions(boolean resetCaption)
	{
		positions = null;
		super.clearRows();
	}

	public void showPopup(Component component, int x, int y, int column)
	{
		boolean isEnabled = true, isBuy = true, isLimit = true, isStop = true;
		// true when the clicked cell holds an existing order of this position
		boolean isDisabled = false;
		int mask = 0;
		boolean canExecute = true;
		int row = table.getSelectedRow();
		selectRow(row, column);
		if( accountId == null || symbol == null ||
			side == null || positionId == -1 || lotSize == 0.0) {isEnabled = false;}
		
		if( (frame.isAccountType2()) && accountId != null &&
			 accountId.equals(frame.getDisplayName())==false ) isEnabled = false;
		
		if (frame.isBusy()) isEnabled = false;
		if (side != null) isBuy = side.equals("B");
		if (selectedOrderId > 0)
		{
			if ((buyLimitOrderId > 0 && selectedOrderId == buyLimitOrderId)
				|| (sellLimitOrderId > 0 && selectedOrderId == sellLimitOrderId))
			{
				isDisabled = true;
			}
		}
		// Hide the order items that already have an order
		if (buyLimitOrderId > 0) isLimit = false;
		if (sellLimitOrderId > 0) isStop = false;
		mask = 0;
		if (frame.getAccountType().equals("1")) mask = mask | 0x1;
		else if (frame.getAccountType().equals("3")) mask = mask | 0x2;
		else if (frame.getAccountType().equals("2")) mask = mask | 0x4;
		if ((mask & 0x1) > 0) canExecute = true;
		else canExecute = false;
		buyLimitOrderItem.setEnabled(isEnabled);
		sellLimitOrderItem.setEnabled(isEnabled);
		buyStopOrderItem.setEnabled(isEnabled);
		sellStopOrderItem.setEnabled(isEnabled);
		marketBuyItem.setEnabled(isEnabled);
		marketSellItem.setEnabled(isEnabled);
		liquidateItem.setEnabled(isEnabled);
		unlockHedgeItem.setEnabled(isEnabled);
		buyLimitOrderItem.setVisible(isBuy && isLimit);
		sellLimitOrderItem.setVisible(!isBuy && isLimit);
		buyStopOrderItem.setVisible(isBuy && isStop);
		sellStopOrderItem.setVisible(!isBuy && isStop);
		editOrderItem.setVisible(isDisabled);
		executeOrderItem.setVisible(isDisabled && canExecute);
		cancelOrderItem.setVisible(isDisabled);
		
		
		marketBuyItem.setVisible(true);
		marketSellItem.setVisible(true);
		
		popupMenu.show(component, x, y);
	}

	private void selectRow(int row, int column)
	{
		accountId = null;
		symbol = null;
		side = null;
		positionId = -1;
		liquidateRate = null;
		lotSize = 0;
		conversionRate = 0;
		if (row < 0 || row >= tableModel.getRowCount()) return;
		OrderState orderState;
		int x, y;
		int index = Formatter.parseInt((String)tableModel.getValueAt(row, 29), -1);
		if (index >= 0 && index < positions.size())
		{
			orderState = (OrderState)positions.elementAt(index);
			if (orderState != null)
			{
				accountId = orderState.symbol;
				positionId = orderState.kind;
				x = orderState.leverage;
				liquidateRate = Formatter.formatPrice(orderState.stopPrice, x, x);
				symbol = orderState.account;
				if (orderState.comment.equals("B")) side = "S";
				else side = "B";
				lotSize = orderState.price;
				x = Formatter.parseInt(orderState.limitOrderNo, -1);
				y = Formatter.parseInt(orderState.tag, -1);
				buyLimitOrderId = x;
				sellLimitOrderId = y;
				if (column == 16) selectedOrderId = x;
				else if (column == 17) selectedOrderId = y;
				else selectedOrderId = -1;
				conversionRate = orderState.margin;
			}
			orderState = null;
		}
	}

	public String parse(String accountId, String symbol, String side, double lotSize)
	{
		OrderState position;
		StringBuffer buffer = new StringBuffer();
		if (positions != null && positions.size() > 0)
		{
			for (int k = 0; k < positions.size(); k++)
			{
				position = (OrderState)positions.elementAt(k);
				if (position != null && accountId.equals(position.symbol)
				&& symbol.equals(position.account) && !side.equals(position.comment)
				&& (lotSize < 0 || lotSize == position.price))
				{
					DealRecord deal = new DealRecord(position.kind, position.symbol,
					position.account, position.comment, position.price, Formatter
					.formatPrice(position.stopPrice, position.leverage,
					position.leverage));
					buffer.append(deal.text).append('|');
					deal = null;
				}
			}
		}
		String text = buffer.toString();
		buffer = null;
		position = null;
		return text;
	}

	/**
	 * Prints the table fitted to the page width.
	 */
	public void applyHeaderFont()
	{
		JTable.PrintMode printMode;
		MessageFormat headerFormat = null;
		MessageFormat footerFormat = new MessageFormat("- {0} -");
		printMode = JTable.PrintMode.FIT_WIDTH;
		boolean showPrintDialog = false;
		try
		{
			boolean complete = table.print(printMode, headerFormat, footerFormat,
				showPrintDialog, null, false);
			if( ! complete )
			{
				JOptionPane.showMessageDialog(this, "Print Failure", Messages.get("101"),
					JOptionPane.ERROR_MESSAGE);
			}
		} catch (PrinterException e)
		{
			System.err.println("Error printing: " + e.getMessage());
		} finally {
			footerFormat = null;
			printMode = null;
		}
	}
}
