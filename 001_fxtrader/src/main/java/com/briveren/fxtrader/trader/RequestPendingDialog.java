/*
 * Keeps a table of trade requests, with a background worker that answers queued requests one at a
 * time. Rows are inserted by addPendingRow and later updated or removed by updateRequest, matched
 * on the id in column 0; zero-width columns hold the type, status id, remark id and row colour.
 * The worker is started from the constructor and takes queued messages in arrival order. It shows
 * each one in a reply dialog with a countdown, updates the matching row and sends the reply to the
 * server.
 */
package com.briveren.fxtrader.trader;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.Instrument;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.MessageResolver;
import com.briveren.fxtrader.common.model.TimeFormatter;
import com.briveren.fxtrader.common.ui.FormDialog;
import com.briveren.fxtrader.common.ui.TradeTableFrame;
import com.briveren.fxtrader.common.ui.TraderFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Table of pending requests.
 * Queued requests are shown one by one in a reply dialog with a countdown,
 * and the reply is sent back to the server.
 */
class RequestPendingDialog extends TradeTableFrame implements ActionListener, MouseListener, Runnable
{
	private TraderFrame parentWindow;
	private JMenuItem cancelItem = new JMenuItem("Cancel");
	private Thread worker = null;
	private boolean stopped = false;
	private Vector pendingQueue = new Vector(); // hold the pending requests (KeyValueMessage) in FIFO style

	private FormDialog replyDialog = null;
	private boolean autoReply = false;
	private String currentPid = null; // pid of the request shown in replyDialog, used to route price updates
	/**
	 * Count of rows still waiting for a final status: raised on each insert, lowered when a row
	 * reaches status 1 or -1 or is removed, never below zero.
	 */
	private int pendingCount = 0;
	
	/**
	 * @param parent Parent window where this window is owned by
	 * @param title  Window's title
	 * @param resizeAble, closeAble, maxAble, inconifyable : Is this windows resizable/ closeable ....
	 * @param frameIcon The icon of this frame (ImageIcon)
	 */
	public RequestPendingDialog(TraderFrame parent, String title, boolean resizeAble, boolean closeAble, boolean maxAble, boolean inconifyable, ImageIcon frameIcon)
	{
		super(300, 150, 650, 250, title, resizeAble, closeAble, maxAble, inconifyable, frameIcon, true);

		parentWindow = parent;
		setTableName("RequestPendingList");

		final int amountColumnWidth = 90; // the amount column width

		// Column order fixes the indexes used elsewhere: 0 pid, 1 action, 2 time, 10 status text,
		// 11 remarks, 12 type, 13 status id, 14 remark id, 15 row colour.
		Vector pendingColumns = new Vector(15);
		pendingColumns.add(new Instrument("PendingID", 0, 0, JLabel.LEFT, -1)); // internal use
		pendingColumns.add(new Instrument("Action", 60, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Time", 60, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Ref", 60, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Acc", 60, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Contract", 70, 7, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("B/S", 50, 1, JLabel.CENTER, -1));
		pendingColumns.add(new Instrument("RequestPrice", 60, 0, JLabel.RIGHT, -1));
		pendingColumns.add(new Instrument("Lot", 50, 0, JLabel.RIGHT, -1));
		pendingColumns.add(new Instrument("Amount", amountColumnWidth, 0, JLabel.RIGHT, 2));
		pendingColumns.add(new Instrument("Status", 90, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Remarks", 250, 0, JLabel.LEFT, -1));
		pendingColumns.add(new Instrument("Type", 0, 0, JLabel.LEFT, -1)); // internal use
		pendingColumns.add(new Instrument("StatusID", 0, 0, JLabel.LEFT, -1)); // internal use
		pendingColumns.add(new Instrument("RemarksID", 0, 0, JLabel.LEFT, -1)); // internal use
		pendingColumns.add(new Instrument("fColor", 0, 0, JLabel.LEFT, -1)); // internal use
	  setColumns(pendingColumns, false);

	  setCellFontName("Dialog", false);
    popupMenu.add(cancelItem);
		cancelItem.addActionListener(this);

    // The detach and attach items are added only outside debug mode, while the cancel item is
    // always registered with the parent window.
    if (!parentWindow.isDebugMode())
    {
			popupMenu.add(detachItem);
			popupMenu.add(attachItem);
   		parentWindow.addMenuItem(detachItem, "Detach");
   		parentWindow.addMenuItem(attachItem, "Attach");
		}
		parentWindow.addMenuItem(cancelItem, "CancelRequest");

		// set the detail panel not visible, as we don't need it
		toggleButton.setVisible(false);

		dataTable.addMouseListener(this);
		scrollPane.addMouseListener(this);
		super.setDateControlsShown(false, false);

		// applyHeaderFont starts the request worker if none exists yet, so the worker runs from
		// construction on.
		applyHeaderFont();
	}

	// Add a pending row, returns the generated pid
	public String addPendingRow(KeyValueMessage msg)
	{
		String result = null;
		double requestLot = 0.0;
		double amount = 0.0;
		String type = "";
		String statusCode = "";
		String remCode = "";

		if (msg != null)
		{
			// The pid is the parent's account code followed by a timestamp; it is returned and
			// later matched against column 0 by updateRequest.
			String pid = parentWindow.accountCode + NumberUtil.getTimestamp(); // display name plus timestamp
			
			// A missing contract size defaults to 1, so the lot equals the raw amount; for example
			// amount 200000 with cs 100000 gives lot 2.
			double rate = NumberUtil.parseDouble(msg.getField("cs"), 1);
      double fixAmount = NumberUtil.parseDouble(msg.getField("amount"), 0);
      
      // lot = amount / contract size
			requestLot = fixAmount/rate; 
      
			type = msg.getField("type");
			statusCode = msg.getField("status");
			remCode = msg.getField("remcode");

			// Rows are inserted under the table model lock, newest first at index 0, and each
			// insert raises pendingCount.
			synchronized (tableModel)
			{
				String[] row = {pid, msg.getField("act"), TimeFormatter.now(), msg.getField("ref"),
				                msg.getField("ac"), msg.getField("mkt"), msg.getField("b/s"),
					              msg.getField("price"), NumberUtil.formatAmount(requestLot), msg.getField("amount"),
					              " " + msg.getField("statusmsg"), msg.getField("msg"),
					              type, statusCode, remCode};

				tableModel.insertRow(0, row);
				pendingCount++;
			}

			// scroll the table to focus the first row
			dataTable.setRowSelectionInterval(0, 0);
			dataTable.repaint();
			result = pid;
		}

		return result;
	}

	/**
	 * Applies a server update to the row whose column 0 equals the message pid: _is 2 refreshes
	 * time, status, remarks and possibly the pid, and _is 3 removes the row. A message without pid
	 * or _is, or whose pid matches no row, changes nothing.
	 */
	public void updateRequest(KeyValueMessage msg)
	{
		int isRealtime = 0;

		// find the pending row with this pid
		String pid = msg.getField("pid");
		if (pid != null && pid.length() > 0)
		{
			int foundRow = 0;
			String statusMsg = null;
			String message = null;
			String remCode = null;
			String status = msg.getField("_is");

			if (status != null)
			{
				synchronized (tableModel)
				{
					boolean found = false;
					for (foundRow = 0; foundRow < tableModel.getRowCount(); foundRow++)
					{
						if (pid.equals((String) tableModel.getValueAt(foundRow, 0)))
						{
							found = true;
							break;
						}
					}

					if (found) // found the pid, update/ delete pending record
					{
						// Action = 2: update pending record
						if (status.equals("2"))
						{
							// set Time
							tableModel.setValueAt(TimeFormatter.now(), foundRow, 2);

							// set status
							int iStatus = NumberUtil.parseInt(msg.getField("status"), -1);
							String sStatus = String.valueOf(iStatus);
							statusMsg = msg.getField("statusmsg");
							remCode = msg.getField("remcode");

							// Set the status
							tableModel.setValueAt(sStatus, foundRow, 13);
							// Set the Remark Code
					  	tableModel.setValueAt(remCode, foundRow, 14);

							// Status 1 and -1 are final and lower pendingCount; -1 also colours
							// the row red through column 15; any other value only updates the
							// status text.
							if (iStatus == 1)
							{
								tableModel.setValueAt(statusMsg, foundRow, 10);
								if (pendingCount > 0) pendingCount--;
							}
							else if (iStatus == -1)
							{
								tableModel.setValueAt(statusMsg, foundRow, 10);
								tableModel.setValueAt(Color.red, foundRow, 15);
								isRealtime = 1;
								if (pendingCount > 0) pendingCount--;
							}
							else // status not changed
								tableModel.setValueAt(statusMsg, foundRow, 10);

							// set reason
							message = msg.getField("msg");
							tableModel.setValueAt(message, foundRow, 11);

							// A non-empty npid different from the current pid replaces column 0,
							// so later updates must use the new id.
							if (msg.getField("npid") != null && msg.getField("npid").length() > 0 && !pid.equals(msg.getField("npid")))
								tableModel.setValueAt(msg.getField("npid"), foundRow, 0);

							dataTable.setRowSelectionInterval(foundRow, foundRow);
						}
						else if (status.equals("3"))
						{
							tableModel.removeRow(foundRow);
							if (pendingCount > 0) pendingCount--;
						}
					}
				} // end synch
			} // end if valid status value

			dataTable.repaint();
		}
	}

	/**
	 * Routes a price update into the Price row of the open reply dialog; rows are added as Acc,
	 * Contract, Action, Lot, Price, so field index 4 is the price. Messages for any other pid, or
	 * when no dialog is shown, are ignored.
	 */
	public void updatePrice(KeyValueMessage msg)
	{
		String pid = msg.getField("pid");
		if (pid != null && pid.length() > 0 && currentPid != null && currentPid.equals(pid))
		{
			String price = msg.getField("price");
			String sPrice = null;
			if (price != null)
				sPrice = price;

			if (replyDialog != null && replyDialog.isVisible())
				replyDialog.setFieldText(4, sPrice);
		}
	}

	// MouseListener
	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	/**
	 * A single right click opens the popup; the Cancel item is shown only when the selected row's
	 * column 13 parses to 0 and column 14 to 920 or 923, and stays hidden when nothing is
	 * selected.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// right click: show the popup menu
		if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1)
		{
			cancelItem.setVisible(false);
			int selectedRow = dataTable.getSelectedRow();
			if (selectedRow >= 0 && selectedRow < tableModel.getRowCount())
			{
				int type = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 13), -1);
				int status  = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 14), -1);
				if (type == 0 && (status == 920 || status == 923))
					cancelItem.setVisible(true);
			}
			popupMenu.show(dataTable, e.getX(), e.getY());
		}
	}

	// popup menu actions
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelItem)
		{
			int selectedRow = dataTable.getSelectedRow();
			if (selectedRow >= 0 && selectedRow < tableModel.getRowCount())
			{
				synchronized (tableModel)
				{
					String pid = (String) tableModel.getValueAt(selectedRow, 0);
					int iType = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 12), -1);
					int status  = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 13), -1);
					KeyValueMessage cancel = null;

					// Rows of type 1 to 3 get a cancel message built with codes 4 and 8, and type
					// 0 with codes 5 and 8; any other type sends nothing and leaves the row as is.
					if (iType >= 1 && iType <= 3) // cancel request for type 1 to 3
						cancel = new KeyValueMessage(4, 8);
					else if (iType == 0) // cancel request for type 0
						cancel = new KeyValueMessage(5, 8);

					if (cancel != null)
					{
						cancel.addField("pid", pid);
						String msg = cancel.serialize();
						parentWindow.sendMessage(msg);
						msg = null;

						// set status to canceled
				    tableModel.setValueAt(MessageResolver.getLocalizedMessage("918"), selectedRow, 10);
				    tableModel.setValueAt(MessageResolver.getLocalizedMessage("914"), selectedRow, 11);
				    // The row is marked locally with status id -1 and remark id 914, so a later
				    // text refresh rebuilds the same texts.
				    tableModel.setValueAt("-1", selectedRow, 13);
				    tableModel.setValueAt("914", selectedRow, 14);
				    tableModel.setValueAt(Color.red, selectedRow, 15);
						dataTable.repaint();
					}
				}
			}
		}
		// Every action event, including the cancel item, is also passed to the superclass handler.
		super.actionPerformed(e);
	}

	// refresh the localized action, status and remark texts of all rows
	public void countResizableColumns()
	{
		if (tableModel.getRowCount() > 0)
		{
			synchronized (tableModel)
			{
				for (int selectedRow = 0; selectedRow < tableModel.getRowCount(); selectedRow++)
				{
					String remarkResources = null;
					String statusResources = null;
					String remarkID = (String) tableModel.getValueAt(selectedRow, 14);
					int iType = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 12), -1);
					int iStatus = NumberUtil.parseInt((String) tableModel.getValueAt(selectedRow, 13), -1);

					// Type ids 0 to 3 select the resource key for column 1; other types leave that
					// column untouched.
					if (iType == 0)
						remarkResources = "913";
					else if (iType == 1)
						remarkResources = "910";
					else if (iType == 2)
						remarkResources = "911";
					else if (iType == 3)
						remarkResources = "912";

					// Status ids 1 and -1 get their own keys and any other value the third key; a
					// blank or unparsable status id parses as -1.
					if (iStatus == 1)
						statusResources = "916";
					else if (iStatus == -1)
						statusResources = "918";
					else
						statusResources = "917";

					if (remarkResources != null)
						tableModel.setValueAt(MessageResolver.getLocalizedMessage(remarkResources), selectedRow, 1);

					if (statusResources != null)
						tableModel.setValueAt(MessageResolver.getLocalizedMessage(statusResources), selectedRow, 10);

					if (remarkID != null)
						tableModel.setValueAt(MessageResolver.getLocalizedMessage(remarkID), selectedRow, 11);
				}
			}
			dataTable.repaint();
		}
	}

	public void setAutoReply(boolean autoReply)
	{
		this.autoReply = autoReply;
	}

	/**
	 * Besides clearing rows, it empties the queue, resets the counter and auto-reply flag, drops
	 * currentPid and disposes any open reply dialog.
	 */
	public void clearRows()
	{
		super.clearRows();
		autoReply = false;
		pendingCount = 0;
		synchronized (pendingQueue) { pendingQueue.clear(); }
		currentPid = null;
		if (replyDialog != null)
		{
			replyDialog.dispose();
			replyDialog = null;
		}
	}

	public void applyHeaderFont()
	{
		// The null check starts at most one worker per dialog; once stopped, the worker is not
		// restarted because the field stays set.
		if (worker == null)
		{
			// create a worker to handle the list of pending requests
			worker = new Thread(this);
			worker.start();
		}
	}

	// stop the worker thread
	public synchronized void applyContentFont()
	{
		// Setting stopped before the interrupt lets the worker leave its sleep loop and skip
		// sending a reply for a request still on screen.
		stopped = true;
		pendingQueue.clear();
		worker.interrupt();
	}

	// QUEUE management
	public synchronized void enqueue(KeyValueMessage msg)
	{
		synchronized (pendingQueue) { pendingQueue.add(msg); }
		// An interrupt cuts short the worker's one-second poll sleep, so a new request is picked
		// up at once; a worker in WAITING state is left alone.
		if (worker.getState() != Thread.State.WAITING)
			worker.interrupt();
	}

	public void run()
	{
		String price, reason;
		KeyValueMessage quote;

		while (!stopped)
		{
			while (!stopped && pendingQueue.size() == 0)
			{
				try
				{
					worker.sleep(1000);
				}
				catch (InterruptedException e)
				{}
			}

			// Get the next request from the pending queue
			if (!stopped) { synchronized (pendingQueue) { quote = (KeyValueMessage) pendingQueue.remove(0); }}
			else
				quote = null;

			if (!stopped && quote != null)
			{

				// currentPid is set before the dialog opens so updatePrice can change its price
				// while it is displayed, and it is cleared right after display returns.
				currentPid = quote.getField("pid");
				replyDialog = new FormDialog(parentWindow, MessageResolver.getLocalizedMessage("715"), 300, 225, 80, 170, 20, true);

				replyDialog.addRow("Acc", quote.getField("ac"), Color.black);
				replyDialog.addRow("Contract", NumberUtil.formatContract(quote.getField("contract")), Color.black);
				if (quote.getField("b/s").equals("B"))
					replyDialog.addRow("Action", "Buy", Color.black);
				else
					replyDialog.addRow("Action", "Sell", Color.black);

				// Here a missing or zero contract size gives lot 0, unlike addPendingRow, which
				// divides by a default of 1; the countdown defaults to 5.
				double rate = NumberUtil.parseDouble(quote.getField("cs"), 0);
				double lot = 0;
				int countdown = NumberUtil.parseInt(quote.getField("countdown"), 5);
				if (rate > 0)
					lot = (NumberUtil.parseDouble(quote.getField("amount"), 0) / rate);

				replyDialog.addRow("Lot", NumberUtil.formatLot(lot), Color.black);

				// Format the price to read
			  reason = null;
				price  = quote.getField("price");
			  
			  replyDialog.addRow("Price", price, Color.black);

				replyDialog.setTimeout(countdown);
				replyDialog.display(true);
				currentPid = null;

				// report the result
				if (!stopped)
				{
					// The reply is first applied locally as an _is 2 update through updateRequest,
					// matched on the request's pid.
					KeyValueMessage reQuote = new KeyValueMessage(12, 1);
					reQuote.addField("pid", quote.getField("pid"));
					reQuote.addField("_is", "2"); // update

					// confirmed: accept the request
					if (replyDialog.isAccepted())
					{
						quote.addField("reply", "accept");

						// Accepting sets status 0, which is neither final value, so the row keeps
						// counting in pendingCount.
						reQuote.setField("status", "0");
						reQuote.addField("statusmsg", MessageResolver.getLocalizedMessage("917"));
						reQuote.addField("msg", MessageResolver.getLocalizedMessage("923"));
						reQuote.addField("remcode", "923");
					}
					else
					{
						quote.addField("reply", "reject");

						reason = null;
						// A timeout uses reason key 717 and shows a non-modal notice, so the
						// worker is not held up; any other refusal uses 914.
						if (replyDialog.isTimedOut())
						{
							reason = "717";
							// show a information message
							JOptionPane optionPane = new JOptionPane(MessageResolver.getLocalizedMessage(reason), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
							JDialog dialog = optionPane.createDialog(parentWindow, MessageResolver.getLocalizedMessage("101"));
							optionPane = null;
							dialog.setModal(false);
							dialog.show();
							dialog = null;
							optionPane = null;
						}

						if (reason == null)
							reason = "914";

						reQuote.setField("status", "-1");
						reQuote.setField("statusmsg", MessageResolver.getLocalizedMessage("918"));
						reQuote.setField("msg", MessageResolver.getLocalizedMessage(reason));
						reQuote.setField("remcode", reason);
					}
					updateRequest(reQuote);
					// send the reply to the server
					parentWindow.sendMessage(quote.serialize());

					reason = null;
					reQuote = null;
					price = null;
				}
				replyDialog = null;
				quote = null;
				currentPid = null;
			}
		} // end while
	}
}
