/*
 * Shows two order lists, executed and pending, in one shared table, with tab index 0 showing the
 * executed list and index 1 the pending list. The retrieve button builds a query with FieldCodec
 * and hands it to mainWindow.sendRequest. Replies arrive in onDataChanged, which inserts, updates
 * or removes entries in executedOrders or pendingOrders. refreshTable then rewrites the table
 * model from the map for the selected tab and adds a totals row. requestPending and the enabled
 * state of retrieveButton are shared by actionPerformed, onDataChanged, resetOrders and setActive,
 * so the button stays disabled while a request is outstanding.
 */
package com.briveren.fxtrader.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import com.briveren.fxtrader.cache.FieldCodec;
import com.briveren.fxtrader.model.ColumnDef;
import com.briveren.fxtrader.model.ErrorLog;
import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.Messages;
import com.briveren.fxtrader.model.Theme;
import com.briveren.fxtrader.model.TradeRecord;

public class ExecutedOrdersPanel extends TradeTableFrame implements ActionListener, MouseListener
{
	private TradingFrameBase mainWindow;
	/**
	 * Static, so it is shared by every instance. It is the width given to column 2 ("Acc") at
	 * creation and again by setExpanded(true).
	 */
	private static int dividerLocation = 95;
	private JLabel titleLabel = new JLabel(" Executed Orders");
	/**
	 * Set to true after a request is sent. It is cleared by the next onDataChanged or by
	 * resetOrders/setActive, which also re-enable or disable the button.
	 */
	private boolean requestPending = false;

	/**
	 * Keys are "ac_executed_ono" strings built in onDataChanged. Insertion order sets the display
	 * order, because refreshTable walks values() from first to last.
	 */
	protected LinkedHashMap executedOrders = new LinkedHashMap();
	protected LinkedHashMap pendingOrders = new LinkedHashMap();

	public ExecutedOrdersPanel(JFrame frame, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, ImageIcon frameIcon, boolean mainTabs)
	{
		super(300, 150, 570, 250, title, resizable, closable, maximizable, iconifiable, frameIcon, false);

		mainWindow = (TradingFrameBase)frame;

		useAlternateDetail = mainTabs;
		setTableName( "ExecutedOrder");

		int width1 = 0;
		int width2 = 80;
		int width3 = 0;
		int width4 = 95;
		int width5 = 90;
		// Twenty columns are added, so the Vector grows past its initial capacity of 19.
		// refreshTable writes cells by position, so the order here must match the column indexes
		// used there (0 Ref, 3 B/S, 8 Amount, 16 Liq. Method, 17 OCO Ref).
		Vector columnSet = new Vector(19);
		columnSet.add( new ColumnDef("Ref",         60, 0, JLabel.LEFT, -1));
		columnSet.add( new ColumnDef("Group",       0,  0, JLabel.LEFT, -1));
		columnSet.add( new ColumnDef("Acc",         dividerLocation, 0, JLabel.LEFT, -1));
		columnSet.add( new ColumnDef("B/S",         width1, 1, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("Lot",         width1, 0, JLabel.RIGHT, 1));
		columnSet.add( new ColumnDef("Bought Lot",  width2, 0, JLabel.RIGHT, 1));
		columnSet.add( new ColumnDef("Sold Lot",    width2, 0, JLabel.RIGHT, 1));
		columnSet.add( new ColumnDef("Executed Lot",width3, 0, JLabel.RIGHT, 1));
		columnSet.add( new ColumnDef("Amount",      width5, 0, JLabel.RIGHT, 2));
		columnSet.add( new ColumnDef("Contract",    70, 7, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("S/L",         70, 3, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("Request Rate",80, 0, JLabel.RIGHT, -1));
		columnSet.add( new ColumnDef("Executed Price",0,0, JLabel.RIGHT, -1));
		columnSet.add( new ColumnDef("OrderDate",   125,0, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("Execute Date",125,0, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("Dealer",      0,  0, JLabel.LEFT, -1));
		columnSet.add( new ColumnDef("Liq. Method", 80, 5, JLabel.CENTER, -1));
		columnSet.add( new ColumnDef("OCO Ref",     width4, 0, JLabel.LEFT, -1));
		columnSet.add( new ColumnDef("Liq. Rate",   0,  0, JLabel.RIGHT, -1));
		columnSet.add( new ColumnDef("fColor",      0,  0, JLabel.LEFT, -1));

		setRows( columnSet, true);
		// Hides the retrieve button, footer and date panel until tab 1 is selected in
		// stateChanged.
		setPanelsVisible(false);

		initialized = true;

		JPanel buttonPanel = new JPanel();
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));

		retrieveButton.setPreferredSize( new Dimension(100, 20));

		buttonPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 0));
		buttonPanel.add( retrieveButton);

		titlePanel.setMinimumSize( new Dimension(400,20));
		titlePanel.setPreferredSize( new Dimension(400,20));
		titlePanel.setBorder( new EtchedBorder( EtchedBorder.RAISED));
		titleLabel.setBounds(5,0,400,20);
		titlePanel.add( titleLabel);
		this.toggleBar.add( buttonPanel, BorderLayout.CENTER);

		// Clicks on the retrieve button come back to actionPerformed in this class.
		retrieveButton.addActionListener(this);
		this.setVisible( false);
		selectRow( 0, false);

		// The popup menu and mouse listeners are installed only when the window is outside trading
		// hours. mouseClicked checks that condition again before showing the popup.
		if ( !mainWindow.isTradingHours())
		{
			mainWindow.addMenuItem( detachItem, "Detach");
			mainWindow.addMenuItem( attachItem, "Attach");

			popupMenu.add( detachItem);
			popupMenu.add( attachItem);

			table.addMouseListener(this);
			scrollPane.addMouseListener(this);
		}
	}

	/**
	 * Shows or hides the account column by setting its width, not by removing the column.
	 */
	public void setExpanded( boolean flag) {
		if ( flag)
			setColumnWidth( 2, dividerLocation);
		else
			setColumnWidth( 2, 0);
	}

	@Override
	public void actionPerformed( ActionEvent e)
	{
		// When disconnected, any action, not just the retrieve button, shows error message 310.
		// super.actionPerformed runs in both branches.
		if ( mainWindow.connected)
		{
			if ( e.getSource() == retrieveButton)
			{
				if ( validateDateRange())
				{
					// resetOrders clears the table rows and sets requestPending to false, but
					// keeps both maps. The flag must therefore be set to true after this call.
					resetOrders( false);

					retrieveButton.setEnabled(false);
					requestPending = true;

					FieldCodec request = new FieldCodec( 2, 10);
					request.addField( "type", "2");
					// "ga" is "0" when the today box is checked, otherwise "1". An unselected date
					// combo sends an empty string.
					request.addField( "ga", todayCheckBox.isSelected() ? "0" : "1");
					request.addField( "fd", fromDateBox.getSelectedItem() == null ? "" : fromDateBox.getSelectedItem().toString());
					request.addField( "td", toDateBox.getSelectedItem() == null ? "" : toDateBox.getSelectedItem().toString());
					request.addField( "gc", "");
					// Account type "2" restricts the query to this user's displayName. Any other
					// type sends "-1".
					if ( mainWindow.getAccountType().equals("2"))
						request.addField( "ac", mainWindow.displayName);
					else
						request.addField( "ac", "-1");

					request.addField( "contract", "");
					request.addField( "b/s", "");
					request.addField( "role", mainWindow.shortName);

					// The reply is handled in onDataChanged, which re-enables the button.
					mainWindow.sendRequest( request.serialize());
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog( this, Messages.getMessage("310"), Messages.getMessage("101"), JOptionPane.ERROR_MESSAGE);
		}
		super.actionPerformed( e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseClicked(MouseEvent e) {

		// Only a single right-click outside trading hours opens the popup.
		if ( !mainWindow.isTradingHours() && e.getButton() == MouseEvent.BUTTON3 && e.getClickCount()==1)
			popupMenu.show( table, e.getX(), e.getY());
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// The event source must be a JTabbedPane. The table is rebuilt from scratch for the newly
		// selected list, and the retrieve controls are shown only on tab 1.
		int index = ((JTabbedPane)e.getSource()).getSelectedIndex();

		refreshTable( index, true);

		setPanelsVisible(index==1);

		super.stateChanged(e);
	}

	public void setPanelsVisible(boolean flag)
	{
		retrieveButton.setVisible( flag);
		footerLabel.setVisible( flag);
		super.setDatePanelVisible( flag, flag);
	}

	@Override
	public void onDataChanged(FieldCodec response)
	{
		TradeRecord tradeRecord = null;
		LinkedHashMap targetList = null;

		String str = response.getField( "rettype");
		String ret = response.getField( "status");

		int targetPanel = -1;

		// A missing rettype or "5" routes the reply to the executed list (panel 0). Any other
		// value routes it to the pending list (panel 1).
		if (str == null || str.equals("5"))
		{
			// 체결
			targetPanel = 0;
			targetList = executedOrders;
		}
		else
		{
			// 체결 대기
			targetPanel = 1;
			targetList = pendingOrders;
		}

		// Status "4" empties the target list first, so the reply replaces its contents instead of
		// merging into them.
		if ( ret != null && ret.equals("4"))
		{
			targetList.clear();
		}

		// A missing or unparseable noitem gives 0, so no items are processed. Items are read from
		// last to first. For noitem=3, new keys are inserted as item 3, then 2, then 1.
		int count = Formatter.parseInt( response.getField( "noitem"), 0);
		int lastIndex = -1;
		String key = null;
		for (int i=count; i>=1; --i) {

			if ((str = response.getField( "gc" + i)) == null) str = "";

			StringBuffer buf = new StringBuffer();
			buf.append( response.getField("ac" + i));
			buf.append( "_"); // add delimiter
			buf.append( response.getField("executed" + i));
			buf.append( "_"); // add delimiter
			buf.append( response.getField("ono" + i));
			// StringBuffer appends "null" for a missing field. With ac "A1", executed "E" and ono
			// "17", the key is "A1_E_17".
			key = buf.toString();

			str = response.getField( "_is" + i);
			ret = response.getField( "ono" + i);

			// An item whose ono does not parse to a non-negative int is skipped. An _is value of
			// null, "1" or "2" inserts or updates, "3" removes, and any other value is ignored.
			lastIndex = Formatter.parseInt( ret, -1);
			if ( lastIndex >= 0)
			{
				if ( str == null || str.equals("2") || str.equals("1"))
				{
					tradeRecord = (TradeRecord)targetList.get( key);
					if (tradeRecord == null)
					{
						// Only a key not yet in the map creates a new TradeRecord. An existing
						// record is updated in place and keeps its position in the map.
						tradeRecord = new TradeRecord( lastIndex);
						targetList.put( key, tradeRecord);
					}

					// refreshTable relies on this field mapping: ratio holds "amount", high holds
					// "cs", amount holds "price", account holds "created" and bank holds
					// "executed". Lot values shown are ratio/high.
					tradeRecord.source = response.getField( "gc" + i);
					tradeRecord.code = response.getField( "ac" + i);
					tradeRecord.description = response.getField( "mkt" + i);
					tradeRecord.owner = response.getField( "b/s" + i);
					tradeRecord.account = response.getField( "created" + i);
					tradeRecord.amount = Formatter.parseDouble( response.getField( "price" + i), 0.0);

					tradeRecord.ratio = Formatter.parseAmount( response.getField( "amount" + i), 0, 0);
					tradeRecord.digits = Formatter.parseInt( response.getField("s/l" + i), 0);
					tradeRecord.level = Formatter.parseInt( response.getField("gt" + i), 0);

					// gttime is kept only when gt parses to 0. Any other level stores an empty
					// string.
					if ( tradeRecord.level == 0)
						tradeRecord.type = response.getField("gttime" + i);
					else
						tradeRecord.type = "";

					tradeRecord.reference = response.getField( "dealer" + i);
					tradeRecord.precision = Formatter.parseInt( response.getField("dp" + i), 4);
					tradeRecord.high = Formatter.parseDouble( response.getField("cs" + i), 0.0);
					tradeRecord.state = 0;

					// A missing liqmethod gives -1, which refreshTable shows as "NEW". A missing
					// ocoref gives -1, which shows as an empty OCO Ref cell.
					tradeRecord.slot = Formatter.parseInt( response.getField("liqmethod" + i), -1);
					tradeRecord.ticket = Formatter.parseInt( response.getField("ocoref" + i), -1);
					tradeRecord.price = Formatter.parseDouble( response.getField("liqrate" + i), -1.0);
					tradeRecord.title = response.getField("liqref" + i);
					tradeRecord.bank = response.getField("executed" + i);
					tradeRecord.ratio2 = Formatter.parseAmount( response.getField("examount" + i), 0, 0);
				}
				else if ( str.equals("3"))
				{
					targetList.remove( key);
				}
			}
			str = null;
		}

		// A list that is not on screen is not redrawn now. It is rebuilt when its tab is selected
		// in stateChanged.
		int selectedTable = tabbedPane.getSelectedIndex();
		if ( targetPanel == selectedTable){
			refreshTable( selectedTable, false);
		}

		// Any reply, including ones that were not requested, clears the pending flag and
		// re-enables the button.
		if ( requestPending)
		{
			requestPending = false;
			retrieveButton.setEnabled( true);
		}

		super.onDataChanged( response);
	}

	/**
	 * Index 0 selects executedOrders and any other index selects pendingOrders. reloaded=true
	 * clears all rows first. Otherwise the existing rows are reused and overwritten.
	 */
	public void refreshTable( int index, boolean reloaded)
	{
		LinkedHashMap targetList;
		if ( index == 0)
			targetList = executedOrders;
		else
			targetList = pendingOrders;

		int i = 0;
		TradeRecord tradeRecord = null;
		double totalBought = 0.0;
		double totalSold = 0.0;
		double totalAmount = 0.0;

		try
		{
			synchronized( tableModel)
			{
				if ( reloaded)
					tableModel.clearRows();

				int oldRows = tableModel.getRowCount();
				int newRows = targetList.size();

				// The row count is brought to the map size by adding blank rows or removing rows
				// from the top. Example: 3 records plus the old totals row give 4 rows. If the map
				// now holds 3 entries, diff is -1, one row is removed, and a new totals row is
				// appended later.
				int diff = newRows - oldRows;
				if ( diff > 0)
				{
					String emptyLines[] = new String[ tableModel.getColumnCount()];
					for ( i=0; i<diff; ++i)
						tableModel.addRow( emptyLines);
				}
				else if ( diff < 0)
				{
					diff = Math.abs( diff);
					for ( i=0; i<diff; ++i)
						tableModel.removeRow(0);
				}

				tableModel.refresh();

				// rows are filled from the bottom up
				i = tableModel.getRowCount()-1;
				Iterator it = targetList.values().iterator();
				// Rows are assigned from the last row upward in map order. With map order [item3,
				// item2, item1], item3 lands on row 2 and item1 on row 0.
				while ( it.hasNext() && i>=0)
				{
					tradeRecord = (TradeRecord)it.next();
					if ( tradeRecord != null)
					{
						tableModel.setValueAt(String.valueOf(tradeRecord.kind), i, 0);
						tableModel.setValueAt(tradeRecord.source, i, 1);
						tableModel.setValueAt(tradeRecord.code, i, 2);

						// Any owner value that starts with "B" counts as a buy; every other value
						// counts as a sell. Lots are ratio/high, so ratio 200000 with high 100000
						// gives 2.0 lots, added to totalBought or totalSold and to totalAmount.
						if ( tradeRecord.owner.startsWith("B"))
						{
							tableModel.setValueAt("Buy", i, 3);
							tableModel.setValueAt(Formatter.formatRate(tradeRecord.ratio/tradeRecord.high), i, 5);
							tableModel.setValueAt("", i, 6);
							totalBought += tradeRecord.ratio/tradeRecord.high;
						}
						else
						{
							tableModel.setValueAt("Sell", i, 3);
							tableModel.setValueAt("", i, 5);
							tableModel.setValueAt(Formatter.formatRate(tradeRecord.ratio/tradeRecord.high), i, 6);
							totalSold += tradeRecord.ratio/tradeRecord.high;
						}
						totalAmount += tradeRecord.ratio/tradeRecord.high;
						tableModel.setValueAt(Formatter.formatRate(tradeRecord.ratio/tradeRecord.high), i, 4);
						tableModel.setValueAt(Formatter.formatRate(tradeRecord.ratio2/tradeRecord.high), i, 7);
						tableModel.setValueAt(Formatter.formatAmount(tradeRecord.ratio), i, 8);
						tableModel.setValueAt(tradeRecord.description, i, 9);

						// The S/L cell is written only for digits 0 or 1. Any other value leaves
						// whatever the reused row already held.
						if ( tradeRecord.digits == 0)
							tableModel.setValueAt(Theme.statusNames[0], i, 10);
						else if ( tradeRecord.digits == 1)
							tableModel.setValueAt(Theme.statusNames[1], i, 10);

						tableModel.setValueAt(Formatter.formatPrice( tradeRecord.amount, tradeRecord.precision, tradeRecord.precision), i, 11);
						tableModel.setValueAt(tradeRecord.account, i, 13);
						tableModel.setValueAt(tradeRecord.bank, i, 14);
						tableModel.setValueAt(tradeRecord.reference, i, 15);

						if ( tradeRecord.slot == 1)
							tableModel.setValueAt("LIFO", i, 16);
						else if ( tradeRecord.slot == 2)
							tableModel.setValueAt("FIFO", i, 16);
						else if ( tradeRecord.slot == 3)
							tableModel.setValueAt("MANUAL", i, 16);
						else
							tableModel.setValueAt("NEW", i, 16);

						if ( tradeRecord.ticket >= 0)
							tableModel.setValueAt(String.valueOf(tradeRecord.ticket), i, 17);
						else
							tableModel.setValueAt("", i, 17);

					}
					--i;
				}
				// append a totals row
				tableModel.setRowCount( tableModel.getRowCount()+1);

				i = tableModel.getRowCount()-1;
				if ( i == 0)
					tableModel.clearRows();

				tableModel.setCellText( Formatter.formatRate( totalAmount), i, 4);
				tableModel.setCellText( Formatter.formatRate( totalBought), i, 5);
				tableModel.setCellText( Formatter.formatRate( totalSold), i, 6);
			}
		}
		catch( Exception exception)
		{
			// Any failure is logged and the table rows are cleared, but both maps are kept. The
			// button is re-enabled so the user can retry.
			ErrorLog.log( 1, 4, exception);
			resetOrders( false);
			countResizableColumns();
			retrieveButton.setEnabled( true);
		}

		table.repaint();

		// Only a full reload notifies the base class, and it passes a null response.
		if ( reloaded)
			super.onDataChanged( null);
	}

	@Override
	public void clearRows()
	{
		resetOrders( true);
	}

	/**
	 * Always disables the retrieve button and clears the pending flag. The button is enabled again
	 * by setActive(true), onDataChanged, or the error path in refreshTable.
	 */
	public void resetOrders( boolean clearAll) {

		super.clearRows();

		requestPending = false;
		retrieveButton.setEnabled( false);

		if (clearAll) {
			executedOrders.clear();
			pendingOrders.clear();
		}
	}

	public void setActive( boolean flag)
	{
		if ( flag)
		{
			retrieveButton.setEnabled( true);
			requestPending = false;
		}
		else
		{
			resetOrders( true);
		}
	}
}
