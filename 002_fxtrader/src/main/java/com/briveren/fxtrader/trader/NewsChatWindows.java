package com.briveren.fxtrader.trader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.ColorSettingsDialog;
import com.briveren.fxtrader.common.ui.NewsFrame;
import com.briveren.fxtrader.common.util.MessageResolver;

/**
 * The news and dealer-chat windows of the main window and the News menu that opens them: the news list
 * (NewsFrame; dealers post and remove stories in it), the news site, the chat window (ChatWindow, the same
 * window for a client and for the dealer who answers), the chat log by date (ChatLogPanel) and the chat
 * colours. News lists come as type 11 (from the server, and from NewsPoller's web news), chat as type 3;
 * see the stand-in's header comment.
 */
class NewsChatWindows implements ActionListener
{
	/** Days the chat log offers, counting back from the trade date. */
	static final int LOG_DAYS = 7;
	/** The chat-log request and answer (3/20, agreed with the stand-in). */
	static final int CHAT_LOG = 20;

	private final FxClient client;
	final JMenu menu = new JMenu("News");
	private final JMenuItem newsItem = new JMenuItem("News");
	private final JMenuItem newsSiteItem = new JMenuItem("News Site");
	private final JMenuItem chatItem = new JMenuItem("Dealer Chat");
	private final JMenuItem chatLogItem = new JMenuItem("Chat Log");
	private final JMenuItem chatColorItem = new JMenuItem("Chat Colours");
	private final ImageIcon icon;
	private String userId = "";
	NewsFrame newsFrame = null;
	ChatWindow chatWindow = null;
	ChatLogPanel chatLogPanel = null;

	NewsChatWindows(FxClient client)
	{
		this.client = client;
		this.icon = new ImageIcon(FxClient.class.getResource("/winIcon.gif"));
		client.addMenuItem(this.menu, "NewsMenu");
		JMenuItem[] items = {this.newsItem, this.newsSiteItem, this.chatItem, this.chatLogItem, this.chatColorItem};
		String[] keys = {"News", "NewsSite", "DealerChat", "ChatLog", "ChatColors"};
		for (int i = 0; i < items.length; i++)
		{
			if (i == 2) this.menu.addSeparator();
			this.menu.add(items[i]);
			client.addMenuItem(items[i], keys[i]);
			items[i].addActionListener(this);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.newsItem) showFrame(getNewsFrame());
		else if (e.getSource() == this.newsSiteItem) this.client.openNews();
		else if (e.getSource() == this.chatItem) openChat();
		else if (e.getSource() == this.chatLogItem) showFrame(getChatLogPanel());
		else if (e.getSource() == this.chatColorItem) chatColors();
	}

	/** After a login: the news list shows (the server sends its stories next); the chat starts over. */
	void onLogin(final String user)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				userId = user;
				showFrame(getNewsFrame());
				if (chatWindow != null && chatWindow.isVisible()) chatWindow.startSession(userId, client.getAccountCode());
			}
		});
	}

	/** The connection broke: a chat cannot go on (state 0, its text stays until the next session). */
	void onConnectionLost()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				if (chatWindow != null) chatWindow.setState(0);
			}
		});
	}

	void setLanguage(int index)
	{
		if (this.newsFrame != null) this.newsFrame.setLanguage(index);
		if (this.chatWindow != null) this.chatWindow.setLanguage(index, this.client.labelFont);
		if (this.chatLogPanel != null) this.chatLogPanel.localize(index, this.client.labelFont);
	}

	//---------------------------------------------
	// News (type 11: 11/1 to clients, 11/2 to dealers, for whom 11/1 is the answer to 2/42)
	//---------------------------------------------
	void onNews(KeyValueMessage msg)
	{
		// a copy: NewsPoller clears its message once handed over
		final KeyValueMessage news = new KeyValueMessage(msg.getMsgType(), msg.getMsgSubtype());
		news.putAll((java.util.Map) msg.cloneFields());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { getNewsFrame().handleResponse(news); }
		});
	}

	NewsFrame getNewsFrame()
	{
		if (this.newsFrame == null)
		{
			// dealers get the Add/Send/Remove buttons
			this.newsFrame = new NewsFrame(this.client, "News", true, true, true, true, this.icon, this.client.isLevelOne());
			this.newsFrame.setLanguage(this.client.getLanguageIndex());
			this.newsFrame.setBounds(60, 220, 650, 420); // the list (the split divider sits at 200) and the story below it
			this.client.addWindow("News", this.newsFrame);
		}
		return this.newsFrame;
	}

	//---------------------------------------------
	// Chat (type 3)
	//---------------------------------------------
	ChatWindow getChatWindow()
	{
		if (this.chatWindow == null)
		{
			this.chatWindow = new ChatWindow(this.client, "Dealer Chat", true, true, true, true, this.icon);
			this.chatWindow.setLanguage(this.client.getLanguageIndex(), this.client.labelFont);
			this.client.addWindow("Dealer Chat", this.chatWindow);
		}
		return this.chatWindow;
	}

	/** The chat menu item: a new chat can be typed when none is going on. */
	void openChat()
	{
		ChatWindow w = getChatWindow();
		if ((w.isState(0) || w.isState(11)) && this.client.connected) w.startSession(this.userId, this.client.getAccountCode());
		w.bringToFront();
	}

	/** The user's name as the chat shows it: the dealer side and the trader (client) side. */
	private static String chatName(String id, boolean dealer)
	{
		return (dealer ? "Dealer_" : "Trader_") + id;
	}

	void onChat(final KeyValueMessage msg)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { handleChat(msg); }
		});
	}

	private void handleChat(KeyValueMessage msg)
	{
		String text = msg.getField("msg") != null ? msg.getField("msg") : "";
		if (msg.getMsgSubtype() == CHAT_LOG)
		{
			if (this.chatLogPanel != null) this.chatLogPanel.showLog(msg.getField("date") != null ? msg.getField("date") : "", msg.getField("log"));
			return;
		}
		ChatWindow w = getChatWindow();
		// a dealer answers in the same window: its own lines are the dealer's, the other side is the trader
		boolean dealer = this.client.isLevelOne();
		switch (msg.getMsgSubtype())
		{
		case 1: // answer to the first message: waiting for a dealer, or refused
			w.setState("0".equals(msg.getField("status")) ? 3 : 11);
			break;
		case 3: // the chat is open: a dealer took it (client), or a client's chat came in (dealer, who types first)
			if (dealer) w.startSession(this.userId, this.client.getAccountCode());
			w.dealerId = msg.getField("fromid") != null ? msg.getField("fromid") : "";
			if (dealer)
			{
				w.clearContents();
				w.appendText(chatName(w.dealerId, false) + ">" + text, 1);
				w.appendText("\r\n" + chatName(this.userId, true) + ">", 2);
				w.setState(6);
				w.bringToFront();
			}
			else
			{
				w.appendText("\r\n" + chatName(w.dealerId, true) + ">", 1);
				w.setState(4);
			}
			break;
		case 2: // a character the other side typed
			w.appendText(text, 1);
			if (w.isState(4)) w.setState(5);
			break;
		case 6: // this side's turn: the other side sent its reply, or was interrupted by this side
			w.appendText("\r\n" + chatName(this.userId, dealer) + ">", 2);
			w.setState(6);
			break;
		case 7: // this side's reply went over: the other side's turn
			w.appendText("\r\n" + chatName(w.dealerId, !dealer) + ">", 1);
			w.setState(4);
			break;
		case 8: // the other side interrupted this side's reply
			w.appendText(" <<INTERRUPTED>>", 0);
			w.appendText("\r\n" + chatName(w.dealerId, !dealer) + ">", 1);
			w.setState(4);
			break;
		case 11: // the other side ended the chat
			w.appendText("\r\n<<SESSION TERMINATED BY " + (dealer ? "CLIENT" : "DEALER") + ">>", 0);
			w.setState(7);
			break;
		}
	}

	/** Colours of the chat window: background, trader, dealer and system text. */
	void chatColors()
	{
		ChatWindow w = getChatWindow();
		Color[] colors = ColorSettingsDialog.showColorDialog(this.client, w.getBackgroundColor(), w.getTraderColor(), w.getMessageColor(), w.getTextColor());
		if (colors != null) w.setColors(colors[0], colors[1], colors[2], colors[3]);
	}

	//---------------------------------------------
	// Chat log
	//---------------------------------------------
	ChatLogPanel getChatLogPanel()
	{
		if (this.chatLogPanel == null)
		{
			Calendar day = this.client.lastUpdateTime > 0 ? this.client.getCalendar() : Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Vector dates = new Vector();
			for (int i = 0; i < LOG_DAYS; i++)
			{
				dates.add(format.format(day.getTime()));
				day.add(Calendar.DATE, -1);
			}
			this.chatLogPanel = new ChatLogPanel(this.client, "Chat Log", dates);
			this.chatLogPanel.localize(this.client.getLanguageIndex(), this.client.labelFont);
			this.chatLogPanel.setLocation(120, 40);
			this.chatLogPanel.setFrameIcon(this.icon);
			this.client.addWindow("Chat Log", this.chatLogPanel);
		}
		return this.chatLogPanel;
	}

	/** Asks the server for one day's chat log (3/20 {date}); the answer goes to the chat log window. */
	void requestChatLog(String date)
	{
		if (!this.client.connected)
		{
			getChatLogPanel().resetChat();
			this.chatLogPanel.appendMessage(MessageResolver.getLocalizedMessage("310"), 1);
			this.chatLogPanel.dateCombo.setEnabled(true);
			return;
		}
		KeyValueMessage msg = new KeyValueMessage(3, CHAT_LOG);
		msg.addField("date", date);
		this.client.sendMessage(msg.serialize());
	}

	private static void showFrame(JInternalFrame frame)
	{
		frame.setVisible(true);
		frame.toFront();
		try
		{
			if (frame.isIcon()) frame.setIcon(false);
			frame.setSelected(true);
		}
		catch (PropertyVetoException e) {}
	}
}
