/*
 * Shows working orders in a table. Records live in the orders vector, and each table row mirrors
 * one of them: hidden column 20 holds the record's index in that vector and column 21 its
 * highlight colour. Server messages arrive through onDataChanged, which adds, updates or nulls out
 * records and gathers changed pending rates for hashtable listeners. It then calls refreshTable
 * for either a full rebuild or an incremental append, and hands the vector to order listeners.
 * Quote maps from setRates rewrite only the Current column, and the popup and menu items act on
 * the selected row's record through the main frame.
 */
package com.briveren.fxtrader.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.AccountDataListener;
import com.briveren.fxtrader.model.AccountKeysListener;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.OrderListener;
import com.briveren.fxtrader.model.PendingUpdate;
import com.briveren.fxtrader.model.PriceRecord;
import com.briveren.fxtrader.model.QuoteListener;
import com.briveren.fxtrader.model.Theme;
import com.briveren.fxtrader.model.TradeRecord;

public class WorkingOrderFrame extends TradeTableFrame implements QuoteListener, AccountKeysListener, ActionListener, MouseListener
{
	/**
	 * Quote map keyed by contract, read by refreshTable in context 3 to fill the Current column;
	 * setRates replaces it as a whole.
	 */
	private LinkedHashMap rates = null;

	/**
	 * Owning main window, cast from the JFrame given to the constructor; used for dialogs, menu
	 * registration, operator credentials and sending messages.
	 */
	TradingFrameBase mainFrame;
	/**
	 * Every received order, addressed by the position stored in column 20 of its table row;
	 * deleted orders leave a null slot instead of being removed, so stored positions and the
	 * indices in itemsAdded stay valid.
	 */
	private java.util.Vector orders = new java.util.Vector();
	/**
	 * Account ids shown while View Selected is checked; null or empty applies no account filter in
	 * refreshTable.
	 */
	private HashSet selectedIds = null;

	/**
	 * Order number string to rate string; onDataChanged removes the entry when that order first
	 * arrives and uses a positive value as its alert rate.
	 */
	private Hashtable rateByOrderNo = new Hashtable();
	/**
	 * Order number strings checked for a newly arrived order while autoExecute is set.
	 */
	private HashSet autoExecIds = new HashSet();
	/**
	 * Last PendingUpdate sent to hashtable listeners per order number, so an unchanged rate is not
	 * sent again.
	 */
	private HashMap pendingPrices = new HashMap();

	Color pinkColor = new Color(247, 0, 160);
	Color redColor = new Color(255, 0, 0);
	/**
	 * Colour written to column 21 for orders whose alert rate is positive.
	 */
	Color highlightColor = pinkColor;

	/**
	 * Account, contract and amount of the record under the selection when the popup opened; the
	 * new-order menu items pass them to showOrderDialog, and null account or contract disables
	 * those items.
	 */
	private String selectedAccount = null;
	private String selectedContract = null;
	private double selectedAmount = 0;

	private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
	private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);
	private JCheckBoxMenuItem viewAllOrderItem = new JCheckBoxMenuItem("View All Order", true);
	private JCheckBoxMenuItem viewAlertedOrderItem = new JCheckBoxMenuItem("View Alerted Order", false);
	private JCheckBoxMenuItem viewManualLiquidateItem = new JCheckBoxMenuItem("View Manual Liquidate Order", false);
	private JCheckBoxMenuItem hideManualLiquidateItem = new JCheckBoxMenuItem("Hide Manual Liquidate Order", true);

	private JMenuItem editOrderItem = new JMenuItem("Edit Order");
	private JMenuItem resetAlertItem = new JMenuItem("Reset Alert Order");
	private JMenuItem executeOrderItem = new JMenuItem("Execute Order");
	private JMenuItem cancelOrderItem = new JMenuItem("Cancel Order");
	private JMenuItem cancelAllItem = new JMenuItem("Cancel All Orders");

	private JMenuItem buyLimitItem = new JMenuItem("Buy Limit Order");
	private JMenuItem sellLimitItem = new JMenuItem("Sell Limit Order");
	private JMenuItem buyStopItem = new JMenuItem("Buy Stop Order");
	private JMenuItem sellStopItem = new JMenuItem("Sell Stop Order");
	private JMenuItem marketBuyItem = new JMenuItem("Market Buy");
	private JMenuItem marketSellItem = new JMenuItem("Market Sell");

	private JMenuItem printItem4 = new JMenuItem("Print");

	private BlinkThread pendingHandler = null;
	/**
	 * True for admin users; adds the all/alerted order view items to the popup menu.
	 */
	private boolean showOrderViews = false;
	/**
	 * While set, refreshTable leaves the table untouched and onDataChanged builds execute requests
	 * for new orders listed in autoExecIds.
	 */
	private boolean autoExecute = false;

	/**
	 * Width given to the account column when expanded; the same value appears in that column's
	 * definition.
	 */
	private static int defaultPaneHeight = 95;

	/**
	 * Set after each data message is applied; cleared by clearOrders.
	 */
	private boolean loaded = false;
	private Vector hashtableListeners = new Vector();
	private Vector orderListeners = new Vector();

	/**
	 * Builds the columns, menus and mouse listeners and leaves the frame hidden; mainFrame must be
	 * a TradingFrameBase or the cast throws ClassCastException.
	 */
	public WorkingOrderFrame(JFrame mainFrame, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, ImageIcon icon, boolean isAdmin)
	{
		super(300, 100, 650, 250, title, resizable, closable, maximizable, iconifiable, icon, true);

		this.showOrderViews = isAdmin;

		this.mainFrame = (TradingFrameBase) mainFrame;

		this.setTableName("WorkingOrder");
		int w0 = 0, w1 = 0, w2 = 80, w3 = 50, w4 = 0, w5 = 95, w6 = 0, w7 = 90, wTS = 0, wTS2 = 0, w8 = 70, referenceWidth = 70, w9 = 0, w10 = 0, w11 = 0;

		// Twenty-two columns whose positions matter, because refreshTable and the menu handlers
		// address cells by index: 20 holds the order's vector index and 21 the highlight colour.
		Vector columns = new Vector(20);

		columns.add(new ColumnDef("Acc", defaultPaneHeight, 0, 2, -1));
		columns.add(new ColumnDef("Ref", 60, 0, 2, -1));
		columns.add(new ColumnDef("OrderDate", 125, 0, 0, -1));
		columns.add(new ColumnDef("SysTime", w11, 0, 0, -1));
		columns.add(new ColumnDef("Contract", 70, 7, 0, -1));
		columns.add(new ColumnDef("B/S", w3, 1, 0, -1));
		columns.add(new ColumnDef("Lot", w2, 0, 4, 1));
		columns.add(new ColumnDef("Bought Lot", w9, 0, 4, 1));
		columns.add(new ColumnDef("Sold Lot", w9, 0, 4, 1));
		columns.add(new ColumnDef("Amount", w7, 0, 4, 2));
		columns.add(new ColumnDef("Request Rate", 80, 0, 4, -1));

		columns.add(new ColumnDef("Current", 80, 0, 4, -1));
		columns.add(new ColumnDef("S/L", 70, 3, 0, -1));
		columns.add(new ColumnDef("TakeProfitRate", 80, 0, 4, -1));
		columns.add(new ColumnDef("CutLossRate", 80, 0, 4, -1));

		columns.add(new ColumnDef("GT", 80, 4, 0, -1));
		columns.add(new ColumnDef("Liq. Method", 80, 5, 0, -1));

		columns.add(new ColumnDef("OpenRef", referenceWidth, 0, 2, -1));
		columns.add(new ColumnDef("OCO Ref", w5, 0, 2, -1));

		columns.add(new ColumnDef("TS", wTS, 0, 4, -1));

		columns.add(new ColumnDef("Index", w10, 0, 2, -1));
		columns.add(new ColumnDef("fColor", w10, 0, 2, -1));

		setRows(columns, true);
		detailPanel.setVisible(false);
		this.setDatePanelVisible(false, false);

		useAlternateDetail = true;

		this.setupMenu();

		this.table.addMouseListener(this);
		this.scrollPane.addMouseListener(this);
		this.addMouseListener(this);

		this.setVisible(false);

		this.selectRow(1, false);
	}

	/**
	 * Stores the plain caption so updateTitle can append the active view filters without stacking
	 * them on repeated calls.
	 */
	@Override
	public void setTitle(String s)
	{
		caption = s;
		updateTitle();
	}

	/**
	 * For example, caption "Working Order" with View Selected checked gives "Working Order  (View
	 * Selected)", and with View Alerted Order also checked that suffix follows.
	 */
	public void updateTitle()
	{
		String s = caption;
		if(viewSelectedItem.getState())
		{
			s = s + "  (" + viewSelectedItem.getText() + ")";
		}
		if(viewAlertedOrderItem.getState())
		{
			s = s + "  (" + viewAlertedOrderItem.getText() + ")";
		}
		super.setTitle(s);
	}

	/**
	 * Shows or collapses the account column by switching its width between defaultPaneHeight and
	 * zero.
	 */
	public void setExpanded(boolean b)
	{
		if(b)
		{
			this.setColumnWidth(0, defaultPaneHeight);
		}
		else
		{
			this.setColumnWidth(0, 0);
		}
	}

	private void setupMenu()
	{
		// The button groups make View All/View Selected and View All Order/View Alerted Order
		// mutually exclusive pairs.
		ButtonGroup opt1 = new ButtonGroup();
		opt1.add(viewAllItem);
		opt1.add(viewSelectedItem);
		popupMenu.add(viewAllItem);
		popupMenu.add(viewSelectedItem);
		popupMenu.addSeparator();

		ButtonGroup opt2 = new ButtonGroup();
		opt2.add(viewAllOrderItem);
		opt2.add(viewAlertedOrderItem);

		// The order-view items appear in the popup only for admin users, though they are
		// registered on the main menu below for everyone.
		if(showOrderViews)
		{
			popupMenu.add(viewAllOrderItem);
			popupMenu.add(viewAlertedOrderItem);
			popupMenu.addSeparator();
		}

		popupMenu.add(editOrderItem);
		popupMenu.add(executeOrderItem);
		popupMenu.add(cancelOrderItem);
		popupMenu.addSeparator();

		popupMenu.add(marketBuyItem);
		popupMenu.add(marketSellItem);
		popupMenu.add(buyLimitItem);
		popupMenu.add(sellLimitItem);
		popupMenu.add(buyStopItem);
		popupMenu.add(sellStopItem);
		popupMenu.addSeparator();

		popupMenu.add(printItem4);

		// Detach and attach appear in the popup only outside trading hours.
		if(!(mainFrame.isTradingHours()))
		{
			popupMenu.addSeparator();
			popupMenu.add(detachItem);
			popupMenu.add(attachItem);
		}

		// Add menu item to main menu.
		mainFrame.addMenuItem(viewAllItem, "ViewAll");
		mainFrame.addMenuItem(viewSelectedItem, "ViewSelected");
		mainFrame.addMenuItem(viewAllOrderItem, "ViewAllOrder");
		mainFrame.addMenuItem(viewAlertedOrderItem, "ViewAlertedOrder");
		mainFrame.addMenuItem(viewManualLiquidateItem, "ViewManualLiquidateOrder");
		mainFrame.addMenuItem(hideManualLiquidateItem, "HideManualLiquidateOrder");
		mainFrame.addMenuItem(editOrderItem, "EditOrder");
		mainFrame.addMenuItem(executeOrderItem, "ExecuteOrder");
		mainFrame.addMenuItem(cancelOrderItem, "CancelOrder");
		mainFrame.addMenuItem(cancelAllItem, "CancelAllOrders");
		mainFrame.addMenuItem(resetAlertItem, "ResetAlertOrder");

		mainFrame.addMenuItem(marketBuyItem, "BuyDeal");
		mainFrame.addMenuItem(marketSellItem, "SellDeal");
		mainFrame.addMenuItem(buyLimitItem, "BuyLimitOrder");
		mainFrame.addMenuItem(sellLimitItem, "SellLimitOrder");
		mainFrame.addMenuItem(buyStopItem, "BuyStopOrder");
		mainFrame.addMenuItem(sellStopItem, "SellStopOrder");
		mainFrame.addMenuItem(printItem4, "Print");
		printItem4.addActionListener(this);
		mainFrame.addMenuItem(detachItem, "Detach");
		mainFrame.addMenuItem(attachItem, "Attach");

		// Add listener.
		viewAllItem.addActionListener(this);
		viewSelectedItem.addActionListener(this);
		viewAllOrderItem.addActionListener(this);
		viewAlertedOrderItem.addActionListener(this);
		editOrderItem.addActionListener(this);
		executeOrderItem.addActionListener(this);
		cancelOrderItem.addActionListener(this);
		cancelAllItem.addActionListener(this);
		resetAlertItem.addActionListener(this);

		buyLimitItem.addActionListener(this);
		sellLimitItem.addActionListener(this);
		buyStopItem.addActionListener(this);
		sellStopItem.addActionListener(this);
		marketBuyItem.addActionListener(this);
		marketSellItem.addActionListener(this);
	}

	/**
	 * Dispatches on the event source; every path reaches the superclass handler at the end except
	 * the early return when no record is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Changing a view filter rebuilds the whole table with context 1, so every row is
		// re-filtered by account and alert state.
		if(e.getSource() == viewAllItem | e.getSource() == viewSelectedItem)
		{
			refreshTable(true, 1, null);
			updateTitle();
		}
		else if(e.getSource() == viewAllOrderItem | e.getSource() == viewAlertedOrderItem)
		{
			refreshTable(true, 1, null);
			updateTitle();
		}

		else if(e.getSource() == viewManualLiquidateItem)
		{
			refreshTable(true, 1, null);
		}
		else if(e.getSource() == hideManualLiquidateItem)
		{
			refreshTable(true, 1, null);
		}
		else if(e.getSource() == buyLimitItem)
		{
			// Limit items pass true, stop items false and market items null as the sixth argument,
			// each with the account, contract and amount captured by showPopup.
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "B", this.selectedAmount, -1, true, 0);
		}
		else if(e.getSource() == sellLimitItem)
		{
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "S", this.selectedAmount, -1, true, 0);
		}
		else if(e.getSource() == buyStopItem)
		{
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "B", this.selectedAmount, -1, false, 0);
		}
		else if(e.getSource() == sellStopItem)
		{
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "S", this.selectedAmount, -1, false, 0);
		}
		else if(e.getSource() == marketBuyItem)
		{
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "B", this.selectedAmount, -1, null, 0);
		}
		else if(e.getSource() == marketSellItem)
		{
			mainFrame.showOrderDialog(this.selectedAccount, this.selectedContract, "S", this.selectedAmount, -1, null, 0);
		}
		else if(e.getSource() == editOrderItem || e.getSource() == executeOrderItem || e.getSource() == cancelOrderItem || e.getSource() == resetAlertItem)
		{
			// The selected row's column 20 gives the order's index in orders; no selection or an
			// index below zero returns without reaching the superclass handler.
			TradeRecord rec = null;
			int i = table.getSelectedRow();
			if(i >= 0 && i < tableModel.getRowCount())
			{
				int ii = Formatter.parseInt((String)tableModel.getValueAt(i, 20), -1);
				if(ii >= 0)
				{
					rec = (TradeRecord) orders.elementAt(ii);
				}
			}

			if(rec == null)
			{
				return;
			}

			if(e.getSource() == editOrderItem)
			{
				mainFrame.showOrderWindow(rec, true);
			}
			else if(e.getSource() == executeOrderItem)
			{
				mainFrame.showOrderWindow(rec, false);
			}
			else if(e.getSource() == cancelOrderItem)
			{
				String toId = rec.accountId;
				String orderNo = String.valueOf(rec.orderNo);

				// Result 0 is YES_OPTION; on No nothing is sent.
				if(JOptionPane.showConfirmDialog(this, Messages.getText("619") + " " + orderNo + "?", Messages.getText("108"), JOptionPane.YES_NO_OPTION) == 0)
				{
					// Cancel order.
					FieldCodec fCodec = new FieldCodec(2, 11);
					fCodec.addField("type", "1");
					fCodec.addField("reply", "accept");
					fCodec.addField("comment", "");
					fCodec.addField("otype", "0");
					fCodec.addField("order", "cancel");
					fCodec.addField("gc", mainFrame.groupCode);
					fCodec.addField("ac", toId);
					fCodec.addField("orderno", orderNo);
					fCodec.addField("override", "1");
					fCodec.addField("orid", mainFrame.operatorId);
					fCodec.addField("orpwd", mainFrame.operatorPassword);
					// The direct and autodeal flags switch together on whether the main frame's
					// short name is "1".
					if(mainFrame.getShortName().equals("1"))
					{
						fCodec.addField("direct", "y");
						fCodec.addField("autodeal", "0");
					}
					else
					{
						fCodec.addField("direct", "n");
						fCodec.addField("autodeal", "1");
					}
					fCodec.addField("role", mainFrame.role);
					fCodec.addField("ocoref", "-1");
					fCodec.addField("liqmethod", "-1");
					fCodec.addField("liqref", "");
					fCodec.addField("liqrate", "");
					mainFrame.sendMessage(fCodec.serialize());
					fCodec = null;
				}
				rec = null;
			}
			else if(e.getSource() == resetAlertItem)
			{
				// Reset is sent only when the short name is "1" and only for an order with a
				// positive alert rate; otherwise message 629 is shown.
				if(mainFrame.getShortName().equals("1"))
				{
					String toId = rec.accountId;
					String orderNo = String.valueOf(rec.orderNo);

					if(rec.alertRate > 0)
					{
						FieldCodec fCodec = new FieldCodec(2, 61);
						fCodec.addField("type", "1");
						fCodec.addField("reply", "accept");
						fCodec.addField("comment", "");
						fCodec.addField("otype", "0");
						fCodec.addField("order", "reset");
						fCodec.addField("gc", mainFrame.groupCode);
						fCodec.addField("ac", toId);
						fCodec.addField("orderno", orderNo);
						fCodec.addField("override", "1");
						fCodec.addField("orid", mainFrame.operatorId);
						fCodec.addField("orpwd", mainFrame.operatorPassword);
						fCodec.addField("direct", "y");
						fCodec.addField("autodeal", "0");
						fCodec.addField("role", mainFrame.role);
						fCodec.addField("ocoref", "-1");
						fCodec.addField("liqmethod", "-1");
						fCodec.addField("liqref", "");
						fCodec.addField("liqrate", "");
						mainFrame.sendMessage(fCodec.serialize());

						fCodec = null;
					}
					else
					{
						JOptionPane.showMessageDialog(this, Messages.getText("629"), Messages.getText("101"), JOptionPane.ERROR_MESSAGE);
					}

					rec = null;
				}
			}
		}
		else if(e.getSource() == this.printItem4)
		{
			printTable();
		}

		super.actionPerformed(e);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Selects the row under the pointer first so showPopup and the menu handlers act on the
	 * clicked row; a single right click then opens the popup.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		int i = table.rowAtPoint(e.getPoint());
		int j = table.columnAtPoint(e.getPoint());
		if(i >= 0 && i < tableModel.getRowCount() && j >= 0 && j < tableModel.getColumnCount())
		{
			table.setRowSelectionInterval(i, i);
		}

		if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
		{
		}
		else if(e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1)
		{
			showPopup(table, e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Stores the new quote map and rewrites only the Current column of existing rows (context 3,
	 * not a first refresh).
	 */
	@Override
	public void setRates(LinkedHashMap rates)
	{
		if(this.rates != null)
		{
			this.rates = null;
		}

		this.rates = rates;

		this.refreshTable(false, 3, null);
	}

	/**
	 * Applies one server message carrying noitem orders whose fields are suffixed by item number,
	 * such as ono3 and price3 for the third. Status 4, or an empty order list before the message,
	 * forces a full table rebuild; otherwise only new records are appended. After the table,
	 * hashtable listeners get the changed pending rates and order listeners the live orders
	 * vector, null slots included.
	 */
	@Override
	public void onDataChanged(FieldCodec fCodec)
	{
		boolean refreshAll = false;

		String status = fCodec.getField("status");

		Vector itemsAdded = null;

		if(status.equals("4"))
		{
			refreshAll = true;
		}
		else
		{
			if(orders.size() == 0)
			{
				refreshAll = true;
			}
		}

		int orderCount = 0;

		int newCount = 0;
		int updateCount = 0;
		int deleteCount = 0;
		int i, j;
		String is;

		// A missing or unparsable noitem gives 0, so no items are processed.
		String ln = fCodec.getField("noitem");
		orderCount = Formatter.parseInt(ln, 0);
		System.out.println("W  : " + orderCount);

		Vector vAutoExec = new Vector();

		TradeRecord rec = null;
		Hashtable h = null;
		// The vector stays locked for the whole batch, so findOpenOrderNos, which locks the same
		// vector, never sees a half-applied message.
		synchronized(orders)
		{
			for(i = 1; i <= orderCount; i++)
			{
				is = fCodec.getField("_is" + i);
				// Items whose order number is 0 or below, or fails to parse (-1), are skipped
				// entirely.
				j = Formatter.parseInt(fCodec.getField("ono" + i), -1);

				String accId = fCodec.getField("ac" + i);
				String currentAcc = fCodec.getField("gc" + i);
				String sJ = String.valueOf(j);
				String toId = currentAcc == null ? "" : currentAcc;

				ln = null;

				int k = -1;
				if(j > 0)
				{
					k = indexOfOrder(j);

					// A missing _is flag counts like 1 or 2: create the record if indexOfOrder
					// found none, else update it in place; items without an account id are
					// ignored.
					if(is == null || is.equals("1") || is.equals("2"))
					{
						if(accId != null && !accId.equals(""))
						{
							rec = null;
							if(k < 0)
							{
								rec = new TradeRecord(j);
								newCount++;
							}
							else
							{
								rec = (TradeRecord) orders.elementAt(k);
								updateCount++;
							}

							if(rec != null)
							{
								// Fill in data here.
								rec.accountId = accId;
								rec.contract = fCodec.getField("mkt" + i);
								rec.side = fCodec.getField("b/s" + i);
								rec.orderDate = fCodec.getField("amended" + i);
								rec.price = Formatter.parseDouble(fCodec.getField("price" + i), 0.0);
								rec.amount = Formatter.parseRounded(fCodec.getField("amount" + i), 0, 0);
								rec.profitLossType = Formatter.parseInt(fCodec.getField("s/l" + i), 0);

								// Only good-till type 0 keeps a time string; refreshTable shows a
								// label for types 1 and 2.
								rec.goodTillType = Formatter.parseInt(fCodec.getField("gt" + i), 0);	// GT
								rec.goodTillTime = "";
								if(rec.goodTillType == 0)
								{
									rec.goodTillTime = fCodec.getField("gttime" + i);
								}
								else if(rec.goodTillType == 1)
								{
									rec.goodTillTime = "";
								}

								rec.dealer = fCodec.getField("dealer" + i);
								// Decimals default to 4 when absent and set how price, take-profit
								// and cut-loss rates are formatted.
								rec.decimals = Formatter.parseInt(fCodec.getField("dp" + i), 4);
								rec.contractSize = Formatter.parseDouble(fCodec.getField("cs" + i), 0.0);
								rec.status = 0;

								rec.liquidateMethod = Formatter.parseInt(fCodec.getField("liqmethod" + i), -1);
								rec.ocoRef = Formatter.parseInt(fCodec.getField("ocoref" + i), -1);
								rec.liquidateRate = Formatter.parseDouble(fCodec.getField("liqrate" + i), -1.0);
								rec.liquidateRef = fCodec.getField("liqref" + i);
								rec.trailingStop = Formatter.parseInt(fCodec.getField("trail" + i), -1);

								// For manual liquidation, for example liquidateRef "71|a,72|b"
								// gives liquidateRefList "71, 72" and liquidateContractId "71"; an
								// entry with no '|' or with '|' first is skipped.
								if(rec.liquidateMethod == 3 && rec.liquidateRef != null && rec.liquidateRef.length() > 0)
								{
									// Entries are separated by ',' and each starts with a reference before '|'.
									StringBuffer b = new StringBuffer();
									String contractId = null;
									StringTokenizer st = new StringTokenizer(rec.liquidateRef, ",");
									while(st.hasMoreElements())
									{
										String s = st.nextToken();
										if(s != null && s.length() > 0)
										{
											int x = s.indexOf("|");
											if(x > 0)
											{
												if(b.length() != 0)
												{
													b.append(", ");
												}
												b.append(s.substring(0, x)); // Only ref number
												if(contractId == null)
												{
													contractId = s.substring(0, x);
												}
											}
										}
										s = null;
									}
									st = null;

									rec.liquidateRefList = b.toString();
									rec.liquidateContractId = contractId;

									b = null;
									contractId = null;
								}

								// A rate of zero or below, including a missing one, leaves the
								// take-profit or cut-loss column blank.
								double profitRate = Formatter.parseDouble(fCodec.getField("profitrate" + i), 0.0);
								double cutRate = Formatter.parseDouble(fCodec.getField("cutrate" + i), 0.0);
								if(profitRate > 0)
								{
									// Format the rate.
									rec.second = Formatter.formatRate(profitRate, rec.decimals, rec.decimals);
								}
								else
								{
									rec.second = null;
								}

								if(cutRate > 0)
								{
									// Format the rate.
									rec.third = Formatter.formatRate(cutRate, rec.decimals, rec.decimals);
								}
								else
								{
									rec.third = null;
								}

								// Only a newly created record consults the stored alert rates and
								// auto-exec ids and is appended to the vector.
								if(k < 0)
								{
									// Add new.
									String s = String.valueOf(j);
									double d = 0;

									if(rateByOrderNo.size() > 0)
									{
										if(rateByOrderNo.containsKey(s))
										{
										}
									}
									// The stored rate is consumed here whether or not it is used;
									// only a positive value becomes alertRate, which drives the
									// highlight colour and the View Alerted Order filter.
									d = Formatter.parseDouble((String)rateByOrderNo.remove(s), 0.0);
									int offsetUnit = 0;
									if(d > 0)
									{
										if(rec.profitLossType == 0)
										{
											offsetUnit = -1;
										}
										else
										{
											offsetUnit = 1;
										}

										if(offsetUnit != 0)
										{
											rec.alertRate = d;
										}
										else
										{
											rec.alertRate = rec.price;
										}
									}

									// Check for auto exec.
									if(autoExecute && autoExecIds.contains(s))
									{
										// Builds an execute request for the new order's full
										// amount at its alert rate and collects it in vAutoExec.
										FieldCodec fc = new FieldCodec(2, 10);
										fc.addField("order", "execute");
										fc.addField("autogen", "");
										fc.addField("type", "1");
										fc.addField("direct", "y");
										fc.addField("reply", "accept");
										fc.addField("toid", rec.accountId);
										fc.addField("gc", "");
										fc.addField("ac", rec.accountId);
										fc.addField("orderno", String.valueOf(rec.orderNo));
										fc.addField("contract", rec.contract);
										fc.addField("b/s", rec.side);
										fc.addField("price", String.valueOf(rec.alertRate));
										fc.addField("amount", String.valueOf(rec.amount));
										fc.addField("comment", "");
										fc.addField("liqmethod", String.valueOf(rec.liquidateMethod));
										fc.addField("liqref", rec.liquidateRef);
										fc.addField("override", "0");
										fc.addField("autoexec", "1");
										vAutoExec.add(fc);
										fc = null;
									}
									s = null;

									// The new record's vector index is recorded in itemsAdded so
									// refreshTable appends rows for just these records.
									orders.add(rec);
									k = orders.size() - 1;
									Integer ik = new Integer(k);
									if(itemsAdded == null)
									{
										itemsAdded = new Vector();
									}
									itemsAdded.add(ik);
									ik = null;
								}

								// For orders with a manual liquidation reference, tracks the
								// formatted price under the first reference plus "L" for
								// profitLossType 0 or "S" otherwise, e.g. "71L"; only a new entry
								// or a changed rate goes into h for the hashtable listeners.
								if(rec.liquidateContractId != null)
								{
									// Check pending.
									String rate = Formatter.formatRate(rec.price, rec.decimals, rec.decimals);
									String contractId = rec.liquidateContractId + (rec.profitLossType == 0 ? "L" : "S");
									PendingUpdate p = (PendingUpdate) pendingPrices.get(sJ);
									if(p == null)
									{
										p = new PendingUpdate(sJ, contractId, rate);
										pendingPrices.put(sJ, p);
									}
									else
									{
										if(!p.rate.equals(rate))
										{
											p.rate = rate;
										}
										else
										{
											p = null;
										}
									}

									if(p != null)
									{
										if(h == null)
										{
											h = new Hashtable();
										}
										h.put(sJ, p);
									}

									p = null;
									contractId = null;
									rate = null;
								}

								rec = null;
							}
							else
							{
								System.out.println("Fail to update Working Order : " + j);
							}
						}
					}
					else if(is.equals("3"))
					{
						// Status 3 deletes: the slot becomes null so stored indices stay valid and
						// refreshTable later drops the row; any pending entry is removed and sent
						// once more with a null rate.
						if(k > -1)
						{
							orders.setElementAt(null, k);
							deleteCount++;

							if(pendingPrices.containsKey(sJ))
							{
								PendingUpdate p = (PendingUpdate) pendingPrices.remove(sJ);
								if(p != null)
								{
									p.rate = null;
									if(h == null)
									{
										h = new Hashtable();
									}
									h.put(sJ, p);
									p = null;
								}
							}
						}
					}
				}

				sJ = null;
				toId = null;
				currentAcc = null;
				accId = null;
				is = null;
			}
		}

		loaded = true;
		if(newCount > 0)
		{
			System.out.println("W+ : " + newCount);
		}
		if(updateCount > 0)
		{
			System.out.println("WU : " + updateCount);
		}
		if(deleteCount > 0)
		{
			System.out.println("W- : " + deleteCount);
		}

		updateHighlight(true, true);

		// The table is touched only when something was created, updated or deleted; refreshTable
		// empties itemsAdded.
		if(newCount > 0 || updateCount > 0 || deleteCount > 0)
		{
			refreshTable(refreshAll, 1, itemsAdded);
		}

		// h is cleared as soon as the listeners return, so a listener must copy whatever it needs
		// to keep.
		if(h != null && h.size() > 0)
		{
			notifyHashtableListeners(h);
			h.clear();
		}
		h = null;

		// Notify listeners.
		notifyOrderListeners(orders);
	}

	/**
	 * Replaces the filter set; the table is rebuilt only while View Selected is active, since View
	 * All ignores the set.
	 */
	@Override
	public void setSelectedIds(HashSet s)
	{
		if(this.selectedIds != null)
		{
			this.selectedIds = null;
		}
		this.selectedIds = s;

		if(! viewAllItem.getState())
		{
			refreshTable(true, 1, null);
		}

		return;
	}

	/**
	 * Writes orders into the table. Context 1 rewrites all data columns, 2 only the highlight
	 * column 21, and 3 only the Current column 11 from rates. With firstRefresh all rows are
	 * dropped and every order passing the filters is added; otherwise existing rows are updated
	 * and rows for the vector indices in orderIndices are appended. Returns false only when orders
	 * is null.
	 */
	public boolean refreshTable(boolean firstRefresh, int context, java.util.Vector orderIndices)
	{
		if(this.orders == null)
		{
			return false;
		}

		if(!autoExecute)
		{
			int h = 0;
			boolean changed = false;

			boolean updateDetail = false;

			int i;
			double sumBuy = 0, sumSell = 0, sumTotal = 0;
			int startingRow = 0;
			// Emptying the model means the update loop below does nothing on a first refresh.
			if(firstRefresh)
			{
				tableModel.setRowCount(0);
			}
			else
			{
				// Incremental refreshes treat the last row as the totals row and skip it.
				startingRow = 1;
			}

			try
			{
				synchronized(tableModel)
				{
					int ii = 0;
					TradeRecord rec = null;
					// Walks bottom-up so removing a row does not shift rows that are still to be
					// visited.
					i = tableModel.getRowCount() - 1 - startingRow;
					while(i >= 0)
					{
						// Rows whose column 20 is out of range are left as they are.
						ii = Formatter.parseInt((String) tableModel.getCell(i, 20), -1);
						if(ii >= 0 && ii < orders.size())
						{
							rec = (TradeRecord) orders.elementAt(ii);
							// A null slot, left by a status 3 message, removes its row and marks
							// the table changed.
							if(rec != null)
							{
								if(context == 1)
								{
									tableModel.setCell(rec.accountId, i, 0); // Acc No.
									tableModel.setCell(rec.orderDate, i, 2); // Order Date
									tableModel.setCell(rec.systemTime, i, 3); // Sys. Time
									tableModel.setCell(rec.contract, i, 4); // Mkt

									// Lots are amount divided by contract size, e.g. 250000 /
									// 100000 = 2.5, shown under Bought Lot or Sold Lot by side and
									// summed for the totals row; updated rows show Buy or Sell,
									// while appended rows show the raw side value.
									if(rec.side.startsWith("B"))
									{
										tableModel.setCell("Buy", i, 5);

										tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), i, 7);
										tableModel.setCell("", i, 8);
										sumBuy += (rec.amount / rec.contractSize);
									}
									else
									{
										tableModel.setCell("Sell", i, 5);

										tableModel.setCell("", i, 7);
										tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), i, 8);
										sumSell += (rec.amount / rec.contractSize);
									}
									sumTotal += (rec.amount / rec.contractSize);

									tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), i, 6);
									tableModel.setCell(Formatter.formatAmount(rec.amount), i, 9);
									tableModel.setCell(Formatter.formatRate(rec.price, rec.decimals, rec.decimals), i, 10); // Price

									if(rec.profitLossType == 0)
									{
										tableModel.setCell(Theme.sideLabels[0], i, 12);
									}
									else if(rec.profitLossType == 1)
									{
										tableModel.setCell(Theme.sideLabels[1], i, 12);
									}

									tableModel.setCell(rec.second, i, 13);
									tableModel.setCell(rec.third, i, 14);

									if(rec.goodTillType == 1)
									{
										tableModel.setCell("GTC", i, 15);
									}
									else if(rec.goodTillType == 2)
									{
										tableModel.setCell("Day End", i, 15);
									}
									else if(rec.goodTillType == 0)
									{
										tableModel.setCell(rec.goodTillTime, i, 15);
									}

									if(rec.liquidateMethod == 1)
									{
										tableModel.setCell("LIFO", i, 16);
										tableModel.setCell("", i, 17);
									}
									else if(rec.liquidateMethod == 2)
									{
										tableModel.setCell("FIFO", i, 16);
										tableModel.setCell("", i, 17);
									}
									else if(rec.liquidateMethod == 3)
									{
										tableModel.setCell("MANUAL", i, 16);
										tableModel.setCell(rec.liquidateRefList, i, 17);
									}
									else
									{
										tableModel.setCell("NEW", i, 16);
										tableModel.setCell("", i, 17);
									}

									// OCO Ref
									if(rec.ocoRef >= 0)
									{
										tableModel.setCell(String.valueOf(rec.ocoRef), i, 18);
									}
									else
									{
										tableModel.setCell("", i, 18);
									}

									// Trailer
									if(rec.trailingStop > 0)
									{
										tableModel.setCell(String.valueOf(rec.trailingStop), i, 19);
									}
									else
									{
										tableModel.setCell("", i, 19);
									}
								}
								else if(context == 2)
								{
									// Highlight.
									if(rec.alertRate > 0)
									{
										tableModel.setCell(highlightColor, i, 21);
									}
									else
									{
										tableModel.setCell(null, i, 21);
									}
								}
								else if(context == 3)
								{
									// Change rate only.
									PriceRecord rate = (PriceRecord) rates.get(rec.contract);
									// Contracts missing from rates leave the Current cell
									// unchanged.
									if(rate != null)
									{
										h = 0;

										// A buy order shows getRate when the quote side is "1", a
										// sell order when it is "0"; every other combination shows
										// getCounterRate.
										if((rec.side.equals("B") && rate.quoteSide.equals("1")) || (rec.side.equals("S") && rate.quoteSide.equals("0")))
										{
											tableModel.setCell(Formatter.formatRate(rate.getRate(-1), rate.decimals, rate.decimals), i, 11); // Current rate
											// The rate scaled to an integer, e.g. 1.23456 with 5
											// decimals gives 123456.
											h = (int) Formatter.round(rate.getRate(-1) * Math.pow(10, rate.decimals), 0, 0);

										}
										else
										{
											tableModel.setCell(Formatter.formatRate(rate.getCounterRate(-1), rate.decimals, rate.decimals), i, 11); // Current rate
											h = (int) Formatter.round(rate.getCounterRate(-1) * Math.pow(10, rate.decimals), 0, 0);
										}

										rate = null;
									}
								}

								rec = null;
							}
							else
							{
								// Deleted record.
								tableModel.removeRow(i);
								changed = true;
							}
						}
						i--;
					}

					// On a first refresh every order is a candidate; otherwise only the indices in
					// orderIndices are.
					int rowCount = 0;
					if(firstRefresh)
					{
						rowCount = orders.size();
					}
					else
					{
						if(orderIndices != null && orderIndices.size() > 0)
						{
							rowCount = orderIndices.size();
						}
					}

					if(rowCount > 0)
					{
						Integer orderRefs = null;

						boolean willAdd = true;
						int index = tableModel.getRowCount();
						// Grows the table by the candidate count and, when incremental, starts
						// writing at the old totals row, so the totals move to the new last row.
						// Example: 5 rows (4 orders plus totals) and 2 new indices grow to 7 rows,
						// orders go to rows 4 and 5, and the count is trimmed to 6 + 1 = 7 with
						// totals in row 6.
						tableModel.setRowCount(index + rowCount);
						i = 0;
						index = index - startingRow;
						changed = true;
						int offsetUnit = -1;

						while(i < rowCount)
						{
							if(firstRefresh)
							{
								ii = i;
							}
							else
							{
								orderRefs = (Integer) orderIndices.elementAt(i);
								ii = orderRefs.intValue();
								orderRefs = null;
							}

							if(ii >= 0 && ii < orders.size())
							{
								rec = (TradeRecord) orders.elementAt(ii);
								if(rec != null)
								{
									willAdd = true;
									// View Selected hides other accounts' orders only when the
									// selected set is non-empty; View Alerted Order hides orders
									// without a positive alert rate.
									if(!viewAllItem.getState() && selectedIds != null && selectedIds.size() > 0 && !selectedIds.contains(rec.accountId))
									{
										willAdd = false;
									}
									else if(!viewAllOrderItem.getState() && rec.alertRate <= 0)
									{
										willAdd = false;
									}

									if(willAdd)
									{
										// Add this
										tableModel.setCell(rec.accountId, index, 0); // Acc No.
										tableModel.setCell(String.valueOf(rec.orderNo), index, 1);
										tableModel.setCell(rec.orderDate, index, 2); // Order Date
										tableModel.setCell(rec.systemTime, index, 3); // Sys. Time
										tableModel.setCell(rec.contract, index, 4); // Mkt
										tableModel.setCell(rec.side, index, 5);

										if(rec.side.startsWith("B"))
										{
											tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), index, 7);
											tableModel.setCell("", index, 8);
											sumBuy += (rec.amount / rec.contractSize);
										}
										else
										{
											tableModel.setCell("", index, 7);
											tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), index, 8);
											sumSell += (rec.amount / rec.contractSize);
										}
										sumTotal += (rec.amount / rec.contractSize);

										tableModel.setCell(Formatter.formatLot(rec.amount / rec.contractSize), index, 6);
										tableModel.setCell(Formatter.formatAmount(rec.amount), index, 9);
										tableModel.setCell(Formatter.formatRate(rec.price, rec.decimals, rec.decimals), index, 10); // Price

										if(rec.profitLossType == 0)
										{
											tableModel.setCell(Theme.sideLabels[0], index, 12);
										}
										else if(rec.profitLossType == 1)
										{
											tableModel.setCell(Theme.sideLabels[1], index, 12);
										}

										tableModel.setCell(rec.second, index, 13);
										tableModel.setCell(rec.third, index, 14);

										if(rec.goodTillType == 1)
										{
											tableModel.setCell("GTC", index, 15);
										}
										else if(rec.goodTillType == 2)
										{
											tableModel.setCell("Day End", index, 15);
										}
										else if(rec.goodTillType == 0)
										{
											tableModel.setCell(rec.goodTillTime, index, 15);
										}

										if(rec.liquidateMethod == 1)
										{
											tableModel.setCell("LIFO", index, 16);
											tableModel.setCell("", index, 17);
										}
										else if(rec.liquidateMethod == 2)
										{
											tableModel.setCell("FIFO", index, 16);
											tableModel.setCell("", index, 17);
										}
										else if(rec.liquidateMethod == 3)
										{
											tableModel.setCell("MANUAL", index, 16);
											tableModel.setCell(rec.liquidateRefList, index, 17);
										}
										else
										{
											tableModel.setCell("NEW", index, 16);
											tableModel.setCell("", index, 17);
										}

										// OCO Ref
										if(rec.ocoRef >= 0)
										{
											tableModel.setCell(String.valueOf(rec.ocoRef), index, 18);
										}
										else
										{
											tableModel.setCell("", index, 18);
										}

										// Trailer
										if(rec.trailingStop > 0)
										{
											tableModel.setCell(String.valueOf(rec.trailingStop), index, 19);
										}
										else
										{
											tableModel.setCell("", index, 19);
										}

										// Order index.
										tableModel.setCell(String.valueOf(ii), index, 20);

										// Highlight.
										if(rec.alertRate > 0)
										{
											tableModel.setCell(highlightColor, index, 21);
										}
										else
										{
											tableModel.setCell(null, index, 21);
										}

										index++;
									}
								}
							}
							i++;
						}

						// Trims the rows reserved for filtered-out candidates, keeping one slot
						// for the totals when incremental.
						tableModel.setRowCount(index + startingRow);
					}

					if(firstRefresh)
					{
						// A first refresh appends the totals row after the orders.
						tableModel.setRowCount(tableModel.getRowCount() + 1);
					}

					int lastRow = tableModel.getRowCount() - 1;
					if(lastRow == 0)
					{
						tableModel.refresh();
					}

					// Contexts 2 and 3 do not accumulate sums for existing rows, so the totals are
					// left as they were.
					if(context != 2 && context != 3)
					{
						tableModel.setCell(Formatter.formatLot(sumTotal), lastRow, 6);
						tableModel.setCell(Formatter.formatLot(sumBuy), lastRow, 7);
						tableModel.setCell(Formatter.formatLot(sumSell), lastRow, 8);
					}

					rec = null;

					// The model refresh and the detail refresh run only when rows changed and more
					// than the totals row exists.
					if(changed)
					{
						if(tableModel.getRowCount() > 1)
						{
							tableModel.refresh();
							updateDetail = true;
						}
					}

					if(updateDetail)
					{
						super.refreshDetail();
					}
				}
			}
			catch(Throwable e)
			{
				// Any failure, runtime errors included, is logged, all orders and cached state are
				// dropped through clearOrders, and a message is shown.
				ErrorLog.log(1, 4, e);
				Formatter.printError(e);
				this.clearOrders(false);
				showMessage();
			}

			// Keeps a selection so the menu handlers have a row; otherwise an empty table or a
			// highlight-only refresh is repainted.
			if(tableModel.getRowCount() > 0 && table.getSelectedRowCount() == 0)
			{
				table.setRowSelectionInterval(0, 0);
			}
			else if(tableModel.getRowCount() == 0 || context == 2)
			{
				table.repaint();
			}

			updateDetail = false;
		}

		if(orderIndices != null)
		{
			// Empties the caller's vector, such as itemsAdded from onDataChanged.
			orderIndices.clear();
		}

		orderIndices = null;
		return true;
	}

	/**
	 * Clearing rows also empties the orders vector and its caches, so the table and the vector are
	 * emptied together.
	 */
	@Override
	public void clearRows()
	{
		clearOrders(true);
	}

	/**
	 * Resets the orders, stored alert rates, auto-exec ids and pending updates, marks the frame
	 * not loaded, then clears the table through the superclass.
	 */
	public void clearOrders(boolean repaint)
	{
		orders.clear();
		rateByOrderNo.clear();
		autoExecIds.clear();
		pendingPrices.clear();

		loaded = false;

		super.clearRows();
	}

	/**
	 * Linear search by order number over non-null slots; returns the vector index, or -1 when no
	 * record matches.
	 */
	public int indexOfOrder(int i)
	{
		int j;
		TradeRecord rec = null;

		for(j = 0; j < orders.size(); j++)
		{
			rec = (TradeRecord) orders.elementAt(j);
			if(rec != null)
			{
				if(i == rec.orderNo)
				{
					return j;
				}
			}
		}

		return -1;
	}

	/**
	 * Same search as indexOfOrder, but returns the record itself, or null.
	 */
	public TradeRecord findOrder(int i)
	{
		int j;
		TradeRecord rec = null;
		TradeRecord result = null;

		for(j = 0; j < orders.size(); j++)
		{
			rec = (TradeRecord) orders.elementAt(j);
			if(rec != null)
			{
				if(i == rec.orderNo)
				{
					result = rec;
					break;
				}
			}
		}

		rec = null;

		return result;
	}

	/**
	 * Captures the selected record's account, contract and amount, sets visibility and enabled
	 * state of the items, then opens the popup at x, y over source.
	 */
	public void showPopup(Component source, int x, int y)
	{
		this.selectedAccount = null;
		this.selectedContract = null;
		this.selectedAmount = 0;
		int type = 0;

		// Account type "1" maps to bit 1, "3" to 2 and "2" to 4; Execute Order is shown only when
		// bit 1 is set, so only for type "1".
		if(mainFrame.getAccountType().equals("1"))
		{
			type = 1;
		}
		else if(mainFrame.getAccountType().equals("3"))
		{
			type = 2;
		}
		else if(mainFrame.getAccountType().equals("2"))
		{
			type = 4;
		}

		int accountType = (1 & type);
		if(accountType > 0)
		{
			executeOrderItem.setVisible(true);
		}
		else
		{
			executeOrderItem.setVisible(false);
		}

		boolean allowEdit = true;

		int i = table.getSelectedRow();
		// Order actions are enabled when any row is selected and the main frame is not busy; the
		// record lookup can still fail, leaving account and contract null.
		if(i >= 0 && i < tableModel.getRowCount() && !mainFrame.isBusy())
		{
			int ii = Formatter.parseInt((String)tableModel.getValueAt(i, 20), -1);
			if(ii >= 0 && ii < orders.size())
			{
				TradeRecord rec = (TradeRecord) orders.elementAt(ii);

				if(rec != null)
				{
					this.selectedAccount = rec.accountId;
					this.selectedContract = rec.contract;
					this.selectedAmount = rec.amount;
				}

				rec = null;
			}

			editOrderItem.setEnabled(true);
			executeOrderItem.setEnabled(true);
			cancelOrderItem.setEnabled(true);
			resetAlertItem.setEnabled(true);
		}
		else
		{
			allowEdit = false;
			editOrderItem.setEnabled(false);
			executeOrderItem.setEnabled(false);
			cancelOrderItem.setEnabled(false);
			resetAlertItem.setEnabled(false);
		}

		if(tableModel.getRowCount() > 0)
		{
			cancelAllItem.setEnabled(true);
		}
		else
		{
			cancelAllItem.setEnabled(false);
		}

		// The new-order items need both an account and a contract from the selected record.
		if(this.selectedAccount == null || this.selectedContract == null)
		{
			allowEdit = false;
		}

		marketBuyItem.setEnabled(allowEdit);
		marketSellItem.setEnabled(allowEdit);

		buyLimitItem.setVisible(true);
		sellLimitItem.setVisible(true);
		buyStopItem.setVisible(true);
		sellStopItem.setVisible(true);

		buyLimitItem.setEnabled(allowEdit);
		sellLimitItem.setEnabled(allowEdit);
		buyStopItem.setEnabled(allowEdit);
		sellStopItem.setEnabled(allowEdit);

		popupMenu.show(source, x, y);
	}

	/**
	 * Collects, as strings, the order numbers of the account's orders on the contract that have no
	 * OCO reference (-1) and are not manual liquidation (method 3); the result is empty when none
	 * match.
	 */
	public java.util.Vector findOpenOrderNos(String accountId, String contractId)
	{
		java.util.Vector result = new java.util.Vector();

		int i, j;
		TradeRecord rec = null;

		synchronized(orders)
		{
			for(j = 0; j < orders.size(); j++)
			{
				rec = (TradeRecord) orders.elementAt(j);
				if(rec != null)
				{
					if(accountId.equals(rec.accountId) && contractId.equals(rec.contract) && rec.ocoRef == -1 && rec.liquidateMethod != 3)
					{
						result.add(String.valueOf(rec.orderNo));
					}
				}
			}
		}
		rec = null;

		return result;
	}

	/**
	 * Prints fitted to page width with no header, a footer that puts the page number into {0}, no
	 * print dialog and non-interactive mode; a false result or a PrinterException shows Print
	 * Failure.
	 */
	public void printTable()
	{
		// Print the table
		MessageFormat headerFormat = null;
		MessageFormat footerFormat = new MessageFormat("- {0} -");
		try
		{
			boolean c = table.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, false, null, false);
			if(!c)
			{
				JOptionPane.showMessageDialog(this, "Print Failure", Messages.getText("101"), JOptionPane.ERROR_MESSAGE);
			}
		}
		catch(PrinterException pe)
		{
			System.err.println("Error printing: " + pe.getMessage());
			JOptionPane.showMessageDialog(this, "Print Failure", Messages.getText("101"), JOptionPane.ERROR_MESSAGE);
			headerFormat = null;
			footerFormat = null;
		}
		finally
		{
			headerFormat = null;
			footerFormat = null;
		}
	}

	/**
	 * Listeners receive the PendingUpdate tables built in onDataChanged, keyed by order number
	 * string.
	 */
	public void addHashtableListener(AccountDataListener l)
	{
		synchronized(hashtableListeners)
		{
			hashtableListeners.addElement(l);
		}
	}
	/**
	 * Copies the listener list under its lock and calls the listeners outside it, so a listener
	 * can register another without blocking or disturbing the iteration.
	 */
	public void notifyHashtableListeners(Hashtable h)
	{
		Enumeration enum1 = null;
		Vector vector = null;

		synchronized(hashtableListeners)
		{
			vector = (Vector) hashtableListeners.clone();
		}

		enum1 = vector.elements();
		while(enum1.hasMoreElements())
		{
			((AccountDataListener) enum1.nextElement()).dataChanged(h);
		}

		enum1 = null;
		vector = null;
	}

	/**
	 * Listeners are called after every data message with the full orders vector.
	 */
	public void addOrderListener(OrderListener l)
	{
		synchronized(orderListeners)
		{
			orderListeners.addElement(l);
		}
	}
	/**
	 * Uses the same snapshot pattern as notifyHashtableListeners; the vector passed is the live
	 * one, so listeners see later changes and null slots.
	 */
	public void notifyOrderListeners(Vector orders)
	{
		Enumeration enum1 = null;
		Vector vector = null;

		synchronized(orderListeners)
		{
			vector = (Vector) orderListeners.clone();
		}

		enum1 = vector.elements();
		while(enum1.hasMoreElements())
		{
			((OrderListener) enum1.nextElement()).ordersChanged(orders);
		}

		enum1 = null;
		vector = null;
	}
}
