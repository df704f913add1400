/*
 * Shows open trading positions in a table and turns clicks and popup-menu picks on it into order
 * requests sent through the owning TraderFrame. onTableUpdate stores the shared positions list and
 * calls refreshRows, which either rebuilds every row or updates existing rows and appends new
 * ones, keeping one totals row at the bottom. Each row keeps its position's index into that list
 * in column 29, and every lookup from a row goes through that index. mousePressed and showPopup
 * first call selectRow, which caches the clicked position's account, contract, closing side, ids
 * and lot size in fields. actionPerformed and the click handlers then read those fields, so they
 * act on whichever row was selected last.
 */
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

import com.briveren.fxtrader.common.util.SetListener;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.PositionSummary;
import com.briveren.fxtrader.common.util.Log;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.util.TableListener;
import com.briveren.fxtrader.common.util.OrderState;
import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.TradeTableFrame;
import com.briveren.fxtrader.common.ui.TraderFrame;

/**
 * One object serves as the table frame and as the listener for table updates, account-set updates,
 * menu actions and mouse events; actionPerformed tells the menu items apart by event source.
 */
public class OpenPositionPanel extends TradeTableFrame implements TableListener, SetListener,
ActionListener, MouseListener
{

	/**
	 * OrderState entries shown by the table, addressed by the index stored in column 29; null
	 * means no data yet, which onTableUpdate treats as the signal for a full rebuild.
	 */
	private Vector positions = null;
	/**
	 * Account codes compared against each position's symbol field; applied only to newly appended
	 * rows and only while View Selected is checked.
	 */
	private HashSet accountFilter = null;
	private String selectedContract = null, selectedAccount  = null;
	/**
	 * Filled by selectRow; side is the opposite of the position's status, so "B" here means the
	 * selected position is a sell and would be closed by buying.
	 */
	private String accountId = null, symbol = null, side = null;
	/**
	 * Set from the position's type field; -1 means no usable row is selected, and every order
	 * action checks for it.
	 */
	private int positionId  = -1;
	private double lotSize  = 0.0;
	/**
	 * The position's volume formatted with its own digit count, passed as the rate for
	 * liquidation.
	 */
	private String liquidateRate = null;
	private double conversionRate  = 0.0;
	/**
	 * Parsed from the position's note and receiver fields; they match the Limit Order (16) and
	 * Stop Order (17) columns, and -1 means no order is recorded.
	 */
	private int buyLimitOrderId = -1;
	private int sellLimitOrderId = -1;
	/**
	 * The id from the clicked order column (16 or 17), otherwise -1; edit, execute and cancel act
	 * on it.
	 */
	private int selectedOrderId = -1;
	/**
	 * Each pair of check items, and the three account-type items, is placed in a ButtonGroup in
	 * applyContentFont, so checking one unchecks the others of its group.
	 */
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
	/**
	 * Width of the Acc column at startup and whenever setWideColumns widens it again.
	 */
	private static int defaultColumnWidth = 95;
	private static int defaultHeight = 95;
	private TraderFrame frame;

	/**
	 * Defines the 31 columns, builds the popup menu, attaches mouse listeners and leaves the frame
	 * hidden with the Ref column as the sort key.
	 */
	public OpenPositionPanel(JFrame frame, String title, boolean hasTitle, boolean hasMaximize,
			boolean hasIconify, boolean isResizable, ImageIcon icon, boolean isVisible)
	{
		super(300, 100, 650, 250, title, hasTitle, hasMaximize, hasIconify, isResizable,
				icon, true);
		// The frame argument must be a TraderFrame or this cast throws ClassCastException;
		// applyContentFont needs the field, so it has to be set first.
		this.frame = (TraderFrame)frame;
		this.flagFlag = isVisible;
		setTableName("OpenPosition");
		// setSize below fills the vector with nulls, so setElementAt can place each column by
		// index; without it every setElementAt would be out of range.
		Vector columnDef = new Vector(31);

		// Several of these widths are 0, and a few are reused below for columns they are not named
		// after.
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
		// Column positions are fixed: refreshRows, selectRow, mousePressed and showPopup all use
		// these indices directly, so reordering here means changing every numeric column reference
		// in the class.
		columnDef.setElementAt(new Instrument("Acc", defaultColumnWidth, 0, 2, -1), 0);
		columnDef.setElementAt(new Instrument("AE", businessWidth, 0, 2, -1), 1);
		columnDef.setElementAt(new Instrument("SettleCurr", settleCurrWidth, 0, 0, -1), 2);
		columnDef.setElementAt(new Instrument("Ref", refWidth, 0, 2, -1), 3);
		columnDef.setElementAt(new Instrument("OpenDate", openDateWidth, 0, 0, -1), 4);
		columnDef.setElementAt(new Instrument("Contract", contractWidth, 7,
				0, -1), 5);
		columnDef.setElementAt(new Instrument("BaseCurr", bankCurrWidth, 7,
				0, -1), 6);
		columnDef.setElementAt(new Instrument("B/S", buySellWidth, 1,
				0, -1), 7);
		columnDef.setElementAt(new Instrument("Lot", lotWidth, 0, 4, -1), 8);
		// Bought Lot and Sold Lot take settleDateWidth, and Bought and Sold below take
		// closeTimeWidth.
		columnDef.setElementAt(new Instrument("Bought Lot", settleDateWidth, 0, 4, -1), 9);
		columnDef.setElementAt(new Instrument("Sold Lot", settleDateWidth, 0, 4, -1), 10);
		columnDef.setElementAt(new Instrument("OpenPrice", priceWidth, 0, 4, -1), 11);
		columnDef.setElementAt(new Instrument("Bought", closeTimeWidth, 0, 4, -1), 12);
		columnDef.setElementAt(new Instrument("Sold", closeTimeWidth, 0, 4, -1), 13);
		columnDef.setElementAt(new Instrument("Revalue Rate", revalueRateWidth, 0, 4, -1), 14);
		columnDef.setElementAt(new Instrument("New Liq", newLiqWidth, 8, 0, -1), 15);
		columnDef.setElementAt(new Instrument("Limit Order", orderWidth, 6, 0, -1), 16);
		columnDef.setElementAt(new Instrument("Stop Order", orderWidth, 6, 0, -1), 17);
		columnDef.setElementAt(new Instrument("Conv Rate", convRateWidth, 0, 4, -1), 18);
		columnDef.setElementAt(new Instrument("Net P/L", netPLWidth, 2, 4,
				0), 19);
		columnDef.setElementAt(new Instrument("Gross P/L", grossPLWidth, 2, 4,
				0), 20);
		columnDef.setElementAt(new Instrument("Amount", volumeWidth, 0, 4, 2), 21);
		columnDef.setElementAt(new Instrument("FloatingInterest", floatingInterestWidth, 0, 4, 0), 22);
		columnDef.setElementAt(new Instrument("Commission", commissionWidth, 0, 4, 0), 23);
		columnDef.setElementAt(new Instrument("Reg Fee", regFeeWidth, 0, 4, 0), 24);
		columnDef.setElementAt(new Instrument("TotalFloatInterest", totalFloatInterestWidth, 0, 4, 0), 25);
		columnDef.setElementAt(new Instrument("LastFloatInterest", lastFloatInterestWidth, 0, 4, 0), 26);		
		columnDef.setElementAt(new Instrument("Value Date", settleDateWidth, 0, 0, -1), 27);
		columnDef.setElementAt(new Instrument("Time", timeWidth, 0, 0, -1), 28);
		// Index holds the position's index into positions as a string; without it no row could be
		// mapped back to its OrderState.
		columnDef.setElementAt(new Instrument("Index", 0, 0, 2, -1), 29);
		columnDef.setElementAt(new Instrument("fColor", 0, 0, 2, -1), 30);

		
		setColumns(columnDef, true);
		// Format code 3 goes to columns 14 to 17, the same four columns that mousePressed handles
		// on a left click.
		setColumnFormat(14, 3);
		setColumnFormat(15, 3);
		setColumnFormat(16, 3);
		setColumnFormat(17, 3);
		toggleButton.setVisible(false);
		super.setDateControlsShown(false, false);
		groupedView = true;
		// Builds the popup and registers menu items with the frame; it calls frame methods, so it
		// must run after the frame field is set.
		applyContentFont();
		// Listening on the scroll pane, the table and the frame lets a right click anywhere open
		// the popup; only presses on the table itself yield a row and column.
		scrollPane.addMouseListener(this);
		dataTable.addMouseListener(this);
		addMouseListener(this);
		resizeRows();
		// Hidden at creation whatever isVisible was; the argument is only kept in flagFlag.
		this.setVisible(false);
		// Sorts on column 3 (Ref) at startup.
		setSortColumn(3, false);
	}

	/**
	 * Keeps the plain title and rebuilds the shown one, so the filter suffixes are appended to the
	 * base title each time instead of piling up.
	 */
	@Override
	public void setTitle(String title)
	{
		this.title = title;
		countResizableColumns();
	}

	/**
	 * Appends the text of each active "selected" filter to the stored title; for example, base
	 * "Positions" with View Selected Contract checked becomes "Positions  (View Selected
	 * Contract)".
	 */
	public void countResizableColumns()
	{
		String title = this.title;
		if (viewSelectedPositions.getState()) title += "  (" + viewSelectedPositions.getText()
				+ ")";
		if (viewSelectedContract.getState())
			title += "  (" + viewSelectedContract.getText() + ")";
		super.setTitle(title);
	}

	/**
	 * Switches the Acc column between defaultColumnWidth (95) and 0.
	 */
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

	/**
	 * Wires the menus: three ButtonGroups for the view choices, the popup in display order, the
	 * same items registered in the frame's menu under string keys, and this object as the action
	 * listener of each item.
	 */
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
		popupMenu.add(unlockHedgeItem);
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
		
		// Detach and Attach appear in the popup only outside debug mode, but they are still
		// registered with the frame below in both modes.
		if  (! frame.isDebugMode())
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
		unlockHedgeItem.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// By the time this event fires the ButtonGroup has already switched the checked item, so
		// the full rebuild reads the new state through viewAllPositions.getState().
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
			// Takes the contract from the selected row; if no row maps to a position (such as the
			// totals row, whose column 29 is never written), selectedContract keeps its old value.
			int row = dataTable.getSelectedRow();
			OrderState orderState;
			if (row >= 0 && row < tableModel.getRowCount())
			{
				int index = NumberUtil.parseInt((String)tableModel.getValueAt(row, 29), -1);
				if (index >= 0 && index < positions.size())
				{
					orderState = (OrderState)positions.elementAt(index);
					if (orderState != null) selectedContract = orderState.quoteCurrency;
				}
			}
			// With no contract known, the radio choice goes back to View All Contract instead of
			// filtering on null.
			if (selectedContract != null)
				refreshRows(true, 1, null);
			else viewAllContract.setSelected(true);
			countResizableColumns();
		} else if (event.getSource() == buyLimitOrderItem
		|| event.getSource() == sellLimitOrderItem)
		{
			// Buy and sell items send the same closing side because showPopup shows only the one
			// that matches it; true asks for a limit order and false, below, for a stop order.
			frame.placeOrder(accountId, symbol, side, lotSize, positionId, true, 0);
		} else if (event.getSource() == buyStopOrderItem
		|| event.getSource() == sellStopOrderItem)
		{
			frame.placeOrder(accountId, symbol, side, lotSize, positionId, false, 0);
		} else if (event.getSource() == marketBuyItem)
		{
			// Market deals pass the side literally, with -1 and null for the position and rate, so
			// they are not tied to the selected position the way Liquidate is.
			frame.placeOrderByType(accountId, symbol, "B", lotSize, -1, null, 0);
		} else if (event.getSource() == marketSellItem)
		{
			frame.placeOrderByType(accountId, symbol, "S", lotSize, -1, null, 0);
		} else if (event.getSource() == liquidateItem)
		{
			// accountId, symbol, side, lotSize, liquidateRate
			frame.placeOrderByType(accountId, symbol, side, lotSize, positionId,
			liquidateRate, 0);
		} else if (event.getSource() == unlockHedgeItem)
		{
			// side must be non-null here; showPopup disables this item when it is null. hashSide
			// equals the position's own status, so parse returns positions of the opposite
			// direction.
			String hashOid = String.valueOf(positionId);
			String hashSide = side.equals("B") ? "S" : "B";
			String divide = null;
			// Example: a buy of 100000 for account A on EUR/USD has side "S", so hashSide is "B"
			// and parse collects A's EUR/USD positions whose status is not "B" and whose lot is
			// exactly 100000.
			if (accountId != null && accountId.length() > 0 && symbol != null
			&& symbol.length() > 0 && lotSize > 0 && hashSide != null)
			{
				divide = parse(accountId, symbol, hashSide, lotSize);
			}
			// An empty result means there is no opposite position to pair with, and an error
			// dialog is shown instead of a request.
			if (divide != null && divide.length() > 0)
			{
				frame.updatePrice(accountId, symbol, side, lotSize, conversionRate,
				hashOid, divide);
			} else
			{
				JOptionPane.showMessageDialog(this, MessageResolver
				.getLocalizedMessage("734"), MessageResolver
				.getLocalizedMessage("101"), JOptionPane.ERROR_MESSAGE);
			}
		} else if (event.getSource() == printItem3) applyHeaderFont();
		else if (event.getSource() == editOrderItem)
		{
		    // Edit passes true and Execute passes false with the same order id.
		    frame.setTabVisible(selectedOrderId, true);
		}
		else if (event.getSource() == executeOrderItem)
		{
		    frame.setTabVisible(selectedOrderId, false);
		    	
		 }
		else if (event.getSource() == cancelOrderItem)
		{
		   
	
			// Only ids above 0 are cancelled; selectRow leaves -1 when the clicked cell was not an
			// order column.
			if (selectedOrderId > 0)
		{
	    // This local symbol hides the field and holds the account id; it is sent as the "ac"
	    // field.
	    String oid = null, symbol = accountId, otype = "0";
	    	oid = String.valueOf(selectedOrderId);
			// Nothing is sent unless the user confirms the dialog, which names the order number.
			if (JOptionPane
		    .showConfirmDialog(this, MessageResolver.getLocalizedMessage("619") +" " + oid + "?", MessageResolver.getLocalizedMessage("108"),
		    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		    {
			int version = 2;
			int fieldCount = 11;
			// The cancel request is built as named key/value fields and sent in serialized form
			// through the frame.
			KeyValueMessage fieldCodec = new KeyValueMessage(version, fieldCount);
			fieldCodec.addField("type", "1");
			fieldCodec.addField("reply", "accept");
			fieldCodec.addField("comment", "");
			fieldCodec.addField("otype", otype);
			fieldCodec.addField("order", "cancel");
			fieldCodec.addField("gc", frame.clientId);
			fieldCodec.addField("ac", symbol);
			fieldCodec.addField("orderno", oid);
			fieldCodec.addField("override", "1");
			fieldCodec.addField("orid", frame.accountCode);
			fieldCodec.addField("orpwd", frame.currency);
			// The profile type picks the direct and autodeal values and is also sent as the role.
			if (frame.getProfileType().equals("1"))
			{
			fieldCodec.addField("direct", "y");
			fieldCodec.addField("autodeal", "0");
			} else
			{
			fieldCodec.addField("direct", "n");
			fieldCodec.addField("autodeal", "1");
			}
			fieldCodec.addField("role", frame.getProfileType());
			fieldCodec.addField("ocoref", "-1");
		    fieldCodec.addField("liqmethod", "-1");
		    fieldCodec.addField("liqref", "");
		    fieldCodec.addField("liqrate", "");
			frame.sendMessage(fieldCodec.serialize());
			fieldCodec = null;
		        }
		       symbol = null;
	 	       otype = null;
	 	       oid = null;
		}
		 
		}
		
		// Called for every event, including those handled above, so the parent class also sees the
		// items it added itself.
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
		if (event.getSource() == dataTable)
		{
			row = dataTable.rowAtPoint(event.getPoint());
			column = dataTable.columnAtPoint(event.getPoint());
			if (row >= 0
			&& row < tableModel.getRowCount()
			&& column >= 0
			&& column < tableModel.getColumnCount())
			{
				// Selecting the pressed row makes the table's selected row match it, because
				// showPopup reads getSelectedRow rather than the press point.
				dataTable.setRowSelectionInterval(row, row);
			}
		}
		if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1)
		{
			// A single left click on columns 14 to 17 acts at once: 14 and 15 liquidate, 16 opens
			// a limit order and 17 a stop order.
			if ((column == 14 || column == 15 || column == 16 || column == 17) && row >= 0)
			{
				selectRow( row, column);
				// An incomplete selection (a row without a position, or zero lots) leaves the
				// fields as selectRow reset them, and nothing is sent.
				if (accountId == null || symbol == null || side == null || positionId == -1
				|| lotSize == 0.0) return;
				if (column == 14 || column == 15)
				{
					frame.placeOrderByType(accountId, symbol, side, lotSize, positionId,liquidateRate, 0);
				} else if (column == 16 && buyLimitOrderId == -1)
				{
					frame.placeOrder(accountId, symbol, side, lotSize, positionId, true, 0);
				} else if (column == 17 && sellLimitOrderId == -1)
				{
					frame.placeOrder(accountId, symbol, side, lotSize, positionId, false, 0);
				}
			}
		} else if (event.getButton() == MouseEvent.BUTTON3 && event.getClickCount() == 1)
		    showPopup(event.getComponent(), event.getX(), event.getY(),
			column);	
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

	@Override
	public void onSetUpdate(HashSet accounts)
	{
		if (accountFilter != null) accountFilter = null;
		accountFilter = accounts;
		if (!viewAllPositions.getState()) refreshRows(true, 1, null);
	}

	/**
	 * Switches to the given contract and turns on the selected-positions filter or turns it off
	 * according to showCreateOrder; an empty or null contract changes nothing, but the frame is
	 * still brought to front.
	 */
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
		bringToFront();
	}

	@Override
	public void onTableUpdate(Vector positionList, Vector changes, int changeType)
	{
		boolean isNewRequest = false;
		if (positions != null) positions = null;
		else isNewRequest = true;
		positions = positionList;
		setRetrieving(true, true);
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
		// A full rebuild empties the table first; an update keeps it and skips the last row, which
		// is the totals row.
		if (isNewRequest) tableModel.setRowCount(0);
		else rowOffset = 1;
		try
		{
			synchronized (tableModel)
			{
				int x = 0;
				lastRow = tableModel.getRowCount() - 1 - rowOffset;
				// Walks backwards because removeRow shifts the later rows up; going from the end
				// keeps the rows not yet visited at their old positions.
				for (int k = lastRow; k >= 0; k--)
				{
					index = NumberUtil.parseInt((String)tableModel.getValueAtView(k, 29), -1);
					if (positions == null || index < 0 || index >= positions.size())
						continue;
					position = (OrderState)positions.elementAt(index);
					// A null entry in positions means that position is gone, so its row is dropped
					// and isNewer triggers a re-index and re-sort later.
					if (position == null)
					{
						tableModel.removeRow(k);
						isNewer = true;
						continue;
					}
					// Prices use the position's digits, except that when lots is 1 a non-negative
					// errorCode replaces them.
					tempLeverage = position.digits;
					if (position.lots == 1)
					{
						if (position.errorCode >= 0) tempLeverage = position.errorCode;
					}
					if (changeType == 1)
					{
						tableModel.setDataValueAt(position.account, k, 4);
						String strLots=null;
						// Lots are price divided by spread; for example, 250000 / 100000 gives
						// 2.5, formatted with the decimal formatter when the lots field is 1.
						if (position.lots == 1)
							{strLots = NumberUtil.formatLotsDecimal(position.price / position.spread);
						}
						else strLots = NumberUtil.formatLots(position.price / position.spread);
						tableModel.setDataValueAt(position.quoteCurrency, k, 5);
						tableModel.setDataValueAt(position.label, k, 6);
						tableModel.setDataValueAt(position.status, k, 7);
						tableModel.setDataValueAt(strLots, k, 8);
						tableModel.setDataValueAt(NumberUtil
							.formatPrice(position.volume, tempLeverage,
							tempLeverage), k, 11);
						
						// Bought and Sold columns are filled in pairs: the side matching the
						// status gets the lots and price and the other gets empty strings.
						if (position.status.equals("B"))
						{
						    tableModel.setDataValueAt(strLots, k, 9);
						    tableModel.setDataValueAt("", k, 10);
						    tableModel.setDataValueAt(NumberUtil
							    .formatPrice(position.volume, tempLeverage,
							    tempLeverage), k, 12);
						    tableModel.setDataValueAt("", k, 13);
							boughtLots += position.price / position.spread;
						}
						else
						{
						    tableModel.setDataValueAt("", k, 9);
						    tableModel.setDataValueAt(strLots, k, 10);
						    tableModel.setDataValueAt("", k, 12);
						    tableModel.setDataValueAt(NumberUtil
							    .formatPrice(position.volume, tempLeverage,
							    tempLeverage), k, 13);
						    soldLots += position.price / position.spread;
						}
						// x is 0, so the revalue rate uses the position's own digit count.
						tableModel
						.setDataValueAt(NumberUtil
						.formatPrice(position.ask, position.digits
						+ x, position.digits + x), k, 14);
						tableModel.setDataValueAt("NewLiq", k, 15);
						
						tableModel.setDataValueAt(position.rateText, k, 18); //convRate//18
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open  + position.high, 2, 2), k, 19);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open, 2, 2), k, 20);
						tableModel.setDataValueAt(NumberUtil.formatAmount(position.price), k, 21);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.high, 2, 2), k, 22);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.low, 2, 2), k, 23);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.close, 2, 2), k, 24);
						tableModel.setDataValueAt(position.date, k, 27);
						
						
						
						tableModel.setDataValueAt(position.time, k, 28);
						totalLots += position.price / position.spread;
						totalNetPL += position.open;
						totalFloat += position.high;
						totalCommission += position.low;
						totalRegFee += position.close;
					} else if (changeType == 2)
					{
						tableModel.setDataValueAt(position.label, k, 6);
						tableModel.setDataValueAt(NumberUtil
							.formatPrice(position.ask, position.digits
							+ x, position.digits + x), k, 14);
						tableModel.setDataValueAt("NewLiq", k, 15);
						tableModel.setDataValueAt(position.rateText, k, 18); //convRate//18
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open  + position.high, 2, 2), k, 19);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open, 2, 2), k, 20);
						totalNetPL += position.open;
						totalFloat += position.high;
						totalCommission += position.low;
						totalRegFee += position.close;
					} else if (changeType == 3)
					{
						// For a level-two user, positions of other accounts show "---" in both
						// order columns; otherwise the text is shown, or "New" when there is none.
						if( (frame.isLevelTwo())
							&& frame.getAccountCode().equals(position.symbol) ==
							false )
						{
							tableModel.setDataValueAt("---", k, 16);
							tableModel.setDataValueAt("---", k, 17);
						}else
						{
							if (position.errorText != null)
							{
								tableModel
								.setDataValueAt(position.errorText, k, 16);
							} else tableModel.setDataValueAt("New", k, 16);
							if (position.reference != null)
							{
								tableModel.setDataValueAt(position.reference, k, 17);
							} else tableModel.setDataValueAt("New", k, 17);
						}
					}
				}
				newRows = 0;
				// Rows are appended only for changeType 1 or 2: every position on a full rebuild,
				// otherwise the Integer indices listed in positionList.
				if (changeType != 3)
				{
					if (isNewRequest) newRows = positions.size();
					else if (positionList != null && positionList.size() > 0)
						newRows = positionList.size();
				} 
				if (newRows > 0)
				{
					lastRow = tableModel.getRowCount();
					// The table grows by the number of candidates, and writing starts at the old
					// totals row on an update, so that row is overwritten and a new totals row
					// forms at the end.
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
						// A candidate is skipped if it fails the account filter or the contract
						// filter; rows already shown are never filtered again, so filter changes
						// go through full rebuilds.
						if (!viewAllPositions.getState()
						&& accountFilter != null && accountFilter.size() > 0
						&& !accountFilter.contains(position.symbol))
						{
							isNewRow = false;
						} else if (!viewAllContract.getState()
						&& selectedContract != null
						&& !selectedContract.equals(position.quoteCurrency))
						{
							isNewRow = false;
						}
						if (!isNewRow) continue;
						tempSymbol = null;
						
						tempLeverage = position.digits;
						if (position.lots == 1)
						{
							if (position.errorCode >= 0) tempLeverage = position.errorCode;
							tempSymbol = NumberUtil.formatLotsDecimal(position.price
							/ position.spread);
						} else tempSymbol = NumberUtil.formatLots(position.price/ position.spread);
						
						tableModel.setDataValueAt(position.symbol, lastRow, 0);
						tableModel.setDataValueAt(position.baseCurrency, lastRow, 1);
						tableModel.setDataValueAt(position.settleCurrency, lastRow, 2);
						tableModel.setDataValueAt(String.valueOf(position.type), lastRow, 3);
						tableModel.setDataValueAt(position.account, lastRow, 4);
						tableModel.setDataValueAt(position.quoteCurrency, lastRow, 5);
						tableModel.setDataValueAt(position.label, lastRow, 6);
						tableModel.setDataValueAt(position.status, lastRow, 7);
						tableModel.setDataValueAt(tempSymbol, lastRow, 8);
						tableModel.setDataValueAt(NumberUtil
							.formatPrice(position.volume, tempLeverage,
							tempLeverage), lastRow, 11);
						
						if (position.status.equals("B"))
						{
						    tableModel.setDataValueAt(tempSymbol, lastRow, 9);
						    tableModel.setDataValueAt("", lastRow, 10);
						    tableModel.setDataValueAt(NumberUtil
							    .formatPrice(position.volume, tempLeverage,
							    tempLeverage), lastRow, 12);
						    tableModel.setDataValueAt("", lastRow, 13);
							boughtLots += position.price / position.spread;
						}
						else
						{
						    tableModel.setDataValueAt("", lastRow, 9);
						    tableModel.setDataValueAt(tempSymbol, lastRow, 10);
						    tableModel.setDataValueAt("", lastRow, 12);
						    tableModel.setDataValueAt(NumberUtil
							    .formatPrice(position.volume, tempLeverage,
							    tempLeverage), lastRow, 13);
						    soldLots += position.price / position.spread;
						}
						tableModel
						.setDataValueAt(NumberUtil
						.formatPrice(position.ask, position.digits
						+ x, position.digits + x), lastRow, 14);
						tableModel.setDataValueAt("NewLiq", lastRow, 15);
						
						tableModel.setDataValueAt(position.rateText, lastRow, 18); //convRate//18
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open  + position.high, 2, 2), lastRow, 19);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.open, 2, 2), lastRow, 20);
						tableModel.setDataValueAt(NumberUtil.formatAmount(position.price), lastRow, 21);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.high, 2, 2), lastRow, 22);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.low, 2, 2), lastRow, 23);
						tableModel.setDataValueAt(NumberUtil.formatPrice(position.close, 2, 2), lastRow, 24);
						tableModel.setDataValueAt(position.date, lastRow, 27);
						
						
						
						if( (frame.isLevelTwo())
							&& frame.getAccountCode().equals(position.symbol) ==
							false )
						{
							tableModel.setDataValueAt("---", lastRow, 16);
							tableModel.setDataValueAt("---", lastRow, 17);
						}else
						{
							if (position.errorText != null)
							{
								tableModel
								.setDataValueAt(position.errorText, lastRow, 16);
							} else tableModel.setDataValueAt("New", lastRow, 16);
							if (position.reference != null)
							{
								tableModel.setDataValueAt(position.reference, lastRow, 17);
							} else tableModel.setDataValueAt("New", lastRow, 17);
						}
						tableModel.setDataValueAt(position.time, lastRow, 28);
	                    // Writing the index is what lets selectRow and the contract filter map
	                    // this row back to its position.
	                    tableModel.setDataValueAt(String.valueOf(index), lastRow, 29);
	                    
						totalLots += position.price / position.spread;
						totalNetPL += position.open;
						totalFloat += position.high;
						totalCommission += position.low;
						totalRegFee += position.close;
						lastRow++;
					}
					// The reserved rows are trimmed to those actually written. Example: an update
					// with 3 positions plus totals (4 rows) and 2 new ones grows to 6, writes rows
					// 3 and 4, and keeps 6, so the totals go to row 5.
					lastRow += rowOffset;
					tableModel.setRowCount(lastRow);
					isNewer = true;
				}
				if (changeType != 3)
				{
					// A full rebuild has no totals row yet, so one is added. Example: 5 positions
					// with 2 filtered out gives 3 rows after trimming, then a 4th for the totals.
					if (isNewRequest)
					{
						lastRow = tableModel.getRowCount();
						tableModel.setRowCount(lastRow + 1);
					}
					lastRow = tableModel.getRowCount() - 1;
					
					if (lastRow == 0)  tableModel.buildRowIndex();
					// Lot totals are rewritten unless this was a changeType 2 update, whose sums
					// held no lots; when the totals row is the only row they are written as zero.
					if (changeType != 2 || lastRow == 0)
					{
						tableModel.setDataValueAt(NumberUtil.formatLots(totalLots), lastRow, 8);
						tableModel.setDataValueAt(NumberUtil.formatLots(boughtLots), lastRow, 9);
						tableModel.setDataValueAt(NumberUtil.formatLots(soldLots), lastRow, 10);
					}
					// Net P/L in column 19 is the sum of column 20 plus the floating interest,
					// matching how each position row is built.
					tableModel.setDataValueAt(NumberUtil.formatPrice(totalNetPL + totalFloat, 2, 2), lastRow, 19);
					tableModel.setDataValueAt(NumberUtil.formatPrice(totalNetPL, 2, 2), lastRow, 20);
					tableModel.setDataValueAt(NumberUtil.formatPrice(totalFloat, 2, 2), lastRow, 22);
					tableModel.setDataValueAt(NumberUtil.formatPrice(totalCommission, 2, 2), lastRow, 23);
					tableModel.setDataValueAt(NumberUtil.formatPrice(totalRegFee, 2, 2), lastRow, 24);
				}
				
				// Re-indexing and re-sorting run only when rows were added or removed and there is
				// more than the totals row.
				if (isNewer && tableModel.getRowCount() > 1)
				{
					tableModel.buildRowIndex();
					super.applySort();
				}
			}
		} catch (Exception e)
		{
			// On any failure the list and rows are cleared, so the next onTableUpdate starts a
			// full rebuild, and the user is shown a dialog.
			Log.logException(1, 4, e);
			NumberUtil.logException(e);
			clearPositions(false);
			showInfoDialog();
		}
		// Selecting the first row when none is selected gives the popup and the contract filter a
		// row to work with.
		if (tableModel.getRowCount() > 0 && dataTable.getSelectedRowCount() == 0)
			dataTable.setRowSelectionInterval(0, 0);
		else if (tableModel.getRowCount() == 0) dataTable.repaint();
		return true;
	}

	/**
	 * Clears the position list and the table rows.
	 */
	@Override
	public void clearRows()
	{
		// Also drops the positions list, so the next update is handled as a full rebuild.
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
		int row = dataTable.getSelectedRow();
		selectRow(row, column);
		// Order items are disabled when the selection is incomplete, when a level-two user selects
		// another account's position, or when the frame is busy.
		if( accountId == null || symbol == null ||
			side == null || positionId == -1 || lotSize == 0.0) {isEnabled = false;}
		
		if( (frame.isLevelTwo()) && accountId != null &&
			 accountId.equals(frame.getAccountCode())==false ) isEnabled = false;
		
		if (frame.isBusy()) isEnabled = false;
		// isBuy follows the closing side, so a sell position shows the buy items; with no side it
		// stays true.
		if (side != null) isBuy = side.equals("B");
		// The order actions are offered only when the clicked cell's id is one of the position's
		// two recorded order ids.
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
		// A recorded id in column 16 hides the limit items and one in column 17 hides the stop
		// items, so a position gets at most one of each.
		if (sellLimitOrderId > 0) isStop = false;
		mask = 0;
		// Only user level "1" sets bit 0x1, the only bit tested; for example, level "3" gives mask
		// 2, so Execute stays hidden.
		if (frame.getUserLevel().equals("1")) mask = mask | 0x1;
		else if (frame.getUserLevel().equals("3")) mask = mask | 0x2;
		else if (frame.getUserLevel().equals("2")) mask = mask | 0x4;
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
		// Edit, Execute and Cancel appear only for a clicked existing order, and Execute also
		// needs the level check above.
		editOrderItem.setVisible(isDisabled);
		executeOrderItem.setVisible(isDisabled && canExecute);
		cancelOrderItem.setVisible(isDisabled);
		
		
		// Market items are always visible but follow isEnabled, since they do not depend on an
		// existing order.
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
		buyLimitOrderId = -1;
		sellLimitOrderId = -1;
		selectedOrderId = -1;
		if (row < 0 || row >= tableModel.getRowCount()) return;
		OrderState orderState;
		int x, y;
		// The index comes from the model's column 29; the totals row never gets one, so it yields
		// no selection.
		int index = NumberUtil.parseInt((String)tableModel.getValueAt(row, 29), -1);
		if (index >= 0 && index < positions.size())
		{
			orderState = (OrderState)positions.elementAt(index);
			if (orderState != null)
			{
				accountId = orderState.symbol;
				positionId = orderState.type;
				x = orderState.digits;
				liquidateRate = NumberUtil.formatPrice(orderState.volume, x, x);
				symbol = orderState.quoteCurrency;
				// The stored side is the closing side: a bought position ("B") is closed by
				// selling ("S").
				if (orderState.status.equals("B")) side = "S";
				else side = "B";
				lotSize = orderState.price;
				// Example: note "42" and receiver "-1" give buyLimitOrderId 42 and
				// sellLimitOrderId -1, and a click in column 16 sets selectedOrderId to 42.
				x = NumberUtil.parseInt(orderState.note, -1);
				y = NumberUtil.parseInt(orderState.receiver, -1);
				buyLimitOrderId = x;
				sellLimitOrderId = y;
				if (column == 16) selectedOrderId = x;
				else if (column == 17) selectedOrderId = y;
				else selectedOrderId = -1;
				// The spread is kept as the conversion rate passed to updatePrice when unlocking a
				// hedge.
				conversionRate = orderState.spread;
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
				&& symbol.equals(position.quoteCurrency) && !side.equals(position.status)
				&& (lotSize < 0 || lotSize == position.price))
				{
					PositionSummary deal = new PositionSummary(position.type, position.symbol,
					position.quoteCurrency, position.status, position.price, NumberUtil
					.formatPrice(position.volume, position.digits,
					position.digits));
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
			boolean complete = dataTable.print(printMode, headerFormat, footerFormat,
				showPrintDialog, null, false);
			// A false return from print, as well as a PrinterException below, is reported to the
			// user as a print failure.
			if( ! complete )
			{
				JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"),
					JOptionPane.ERROR_MESSAGE);
			}
		} catch (PrinterException e)
		{
			System.err.println("Error printing: " + e.getMessage());
			JOptionPane.showMessageDialog(this, "Print Failure", MessageResolver.getLocalizedMessage("101"),
				JOptionPane.ERROR_MESSAGE);
		} finally {
			footerFormat = null;
			printMode = null;
		}
	}
}
