/*
 * Shows the client's working orders in a sortable table and lets the user edit, execute, cancel or
 * reset an order, or place a new one for the same account and contract, from a popup menu. Server
 * update messages reach onUpdate, which merges them into the orders vector under its lock, then
 * calls refreshTable to rebuild or patch the rows and notifies rate and order listeners. Each
 * table row keeps its order's position in orders in column 20, so deleted orders leave a null slot
 * instead of being removed, and the row actions read that column to find their order. onMap
 * supplies quotes for the Current column and onSetUpdate supplies the account set for the View
 * Selected filter. showPopup must run before the order-entry menu items are used, because it
 * captures the selected account, contract and amount they send.
 */
package com.briveren.fxtrader.common.ui;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.CutLossEntry;
import com.briveren.fxtrader.common.util.VectorListener;
import com.briveren.fxtrader.common.util.DataRecord;
import com.briveren.fxtrader.common.util.MapListener;
import com.briveren.fxtrader.common.util.Quote;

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

/**
 * Acts as its own action and mouse listener for the table and menus, and as a set and map listener
 * so other components can push the account filter set and the latest quotes into it.
 */
public class WorkingOrderPanel extends TradeTableFrame implements ActionListener, MouseListener, com.briveren.fxtrader.common.util.SetListener, MapListener {

	/**
	 * Latest quotes keyed by contract, replaced wholesale by onMap and read by refreshTable mode 3
	 * to fill the Current column; it is null until the first onMap call.
	 */
	private LinkedHashMap rateMap = null;
	/**
	 * The owning trading window, which supplies menu registration, order placement, client and
	 * account codes, profile and user levels, and the message channel used below.
	 */
	TraderFrame parentFrame;
	
	/**
	 * Every order received since the last clearData, indexed by the position stored in table
	 * column 20. A deleted order leaves a null slot so those positions stay valid, and every walk
	 * over the list skips nulls. onUpdate and getOrderIdsFor lock on this vector.
	 */
	private java.util.Vector orders = new java.util.Vector();
	/**
	 * Account codes for the View Selected filter, set by onSetUpdate; null or empty means no
	 * account is filtered out.
	 */
	private HashSet selectedContracts = null;

	/**
	 * Alert prices waiting to be applied, keyed by order number as a string, filled from the alert
	 * field of an update item and removed once copied into that order's alertPrice.
	 */
	private Hashtable pendingPrices = new Hashtable();
	private HashSet autoExecuteIds = new HashSet();
	/**
	 * Order number string to CutLossEntry for orders that carry a manual liquidation reference;
	 * onUpdate uses it to report only new, changed or removed rates to rate listeners.
	 */
	private HashMap liquidateGroups = new HashMap();

	Color alertColor = new Color(247,0,160);
	Color lossColor = new Color(255,0,0);
	/**
	 * Colour written into column 21 for rows whose order has an alert price above zero.
	 */
	Color alertedRowColor = alertColor;
	
	/**
	 * Account, contract and amount of the order under the popup, captured by showPopup and used by
	 * the market, limit and stop order items; selectedContract holds the order's account and
	 * selectedMarket its contract.
	 */
	private String selectedContract = null;
	private String selectedMarket = null;
	private double selectedAmount = 0;


	/**
	 * View All and View Selected form one radio group, so only one is checked at a time; only View
	 * Selected applies the account filter.
	 */
	private JCheckBoxMenuItem viewAllItem = new JCheckBoxMenuItem("View All", true);
	private JCheckBoxMenuItem viewSelectedItem = new JCheckBoxMenuItem("View Selected", false);
	/**
	 * View All Order and View Alerted Order form a second radio group; with View Alerted Order
	 * checked only orders with an alert price above zero are listed. These two items join the
	 * popup only when showOrderType is true.
	 */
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

	
	private boolean showOrderType = false;
	/**
	 * When true, refreshTable skips all table work and only empties the index vector it was given.
	 */
	private boolean autoExecute = false;

	/**
	 * Width of the account column, used both when building the columns and when setColumnsVisible
	 * shows it again.
	 */
	private static int accountWidth = 95;


	/**
	 * Set after each onUpdate batch and cleared by clearData.
	 */
	private boolean loaded = false;



	/**
	 * parentFrame is cast to TraderFrame without a check, so it must be one. showOrderType is
	 * stored before initMenus runs because it decides whether the order-type view items join the
	 * popup.
	 */
	public WorkingOrderPanel(javax.swing.JFrame parentFrame, String frameTitle, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, javax.swing.ImageIcon icon, boolean showOrderType) {
		super(300, 100, 650, 250, frameTitle, resizable, closable, maximizable, iconifiable, icon, true);
		
		this.showOrderType = showOrderType;

		this.parentFrame = (TraderFrame)parentFrame;
		
		setTableName("WorkingOrder");
		// Index and width locals per column; only bidx (column 1) and some widths are read below.
		// Columns given zero width hold data the code needs but does not show, as
		// setColumnsVisible does for the account column.
		int aidx = 0;						int aw = 0;
		int bidx = aidx + 1;						int bw = 60;
		int cidx = bidx + 1;						int cw = 125;
		int csidx = cidx + 1;						int csw = 0;
		int didx = csidx + 1;						int dw = 70;
		int eidx = didx + 1;						int ew = 50;
		int fidx = eidx + 1;						int fw = 80;
		int gidx = fidx + 1;						int gw = 0;
		int hidx = gidx + 1;						int hw = 0;
		int idx = hidx + 1;						int iw = 90;
		int jidx = idx + 1;						int jw = 80;
		int kidx = jidx + 1;						int kw = 80;
		int lidx = kidx + 1;						int lw = 70;
		int midx = lidx + 1;						int mw = 0;
		int nidx = midx + 1;						int nw = 0;
		int oidx = nidx + 1;						int ow = 80;
		int pidx = oidx + 1;						int pw = 80;
		int qidx = pidx + 1;						int qw = 70;
		int ridx = qidx + 1;						int rw = 95;
		int sidx = ridx + 1;						int sw = 0;
		int tidx = sidx + 1;						int tw = 0;
		int uidx = tidx + 1;						int uw = 0;

		// The column order fixes the indexes used everywhere else: 0 account, 1 order number, 2
		// amended time, 3 system time, 4 contract, 5 side, 6 to 8 total, bought and sold lots, 9
		// amount, 10 order price, 11 current rate, 12 stop/limit type, 15 good-till, 16
		// liquidation method, 17 manual liquidation references, 18 OCO reference, 19 trailing
		// value, 20 position in orders and 21 row colour.
		Vector colVec = new Vector(20);
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Acc",accountWidth,0,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Ref",60,0,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("OrderDate",125,0,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("SysTime",csw,0,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Contract", 70,7,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("B/S",ew,1,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Lot", fw,0,4,1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Bought Lot",gw,0,4,1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Sold Lot",hw,0,4,1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Amount",iw,0,4,2));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Request Rate",jw,0,4,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Current",kw,0,4,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("S/L",lw,3,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("TakeProfitRate",mw,0,4,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("CutLossRate",nw,0,4,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("GT",ow,4,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Liq. Method",pw,5,0,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("OpenRef",qw,0,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("OCO Ref",rw,0,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("TS",sw,0,4,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("Index",tw,0,2,-1));
		colVec.add(new com.briveren.fxtrader.common.util.Instrument("fColor",uw,0,2,-1));

		setColumns(colVec, true);
		
		toggleButton.setVisible(false);
		super.setDateControlsShown(false, false);
		
		groupedView = true;

		
		initMenus();
		// Mouse listeners on the table, its scroll pane and the frame all route to mousePressed,
		// so a right click over the rows or the empty area around them opens the popup.
		dataTable.addMouseListener(this);
		scrollPane.addMouseListener(this);
		addMouseListener(this);

		setVisible(false);
		// Initial sort is on column 1 (bidx), the order number.
		setSortColumn(bidx, false);
		
		// blink the alerted rows until the main window stops (TraderFrame.connecting)
		BlinkThread blinker = new BlinkThread();
		// owner is set before start so the thread has its panel from its first run; as a daemon
		// thread it does not keep the JVM alive on exit.
		blinker.owner = this;
		blinker.setDaemon(true);
		blinker.start();
	}


	@Override
	public void setTitle(String s) {
		// Keeps the base title so updateTitle can rebuild the full title with filter suffixes each
		// time a view option changes.
		title = s;
		updateTitle();
	}
	


	/**
	 * Example: base title Orders with View Selected and View Alerted Order both checked gives
	 * "Orders  (View Selected)  (View Alerted Order)".
	 */
	public void updateTitle() {
		String ttile = title;
		
		if (viewSelectedItem.getState()) {
			ttile = ttile + "  (" + viewSelectedItem.getText() + ")" ;
		}
	
		if (viewAlertedOrderItem.getState()) {
			ttile = ttile + "  (" + viewAlertedOrderItem.getText() + ")" ;
		}
		
		super.setTitle(ttile);
	}




	
	/**
	 * Hides the account column by giving it zero width and restores it to accountWidth.
	 */
	public void setColumnsVisible(boolean b) {
		if (b) {
			setColumnWidth(0, accountWidth);
		}
		else {
			setColumnWidth(0, 0);
		}		
	}
	
	/**
	 * Builds the popup and registers each item with the parent frame under a string key; the
	 * ButtonGroups make each pair of view items mutually exclusive.
	 */
	private void initMenus() {
		ButtonGroup grp1 = new ButtonGroup();
		grp1.add(viewAllItem);
		grp1.add(viewSelectedItem);
		
		popupMenu.add(viewAllItem);
		popupMenu.add(viewSelectedItem);
		popupMenu.addSeparator();

		ButtonGroup grp2 = new ButtonGroup();
		grp2.add(viewAllOrderItem);
		grp2.add(viewAlertedOrderItem);
		
		if (showOrderType) {			
			popupMenu.add(viewAllOrderItem);
			popupMenu.add(viewAlertedOrderItem);
			popupMenu.addSeparator();
		}
		
		popupMenu.add(editOrderItem);
		popupMenu.add(executeOrderItem);
		popupMenu.add(cancelOrderItem);
		popupMenu.add(resetAlertItem);
		popupMenu.addSeparator();
		popupMenu.add(marketBuyItem);
		popupMenu.add(marketSellItem);
		popupMenu.add(buyLimitItem);
		popupMenu.add(sellLimitItem);
		popupMenu.add(buyStopItem);
		popupMenu.add(sellStopItem);

		popupMenu.addSeparator();
		popupMenu.add(printItem4);

		popupMenu.addSeparator();
		popupMenu.add(detachItem);
		popupMenu.add(attachItem);


		parentFrame.addMenuItem(viewAllItem, "ViewAll");
		parentFrame.addMenuItem(viewSelectedItem, "ViewSelected");
		
		parentFrame.addMenuItem(viewAllOrderItem, "ViewAllOrder");
		parentFrame.addMenuItem(viewAlertedOrderItem, "ViewAlertedOrder");
    parentFrame.addMenuItem(viewManualLiquidateItem, "ViewManualLiquidateOrder");
    parentFrame.addMenuItem(hideManualLiquidateItem, "HideManualLiquidateOrder");
	
		parentFrame.addMenuItem(editOrderItem, "EditOrder");
		parentFrame.addMenuItem(executeOrderItem, "ExecuteOrder");
		parentFrame.addMenuItem(cancelOrderItem, "CancelOrder");
		parentFrame.addMenuItem(cancelAllItem, "CancelAllOrders");
		parentFrame.addMenuItem(resetAlertItem, "ResetAlertOrder");
		parentFrame.addMenuItem(marketBuyItem, "BuyDeal");
		parentFrame.addMenuItem(marketSellItem, "SellDeal");
		parentFrame.addMenuItem(buyLimitItem, "BuyLimitOrder");
		parentFrame.addMenuItem(sellLimitItem, "SellLimitOrder");
		parentFrame.addMenuItem(buyStopItem, "BuyStopOrder");
		parentFrame.addMenuItem(sellStopItem, "SellStopOrder");
		parentFrame.addMenuItem(printItem4, "Print");

		printItem4.addActionListener(this);
		parentFrame.addMenuItem(detachItem, "Detach");
		parentFrame.addMenuItem(attachItem, "Attach");
		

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


	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Both view toggles force a full rebuild (bin true) because only the row-append pass of
		// refreshTable applies the view filters.
		if ( (e.getSource() == viewAllItem) || (e.getSource() == viewSelectedItem) ) {

			refreshTable(true, 1, null);
			updateTitle();
		}
		else if ( (e.getSource() == viewAllOrderItem) || (e.getSource() == viewAlertedOrderItem) ) {

			refreshTable(true, 1, null);
			updateTitle();
		}


    else if (e.getSource() == viewManualLiquidateItem) {
      // Passing true rebuilds all rows from orders rather than patching the ones already shown.
      refreshTable(true, 1, null);
    } 
    else if (e.getSource() == hideManualLiquidateItem) {

      refreshTable(true, 1, null);
    }



		
		else if ( e.getSource() == buyLimitItem ) {
			// Limit and stop items differ only in the boolean passed to placeOrder. All four reuse
			// the account, contract and amount captured by showPopup; those are null and zero when
			// no order row was under the popup, but the items are then disabled.
			parentFrame.placeOrder(selectedContract, selectedMarket, "B", selectedAmount, -1, true, 0);
		}
		else if ( e.getSource() == sellLimitItem ) {
			parentFrame.placeOrder(selectedContract, selectedMarket, "S", selectedAmount, -1, true, 0);
		}
		else if ( e.getSource() == buyStopItem ) {
			parentFrame.placeOrder(selectedContract, selectedMarket, "B", selectedAmount, -1, false, 0);
		}
		else if ( e.getSource() == sellStopItem ) {
			parentFrame.placeOrder(selectedContract, selectedMarket, "S", selectedAmount, -1, false, 0);
		}
		else if(e.getSource() == marketBuyItem) {
			// Market buy and sell go through placeOrderByType instead of placeOrder, with the same
			// captured account, contract and amount.
			parentFrame.placeOrderByType(selectedContract, selectedMarket, "B", selectedAmount, -1, null, 0);
		}
		else if(e.getSource() == marketSellItem) {
			parentFrame.placeOrderByType(selectedContract, selectedMarket, "S", selectedAmount, -1, null, 0);
		}
		
		else if((e.getSource() == editOrderItem) || (e.getSource() == executeOrderItem)
			|| (e.getSource() == cancelOrderItem) || (e.getSource() == resetAlertItem) ) {

			String contract = null;
			String contractCode = null;
			DataRecord order = null;
			com.briveren.fxtrader.common.message.KeyValueMessage msg = null;

			// Row actions act on the selected row, which mousePressed sets to the clicked row
			// before the popup opens.
			int selectedRow = dataTable.getSelectedRow();
			
			if((selectedRow >= 0) && (selectedRow < tableModel.getRowCount())) {			
				// column 20 holds the index into orders
				int orderIdx = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String)tableModel.getValueAt(selectedRow, 20), -1);
				// Only a non-negative position is looked up; otherwise order stays null.
				if(orderIdx >= 0) {
					order = (DataRecord)orders.elementAt(orderIdx);
				}
			}
			// With no order found the method returns here, so super.actionPerformed is not reached
			// for these items.
			if(order == null) {
				return;
			}
			
			if(e.getSource() == editOrderItem) {
				// Edit and execute both hand the order to the parent frame; the second argument is
				// true for edit and false for execute.
				parentFrame.handleRecord(order, true);
			}
			else if(e.getSource() == executeOrderItem) {
				parentFrame.handleRecord(order, false);
			}
			else if(e.getSource() == cancelOrderItem) {
				contract = order.account;
				contractCode = String.valueOf(order.orderNo);
				
				// The cancel request is sent only after the user answers Yes; any other answer
				// sends nothing.
				if (JOptionPane.showConfirmDialog(this, com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("619") + " " 
						+ contractCode + "?", com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("108"), JOptionPane.YES_NO_OPTION) ==
					JOptionPane.YES_OPTION) {

					// The request names the order by account (ac) and order number (orderno) with
					// order set to cancel; the OCO and liquidation fields go out as -1 or empty.
					msg = new com.briveren.fxtrader.common.message.KeyValueMessage(2, 11);
					msg.addField("type","1");
					msg.addField("reply","accept");
					msg.addField("comment","");
					msg.addField("otype","0");
					msg.addField("order","cancel");
					msg.addField("gc",parentFrame.clientId);
					msg.addField("ac",contract);
					msg.addField("orderno",contractCode);
					msg.addField("override","1");
					
					msg.addField("orid",parentFrame.accountCode);
					msg.addField("orpwd",parentFrame.currency);
					
					// direct and autodeal depend on the profile type: y and 0 for profile 1, n and
					// 1 for any other.
					if (parentFrame.getProfileType().equals("1")) {
						msg.addField("direct","y");
						msg.addField("autodeal","0");
					}
					else {
						msg.addField("direct","n");
						msg.addField("autodeal","1");
					}
					msg.addField("role",parentFrame.profileType);

					msg.addField("ocoref", "-1");
					msg.addField("liqmethod", "-1");
					msg.addField("liqref", "");
					msg.addField("liqrate", "");

					parentFrame.sendMessage(msg.serialize());
					msg = null;
				}
				contract = null;
				contractCode = null;
			}
			else if(e.getSource() == resetAlertItem) {
				// Reset is handled only for profile type 1; for any other profile the item does
				// nothing.
				if( parentFrame.getProfileType().equals("1") ) {
					contract = order.account;
					contractCode = String.valueOf(order.orderNo);
					
					
					// Only an order with an alert price above zero can be reset, with a type 61
					// message carrying order=reset and a fixed direct=y; otherwise an error dialog
					// is shown and nothing is sent.
					if( order.alertPrice > 0.0) {
						msg = new com.briveren.fxtrader.common.message.KeyValueMessage(2, 61);
						msg.addField("type","1");
						msg.addField("reply","accept");
						msg.addField("comment","");
						msg.addField("otype","0");
						msg.addField("order","reset");
						msg.addField("gc",parentFrame.clientId);
						msg.addField("ac",contract);
						msg.addField("orderno",contractCode);
						msg.addField("override","1");
						
						msg.addField("orid",parentFrame.accountCode);
						msg.addField("orpwd",parentFrame.currency);
						
						msg.addField("direct","y");
						msg.addField("autodeal","0");
						msg.addField("role",parentFrame.profileType);

						msg.addField("ocoref", "-1");
						msg.addField("liqmethod", "-1");
						msg.addField("liqref", "");
						msg.addField("liqrate", "");

						parentFrame.sendMessage(msg.serialize());
						msg = null;
					}
					else {
						JOptionPane.showMessageDialog(this, com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("629"), com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
					}
					
					contract = null;
					contractCode = null;
				}
			}
			
			order = null;
		}
		else if (e.getSource() == printItem4) {
            printTable();
		}
		
		// Every event that did not return early above is also passed on to the base class.
		super.actionPerformed(e);
	}

	public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
	}

	public void mouseEntered(java.awt.event.MouseEvent mouseEvent) {
	}

	public void mouseExited(java.awt.event.MouseEvent mouseEvent) {
	}

	/**
	 * Selects the row under the pointer first, so the popup and its actions refer to the clicked
	 * row; a press outside any cell keeps the earlier selection.
	 */
	public void mousePressed(java.awt.event.MouseEvent mouseEvent) {

		int clickedRow = dataTable.rowAtPoint(mouseEvent.getPoint());
		int column = dataTable.columnAtPoint(mouseEvent.getPoint());
		
		if((clickedRow >=0) && (clickedRow < tableModel.getRowCount()) && (column >=0) && (column < tableModel.getColumnCount())) {
			dataTable.setRowSelectionInterval(clickedRow, clickedRow);
		}

		if ((mouseEvent.getButton() == 1) && (mouseEvent.getClickCount() == 2)) {
			// double click is ignored
		}
		else if ((mouseEvent.getButton() == 3) && (mouseEvent.getClickCount() == 1)) {
			// Button 3 with a single click opens the popup at the pointer, in table coordinates.
			showPopup(dataTable, mouseEvent.getX(), mouseEvent.getY());
		}	
	}

	public void mouseReleased(java.awt.event.MouseEvent mouseEvent) {
	}


	/**
	 * Replaces the quote map with the newest one and patches only the Current column (mode 3) of
	 * existing rows, without a rebuild.
	 */
	public void onMap(LinkedHashMap msg) {
		if(rateMap != null) {
			rateMap = null;
		}	
		rateMap = msg;
		
		refreshTable(false, 3, null);
	}
	

	/**
	 * Merges one update batch into orders. Items are numbered from 1 to noitem and every field
	 * name carries the item number, so with noitem 2 the fields read are _is1, ono1, ac1 and so
	 * on, then _is2, ono2, ac2. Afterwards the table is refreshed only if something was added,
	 * updated or deleted, rate listeners get the changed manual-liquidation entries, and order
	 * listeners always get the orders vector.
	 */
	@Override
	public void onUpdate(KeyValueMessage msg) {
		boolean refresh = false;

		String loadingFlag = msg.getField("status");
		
		java.util.Vector newIdxs = null;
		
		// Status 4 in the message, or an empty order list, asks refreshTable for a full rebuild
		// instead of patching rows.
		if(loadingFlag.equals("4") || orders.size() == 0)
			refresh = true;

		
		// A missing noitem counts as 0, so the loop does nothing.
		int itemCount = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("noitem"), 0);
		
		int addCount = 0;
		int updateCount = 0;
		int delCount = 0;

System.out.println("W  : " + String.valueOf(itemCount));
		int orderNo = -1;
		int orderIdx = -1;
		int intValue = -1;
		
		DataRecord order = null;
		
		String status = null;
		String account = null;
		String groupCode = null;
		String key = null;
		String fieldIdx = "";
		StringBuffer manualLiqBuf = null;
		StringTokenizer tokens = null;
		String token = null;
		String firstLiqRef = null;
		String shortIdx = null;
		
		Vector autoOrders = new java.util.Vector();

		CutLossEntry clossObj = null;
		Hashtable clossHashtable = null;
		
		String currentRate = null;
		String rate = null;
		double exRate = 0;


		// Holding the orders lock for the whole batch keeps getOrderIdsFor from seeing a
		// half-applied update.
		synchronized(orders) {
			for( int i = 1 ; i <= itemCount ; i++) {

				status = msg.getField("_is" + i);
				orderNo = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("ono" + i), -1);
				account = msg.getField("ac" + i);
				groupCode = msg.getField("gc" + i);
				key = String.valueOf(orderNo);
				if (msg.getField("alert" + i) != null) pendingPrices.put(key, msg.getField("alert" + i)); // the alert price, applied to the order in the list

				if(groupCode == null)
					groupCode = "";

				orderIdx = -1;
			
				// Items without a positive order number are skipped.
				if (orderNo > 0) {
					orderIdx = findOrderIndex(orderNo);
	
					// Status 1, 2 or absent means add or update; any other status is a removal,
					// but only status 3 for an order already in the list acts. The slot is set to
					// null rather than removed because table rows store positions in orders;
					// refreshTable then drops rows whose slot is null.
					if ((status != null) && (!status.equals("1")) && (!status.equals("2"))) {
						if ((status.equals("3")) && (orderIdx > -1)) {
							orders.setElementAt(null, orderIdx);
							++delCount;
	
							// A deleted order's liquidation entry is taken out and reported with a
							// null rate so rate listeners can drop it.
							if(liquidateGroups.containsKey(key)) {
								clossObj = (CutLossEntry)liquidateGroups.remove(key);
								if(clossObj != null) {
									clossObj.rate = null;
									if(clossHashtable == null) {
										clossHashtable = new Hashtable();
									}
									clossHashtable.put(key, clossObj);
								}
							}
						}
					}
					else if( (account != null) && (!account.equals("")) ) {
						// Add or update needs a non-empty account. An order number not yet in the
						// list gets a new record; otherwise the existing record is updated in
						// place, so anyone holding it sees the new values.
						if (orderIdx < 0) {
							order = new DataRecord(orderNo);
							++addCount;
						}
						else {
							order = (DataRecord)orders.elementAt(orderIdx);
							++updateCount;
						}
	
						if (order != null) {
							order.account = account;
							order.contract = msg.getField("mkt" + i);
							order.currency = order.contract; // the chart draws the order (ITA.ChartPanel.drawAlerts) by currency and side
				
							order.buySell = msg.getField("b/s" + i);
							order.side = order.buySell;
							
							order.amendedTime = msg.getField("amended" + i);
							order.price = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(msg.getField("price" + i), 0.0);
							order.amount = com.briveren.fxtrader.common.util.NumberUtil.parseRounded(msg.getField("amount" + i), 0,0);
							order.stopLimit = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("s/l" + i), 0);
							order.goodTill = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("gt" + i), 0);
							
							// goodTillTime is cleared first and filled only for good-till 0, so a
							// change to GTC (1) or day end (2) leaves no stale expiry text.
							order.goodTillTime = "";
							if (order.goodTill == 0) {
								order.goodTillTime = msg.getField("gttime" + i);
							}
							else if(order.goodTill == 1) {
								// good till cancelled: no expiry time
							}

							order.dealer = msg.getField("dealer" + i);
							// Missing dp defaults to 4 decimals, later used to format the order
							// price.
							order.decimals = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("dp" + i), 4);
							order.contractSize = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(msg.getField("cs" + i), 0.0);
							order.state = 0;

							// Missing liquidation method, OCO reference and trailing value default
							// to -1, which refreshTable shows as NEW and as empty cells.
							order.liqMethod = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("liqmethod" + i), -1);
							order.ocoRef = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("ocoref" + i), -1);
							order.liqRate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble(msg.getField("liqrate" + i), -1.0);
							order.liqRef = msg.getField("liqref" + i);
							order.trailing = com.briveren.fxtrader.common.util.NumberUtil.parseInt(msg.getField("trail" + i), -1);
							// The alert price stored for this order number, from this item or an
							// earlier one, is taken out of pendingPrices; only a positive value
							// replaces alertPrice, so otherwise the order keeps its last alert
							// price.
							exRate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble((String)pendingPrices.remove(key), 0.0);
							if(exRate > 0.0) {
								order.alertPrice = exRate;
							}
							
							// manual liquidation: liqref is a comma list of "ref|..." entries
							if ((order.liqMethod == 3) 
									&& (order.liqRef != null) 
									&& (order.liqRef.length() > 0)) {
								// Example: liqRef "101|a,102|b" gives liqRefText "101, 102" and
								// firstLiqRef "101"; a token with no "|" or with "|" as its first
								// character adds nothing.
								manualLiqBuf = new StringBuffer();

								tokens = new StringTokenizer(order.liqRef, ",");
								token = null;
								while (tokens.hasMoreElements()) {									
									token = tokens.nextToken();
									
									if ((token != null) && (token.length() > 0)) {
										intValue = token.indexOf("|");
										
										if (intValue > 0) {
											if (manualLiqBuf.length() != 0)
												manualLiqBuf.append(", ");
											
											manualLiqBuf.append(token.substring(0, intValue));
											
											if(firstLiqRef == null) {
												firstLiqRef = token.substring(0, intValue);
											}
										}
									}
								
									token = null;
								}
	
								order.liqRefText = manualLiqBuf.toString();
								order.firstLiqRef = firstLiqRef;
		
								manualLiqBuf = null;
								// The local firstLiqRef is reset so the next item in the batch
								// starts without a reference.
								firstLiqRef = null;
							}
	
	
							// New orders are appended and their positions collected in newIdxs, so
							// a patching refresh writes rows only for them.
							if (orderIdx < 0) {

								shortIdx = String.valueOf(orderNo);
								
								exRate = com.briveren.fxtrader.common.util.NumberUtil.parseDouble((String)pendingPrices.remove(shortIdx), 0.0);
								if(exRate > 0.0) {
									order.alertPrice = exRate;
								}
								

								if ((autoExecute) && (autoExecuteIds.contains(shortIdx))) {

									KeyValueMessage amsg = new KeyValueMessage(2, 10);
									
									amsg.addField("order", "execute");
									amsg.addField("autogen", "");
									amsg.addField("type","1");
									
									amsg.addField("direct","y");
									amsg.addField("reply","accept");
									amsg.addField("toid",order.account);
									amsg.addField("gc","");
									
									amsg.addField("ac",order.account);
									amsg.addField("orderno",String.valueOf(order.orderNo));
									amsg.addField("contract",order.contract);
									amsg.addField("b/s",order.buySell);
									amsg.addField("price",String.valueOf(order.alertPrice));
									amsg.addField("amount",String.valueOf(order.amount));
									amsg.addField("comment","");
									
									amsg.addField("liqmethod",String.valueOf(order.liqMethod));
									amsg.addField("liqref",order.liqRef);
									amsg.addField("override","0");
									amsg.addField("autoexec","1");
									
									autoOrders.add(amsg);
									
									amsg = null;
								}
								
								shortIdx = null;
	
								orders.add(order);
								orderIdx = orders.size() -1;
								
								if(newIdxs == null) {
									newIdxs = new java.util.Vector();
								}
								newIdxs.add(Integer.valueOf(orderIdx));
							}
	
							// For an order with a manual liquidation reference, the rate is its
							// price formatted to its decimals and the field key is the first
							// reference plus L for stop/limit 0 or S otherwise, e.g. "101L". A new
							// entry or a changed rate is reported; an unchanged rate is not.
							if ((order.firstLiqRef != null) ) {
								
								rate = com.briveren.fxtrader.common.util.NumberUtil.formatDecimal(order.price, order.decimals, order.decimals);
								fieldIdx = order.firstLiqRef + ((order.stopLimit == 0) ? "L" : "S");
								
								clossObj = (CutLossEntry)liquidateGroups.get(key);
								if(clossObj == null) {
									clossObj = new CutLossEntry(key, fieldIdx, rate);
									liquidateGroups.put(key, clossObj);
								}
								else if(!clossObj.rate.equals(rate)) {
									clossObj.rate = rate;
								}
								else {
									clossObj = null;
								}
								
								if(clossObj != null) {
									if(clossHashtable == null) {
										clossHashtable = new Hashtable();
									}
									clossHashtable.put(key, clossObj);
								}
								clossObj = null;
								currentRate = null;
								rate = null;
								fieldIdx = null;
							}
						}
						else {
							System.out.println("Fail to update Working Order : " + String.valueOf(orderNo));
						}
					}
				}
				
				key = null;
				status = null;
				groupCode = null;
				account = null;
				fieldIdx = null;
			}
		}

		loaded = true;
		if (addCount > 0)
			System.out.println("W+ : " + String.valueOf(addCount));

		if (updateCount > 0)
			System.out.println("WU : " + String.valueOf(updateCount));

		if (delCount > 0)
			System.out.println("W- : " + String.valueOf(delCount));
		
		super.setRetrieving(true, true);
		
		
		// Nothing is redrawn when the batch held no recognised change.
		if ((addCount > 0) || (updateCount > 0) || (delCount > 0)) {
			refreshTable(refresh, 1, newIdxs);
		}


		// Changed liquidation entries go out once per batch, keyed by order number.
		if((clossHashtable != null) && (clossHashtable.size() > 0)) {			
			notifyRateListeners(clossHashtable);
			clossHashtable.clear();
			clossHashtable = null;
		}

		autoOrders = null;
		
		// Order listeners receive the live orders vector, null slots included, after every batch.
		notifyOrderListeners(orders);
	}


	/**
	 * Replaces the account filter set; the table is rebuilt only while View Selected is active,
	 * since the set has no effect otherwise.
	 */
	public void onSetUpdate(java.util.HashSet mtable) {
		if (selectedContracts != null) {
			selectedContracts = null;
		}
		
		selectedContracts = mtable;
		
		if (!viewAllItem.getState()) {
			refreshTable(true, 1, null);
		}

	}


	/**
	 * Brings the table rows in line with orders. bin true clears every row and rebuilds from all
	 * orders with the view filters applied. bin false patches existing rows, leaving the bottom
	 * totals row alone, according to refreshWhat (1 all order fields, 2 row colour, 3 current
	 * rate), then appends rows for the positions in recalIdx.
	 */
	public boolean refreshTable(boolean bin, int refreshWhat, Vector recalIdx) {
		
		
		if (orders == null)
			return false;

		if (!autoExecute) {
		
			DataRecord order = null;
		
			boolean setData = true;
			boolean rebuildRowIndex = false;
			boolean repaintTable = false;
		
			double buyLot = 0;
			double sellLot = 0;
			double allLot = 0;
		
			int clickedIndex = -1;

			int startRow = 0;
			int boundary = 0;
		
			if (bin) {
				tableModel.setRowCount(0);
			}
			else {
				// keep the totals row at the bottom
				startRow = 1;
			}
		
			try {
				// All row reads and writes below happen under the tableModel lock.
				synchronized (tableModel) {
				
					double spread = 0.0;
					int spcount = 0;

					// Walks existing rows bottom up so removing one does not shift rows still to
					// be visited; startRow 1 leaves out the totals row. After a full clear the row
					// count is 0 and the loop does not run.
					for (int i = (tableModel.getRowCount() - 1 - startRow); i >= 0; i--) {
				
						clickedIndex = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String) tableModel.getValueAtView(i, 20), -1);
					
						if ((clickedIndex >= 0) && (clickedIndex < orders.size())) {
							order = (DataRecord) orders.elementAt(clickedIndex);
						
						
							if (order != null) {
					
								if (refreshWhat == 1) {
									tableModel.setDataValueAt(order.account, i, 0);
									tableModel.setDataValueAt(order.amendedTime, i, 2);
									tableModel.setDataValueAt(order.systemTime, i, 3);
									tableModel.setDataValueAt(order.contract, i, 4);
							
									// This pass writes column 5 as Buy or Sell, while the append
									// pass stores the raw side code.
									if (order.buySell.startsWith("B")) {
										tableModel.setDataValueAt("Buy", i, 5);
										// Lots are amount divided by contract size, e.g. 250000
										// over 100000 is 2.5 lots; buy lots go to column 7, sell
										// lots to column 8, and the running totals feed the totals
										// row.
										tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), i, 7);
										tableModel.setDataValueAt("", i, 8);
										buyLot += (order.amount / order.contractSize);
									}
									else {
										tableModel.setDataValueAt("Sell", i, 5);
										tableModel.setDataValueAt("", i, 7);
										tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), i, 8);
										sellLot += (order.amount / order.contractSize);
									}

									allLot += (order.amount / order.contractSize);
							
									tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), i, 6);
									tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatAmount(order.amount), i, 9);
									tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatDecimal(order.price, order.decimals, order.decimals), i, 10);
									
									if(order.stopLimit == 0) {
										tableModel.setDataValueAt(com.briveren.fxtrader.common.util.UiConstants.ORDER_TYPES[0], i, 12);
									}
									else if(order.stopLimit == 1) {
										tableModel.setDataValueAt(com.briveren.fxtrader.common.util.UiConstants.ORDER_TYPES[1], i, 12);
										
									}
							
									if (order.goodTill == 1) {
										tableModel.setDataValueAt("GTC", i, 15);
									}
									else if(order.goodTill == 2) {
										tableModel.setDataValueAt("Day End", i, 15);
									}
									else if(order.goodTill == 0) {
										tableModel.setDataValueAt(order.goodTillTime, i, 15);
									}

									if(order.liqMethod == 1) {
										tableModel.setDataValueAt("LIFO", i, 16);
										tableModel.setDataValueAt("", i, 17);
									}
									else if(order.liqMethod == 2) {
										tableModel.setDataValueAt("FIFO", i, 16);
										tableModel.setDataValueAt("", i, 17);
									}
									else if(order.liqMethod == 3) {
										tableModel.setDataValueAt("MANUAL", i, 16);
										tableModel.setDataValueAt(order.liqRefText, i, 17);
									}
									else {
										tableModel.setDataValueAt("NEW", i, 16);
										tableModel.setDataValueAt("", i, 17);
									}

									if(order.ocoRef >= 0) {
										tableModel.setDataValueAt(String.valueOf(order.ocoRef), i, 18);
									}
									else {
										tableModel.setDataValueAt("", i, 18);
									}
									
									if(order.trailing > 0) {
										tableModel.setDataValueAt(String.valueOf(order.trailing), i, 19);
									}
									else {
										tableModel.setDataValueAt("", i, 19);
									}
								}
								else if(refreshWhat == 2) {
									// Mode 2 only resets the row colour, set when alertPrice is
									// above zero.
									if(order.alertPrice > 0) {
										tableModel.setDataValueAt(alertedRowColor, i, 21);
									}
									else {
										tableModel.setDataValueAt(null, i, 21);
									}
								}
								else if(refreshWhat == 3) {
									// Mode 3 takes the quote for the order's contract: a buy with
									// quote time "1" or a sell with time "0" shows the bid, every
									// other case the ask. Contracts missing from rateMap leave the
									// cell unchanged.
									Quote q = (Quote)rateMap.get(order.contract);
									if(q != null) {										
										if((order.buySell.equals("B") && q.time.equals("1")) || (order.buySell.equals("S") && q.time.equals("0"))) {
											tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatDecimal(q.bid,q.decimals, q.decimals), i, 11);

											spcount = (int) com.briveren.fxtrader.common.util.NumberUtil.round(q.bidChange * Math.pow(10, q.decimals), 0, 0);
										}
										else {
											tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatDecimal(q.ask,q.decimals, q.decimals), i, 11);

											spcount = (int) com.briveren.fxtrader.common.util.NumberUtil.round(q.askChange * Math.pow(10, q.decimals), 0, 0);
										}
										
									}
									
									q = null;
								}						
							}
							else {

								// A null slot means onUpdate deleted the order, so its row goes
								// and the row index must be rebuilt.
								tableModel.removeRow(i);
								rebuildRowIndex = true;
							}
						}			
					}
		
					setData = true;
					clickedIndex = -1;
					
					// clickedIndex is reused as the number of rows to append: all of orders on a
					// rebuild, or the count of new positions when patching.
					if (bin) {
						setData = true;
						clickedIndex = orders.size();
					}
					else if ((recalIdx != null)&& (recalIdx.size() > 0)) {
						setData = true;
						clickedIndex = recalIdx.size();
					}
					
					if (setData && (clickedIndex > 0)) {
						
						setData = false;
						
						// New rows start at boundary0 - startRow, which overwrites the old totals
						// row when patching. Example: 4 order rows plus totals gives boundary0 5;
						// with 2 new orders the count grows to 7, rows 4 and 5 are written, and
						// the count is trimmed to 7 so row 6 becomes the totals row.
						int boundary0 = tableModel.getRowCount();
						tableModel.setRowCount(clickedIndex + boundary0);
						int row = boundary0 - startRow;
						int recKey = -1;
						for (int i1 = 0; i1 < clickedIndex;  i1++) {
					
							if(bin) {
								recKey = i1;
							}
							else {
								recKey = ((Integer)recalIdx.elementAt(i1)).intValue();
							}
								
								if ((recKey >=0) && (recKey < orders.size())) {

									order = (DataRecord) orders.elementAt(recKey);
							
									if (order != null) {

										// View filters apply only here; a skipped order gets no
										// row, and the reserved rows it would have used are cut by
										// the final setRowCount.
										if ((!viewAllItem.getState()) && (selectedContracts != null) && (selectedContracts.size() > 0) && (!selectedContracts.contains(order.account))) {
											continue;
										}
										else if ((!viewAllOrderItem.getState()) && (order.alertPrice <= 0.0)) {
											continue;
										}

										tableModel.setDataValueAt(order.account, row, 0);
										tableModel.setDataValueAt(String.valueOf(order.orderNo), row, 1);
										tableModel.setDataValueAt(order.amendedTime, row, 2);
										tableModel.setDataValueAt(order.systemTime, row, 3);
										tableModel.setDataValueAt(order.contract, row, 4);
										tableModel.setDataValueAt(order.buySell, row, 5);

										if (order.buySell.startsWith("B")) {
											tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), row, 7);
											tableModel.setDataValueAt("", row, 8);
											buyLot += (order.amount / order.contractSize);
										}
										else {
											tableModel.setDataValueAt("", row, 7);
											tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), row, 8);
											sellLot += (order.amount / order.contractSize);
										}

										allLot += (order.amount / order.contractSize);

										tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot((order.amount / order.contractSize)), row, 6);
										tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatAmount(order.amount), row, 9);
										tableModel.setDataValueAt(com.briveren.fxtrader.common.util.NumberUtil.formatDecimal(order.price, order.decimals, order.decimals), row, 10);
										
										if(order.stopLimit == 0) {
											tableModel.setDataValueAt(com.briveren.fxtrader.common.util.UiConstants.ORDER_TYPES[0], row, 12);
										}
										else if(order.stopLimit == 1) {
											tableModel.setDataValueAt(com.briveren.fxtrader.common.util.UiConstants.ORDER_TYPES[1], row, 12);
										}
								
										if (order.goodTill == 1) {
											tableModel.setDataValueAt("GTC", row, 15);
										}
										else if(order.goodTill == 2) {
											tableModel.setDataValueAt("Day End", row, 15);
										}
										else if(order.goodTill == 0) {
											tableModel.setDataValueAt(order.goodTillTime, row, 15);
										}

										if(order.liqMethod == 1) {
											tableModel.setDataValueAt("LIFO", row, 16);
											tableModel.setDataValueAt("", row, 17);
										}
										else if(order.liqMethod == 2) {
											tableModel.setDataValueAt("FIFO", row, 16);
											tableModel.setDataValueAt("", row, 17);
										}
										else if(order.liqMethod == 3) {
											tableModel.setDataValueAt("MANUAL", row, 16);
											tableModel.setDataValueAt(order.liqRefText, row, 17);
										}
										else {
											tableModel.setDataValueAt("NEW", row, 16);
											tableModel.setDataValueAt("", row, 17);
										}
								
										if(order.ocoRef >= 0) {
											tableModel.setDataValueAt(String.valueOf(order.ocoRef), row, 18);
										}
										else {
											tableModel.setDataValueAt("", row, 18);
										}

										if(order.trailing > 0) {
											tableModel.setDataValueAt(String.valueOf(order.trailing), row, 19);
										}
										else {
											tableModel.setDataValueAt("", row, 19);
										}
	
										// The position in orders is stored so later patches and
										// the row actions can find this order again.
										tableModel.setDataValueAt(String.valueOf(recKey), row, 20);
										
										if (order.alertPrice > 0.0) {
											tableModel.setDataValueAt(alertedRowColor, row, 21);
										}
										else {
											tableModel.setDataValueAt(null, row, 21);
										}		

										row++;								
									}
								}
						}
						// Trims the rows reserved for skipped or null orders; when patching, one
						// extra row remains at the end for the totals.
						tableModel.setRowCount(row + startRow);
						rebuildRowIndex = true;
					}
		
					// After a full rebuild one empty row is added at the end to hold the totals.
					if (bin) {
						tableModel.setRowCount(tableModel.getRowCount() + 1);
					}

					// clickedIndex now points at the last row, the totals row; when it is the only
					// row the index is built here, because the rebuild below needs more than one
					// row.
					clickedIndex = tableModel.getRowCount() - 1;
					if (clickedIndex == 0) {
						tableModel.buildRowIndex();
					}
		
					// Totals are written only in mode 1, the only mode that adds up lots.
					if ( (refreshWhat != 2) && (refreshWhat != 3)) {
						tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot(allLot), clickedIndex, 6);
						tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot(buyLot), clickedIndex, 7);
						tableModel.setDataValueAt( com.briveren.fxtrader.common.util.NumberUtil.formatLot(sellLot), clickedIndex, 8);
					}
		
					// Rows were added or removed, so the row index is rebuilt and the current sort
					// reapplied.
					if (rebuildRowIndex && (tableModel.getRowCount() > 1)) {
						tableModel.buildRowIndex();
						super.applySort();
					}
				
				}
			} 
			catch (Throwable ex) {
				// Any failure while filling the table is logged, then all order data and rows are
				// cleared, so the panel ends up empty rather than with partial rows.
				com.briveren.fxtrader.common.util.Log.logException(1, 4, ex);
			
				com.briveren.fxtrader.common.util.NumberUtil.printException(ex);

				clearData(false);
				showInfoDialog();
			}


			// Selects the first row when nothing is selected; otherwise repaints when the table is
			// empty or only colours changed.
			if ((tableModel.getRowCount() > 0) && (dataTable.getSelectedRowCount() == 0)) {
		
				dataTable.setRowSelectionInterval(0, 0);
			}
			else if ((tableModel.getRowCount() == 0) || (refreshWhat == 2) || (repaintTable)) {
				dataTable.repaint();
			}
		}

		// The caller's index vector, such as newIdxs from onUpdate, is emptied here.
		if(recalIdx != null){
			recalIdx.clear();
			recalIdx = null;
		}
		
		return true;
		
	}

	@Override
	public void clearRows() {
		// Clearing rows through this override also drops all order state.
		clearData(true);
	}

	/**
	 * Empties orders and every map keyed by order number, so positions restart at 0 and no old row
	 * index can point at a new order; the table rows are then cleared too.
	 */
	public void clearData(boolean setTableEmpty) {
		orders.clear();
		pendingPrices.clear();
		autoExecuteIds.clear();
		liquidateGroups.clear();
		
		loaded = false;
		super.clearRows();
	}



	/**
	 * Linear scan returning the first position whose order number matches, skipping null slots; -1
	 * when none matches.
	 */
	public int findOrderIndex(int i1) {
		DataRecord inst = null;

		for (int i = 0; i < orders.size(); i++) {
			inst = (DataRecord) orders.elementAt(i);

			if ((inst != null) && (i1 == inst.orderNo)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same scan as findOrderIndex but returns the record itself, or null.
	 */
	public DataRecord findOrder(int i1) {
		DataRecord rc = null;
		DataRecord inst = null;

		for (int i = 0; i < orders.size(); i++) {
			inst = (DataRecord) orders.elementAt(i);

			if ((inst != null) && (i1 == inst.orderNo)) {
				rc = inst;
				inst = null;
				break;
			}
		}
		return rc;
	}



	/**
	 * Prepares and shows the popup. The captured account, contract and amount are reset first, so
	 * they hold values only when the selected row maps to a live order.
	 */
	public void showPopup(java.awt.Component c, int x, int y) {

		boolean enable = true;
		selectedContract = null;
		selectedMarket = null;
		selectedAmount = 0;

		// User level 1 maps to bit 1, level 3 to bit 2 and level 2 to bit 4; only bit 1, so only
		// level 1, shows the execute and reset items.
		int ptype = 0;
		if( parentFrame.getUserLevel().equals("1") ) {
			ptype = 1;
		}
		else if( parentFrame.getUserLevel().equals("3") ) {
			ptype = 2;
		}
		else if( parentFrame.getUserLevel().equals("2") ) {
			ptype = 4;
		}

		if((1 & ptype) > 0) {
			executeOrderItem.setVisible(true);
		}
		else {
			executeOrderItem.setVisible(false);
		}
		resetAlertItem.setVisible((1 & ptype) > 0);
		

		int selectedRow = dataTable.getSelectedRow();

		// Row actions are enabled only when a row is selected and the parent frame is not busy;
		// otherwise they are greyed out.
		if ((selectedRow >= 0) && (selectedRow < tableModel.getRowCount()) && !parentFrame.isBusy()) {
			int orderIdx = com.briveren.fxtrader.common.util.NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 20), -1);

			if (orderIdx >= 0 && (orderIdx < orders.size())) {
				DataRecord order = (DataRecord) orders.elementAt(orderIdx);

				if (order != null) {
					selectedContract = order.account;
					selectedMarket = order.contract;
					selectedAmount = order.amount;
				}

				order = null;
			}
			editOrderItem.setEnabled(true);
			executeOrderItem.setEnabled(true);
			cancelOrderItem.setEnabled(true);
			resetAlertItem.setEnabled(true);
		}
		else {
			editOrderItem.setEnabled(false);
			executeOrderItem.setEnabled(false);
			cancelOrderItem.setEnabled(false);
			resetAlertItem.setEnabled(false);
		}
		
		// Cancel All is enabled whenever the table has any row, the totals row included.
		if (tableModel.getRowCount() > 0) {
			cancelAllItem.setEnabled(true);
		}
		else {
			cancelAllItem.setEnabled(false);
		}
		
		// New-order items need both the account and the contract from the selected order.
		if ((selectedContract == null) || (selectedMarket == null)) {
			enable = false;
		}

		
		buyLimitItem.setVisible(true);
		sellLimitItem.setVisible(true);
		buyStopItem.setVisible(true);
		sellStopItem.setVisible(true);
		
		buyLimitItem.setEnabled(enable);
		sellLimitItem.setEnabled(enable);
		buyStopItem.setEnabled(enable);
		sellStopItem.setEnabled(enable);
		
		marketBuyItem.setEnabled(enable);
		marketSellItem.setEnabled(enable);
		
		popupMenu.show(c, x, y);
	}








	/**
	 * Collects order numbers, as strings, for one account and contract, leaving out orders with an
	 * OCO reference and manual-liquidation orders (method 3). The scan holds the orders lock so it
	 * cannot interleave with onUpdate; contract and market must not be null.
	 */
	public Vector getOrderIdsFor(String contract, String market) {
		Vector ids = new Vector();
		DataRecord order = null;
		
		synchronized (orders) {

			for (int i = 0; i < orders.size(); i++) {
				order = (DataRecord) orders.elementAt(i);
				if ((order != null) && contract.equals(order.account) && market.equals(order.contract) && (order.ocoRef == -1) 
						&& (order.liqMethod != 3)) {
					ids.add(String.valueOf(order.orderNo));
				}
				
				order = null;
			}

		}

		return ids;
	}

	/**
	 * Prints the whole table scaled to page width, with no header, a page-number footer such as "-
	 * 1 -" and no print dialog; an incomplete job and a PrinterException both end in the same
	 * error dialog.
	 */
	public void printTable() {
        MessageFormat headerFormat = null;
        MessageFormat footerFormat = new MessageFormat("- {0} -");

        try {
            boolean complete = dataTable.print(JTable.PrintMode.FIT_WIDTH,
                                               headerFormat, footerFormat, false, null, false);
            if (!complete) {
                JOptionPane.showMessageDialog(this, "Print Failure", com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
            } 
			
		}
		catch (java.awt.print.PrinterException pe) {
            System.err.println("Error printing: "+ pe.getMessage());
            JOptionPane.showMessageDialog(this, "Print Failure", com.briveren.fxtrader.common.util.MessageResolver.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);

        } 
	}

	
	/**
	 * Rate listeners receive the CutLossEntry table built by onUpdate.
	 */
	private Vector rateListeners = new Vector();
	public void addRateListener(com.briveren.fxtrader.common.util.HashtableListener dl) {
		synchronized (rateListeners) {
			rateListeners.addElement(dl);
		}	
	}

	/**
	 * Listeners are called on a copy taken under the lock, so one that adds a listener during its
	 * callback does not disturb the loop, and callbacks run without the lock held.
	 */
	public void notifyRateListeners(Hashtable ht) {

		Enumeration dl = null;
		Vector v = null;
		
		synchronized (rateListeners) {
			v = (Vector)rateListeners.clone();
		}

		dl = v.elements();
		
		com.briveren.fxtrader.common.util.HashtableListener listener = null;
		while (dl.hasMoreElements()) {
			((com.briveren.fxtrader.common.util.HashtableListener)dl.nextElement()).onUpdate(ht);
		}

		dl = null;
		v = null;
	}	



	/**
	 * Order listeners receive the orders vector after each update batch.
	 */
	private java.util.Vector orderListeners = new java.util.Vector();
	public void addOrderListener(VectorListener dl) {
		synchronized (orderListeners) {
			orderListeners.addElement(dl);
		}	
	}

	/**
	 * Same copy-then-call pattern as notifyRateListeners; the vector passed is the live orders
	 * list, not a copy.
	 */
	public void notifyOrderListeners(Vector ht) {

		Enumeration dl = null;
		Vector v = null;
		
		synchronized (orderListeners) {
			v = (Vector)orderListeners.clone();
		}

		dl = v.elements();
		
		VectorListener listener = null;
		while (dl.hasMoreElements()) {
			((VectorListener)dl.nextElement()).onVectorUpdate(ht);
		}

		dl = null;
		v = null;
	}	

}
