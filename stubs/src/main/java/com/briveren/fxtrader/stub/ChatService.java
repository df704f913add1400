package com.briveren.fxtrader.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/**
 * Dealer chat (type 3): relays a client's chat to a logged-in dealer user, turn by turn as the chat window
 * works (one side types, character by character, until it sends its reply or is interrupted), and keeps
 * every chat in the log of both users by date, which it answers with (3/20).
 */
class ChatService implements MessageHandler
{
	/** The chat-log request and its answer (the code leaves it open). */
	static final int LOG = 20;

	private class Chat
	{
		final ClientSession client;
		ClientSession dealer;
		/** The side that may type now. */
		ClientSession turn;
		final String firstMessage;
		final String date;
		final String start;
		final StringBuilder text = new StringBuilder();

		Chat(ClientSession client, String firstMessage)
		{
			Date now = new Date();
			this.client = client;
			this.firstMessage = firstMessage;
			this.date = new SimpleDateFormat("yyyy-MM-dd").format(now);
			this.start = new SimpleDateFormat("HH:mm:ss").format(now);
			text.append(name(client)).append('>').append(firstMessage);
		}

		ClientSession other(ClientSession side)
		{
			return side == client ? dealer : client;
		}
	}

	private final StandInServer server;
	/** Clients waiting for a dealer, first come first served. */
	private final List<Chat> waiting = new ArrayList<Chat>();
	/** Open chats by both their sides. */
	private final Map<ClientSession, Chat> open = new HashMap<ClientSession, Chat>();
	/** user id -> date (yyyy-MM-dd) -> the chats of that user that day. */
	private final Map<String, Map<String, List<Chat>>> logs = new HashMap<String, Map<String, List<Chat>>>();

	ChatService(StandInServer server)
	{
		this.server = server;
	}

	public synchronized void handle(ClientSession session, KeyValueMessage m)
	{
		int sub = m.getMsgSubtype();
		String text = m.getField("msg") == null ? "" : m.getField("msg");
		Chat chat = open.get(session);
		switch (sub)
		{
			case 1: // first message of a client
				firstMessage(session, text);
				break;
			case 2: // one character typed by the side whose turn it is
				if (chat != null && chat.turn == session)
				{
					chat.text.append(text);
					send(chat.other(session), 2, "msg", text);
				}
				break;
			case 7: // end of a reply: the turn goes to the other side
				if (chat != null && chat.turn == session)
				{
					chat.text.append(text);
					giveTurn(chat, chat.other(session));
					send(session, 7, "status", "0");
					send(chat.other(session), 6);
				}
				break;
			case 8: // interrupt the other side's reply: the turn comes to the interrupter
				if (chat != null && chat.turn != session)
				{
					chat.text.append(" <<INTERRUPTED>>");
					giveTurn(chat, session);
					send(chat.other(session), 8);
					send(session, 6);
				}
				break;
			case 11: // end of the chat
				if (chat != null)
				{
					end(chat, session, "<<SESSION ENDED BY " + side(chat, session) + ">>");
				}
				break;
			case 15: // abort while waiting for a dealer
				for (Chat c : waiting)
				{
					if (c.client == session)
					{
						waiting.remove(c);
						c.text.append("\n<<SESSION ABORTED BY CLIENT>>");
						server.log(session + ": chat aborted");
						break;
					}
				}
				break;
			case LOG:
				sendLog(session, m.getField("date"));
				break;
			default:
				server.log(session + ": unknown message 3/" + sub);
		}
	}

	private void firstMessage(ClientSession session, String text)
	{
		if ("1".equals(session.getUser().level) || open.containsKey(session) || text.trim().length() == 0)
		{
			server.log(session + ": chat refused");
			send(session, 1, "status", "-1");
			return;
		}
		Chat chat = new Chat(session, text);
		addToLog(session, chat);
		waiting.add(chat);
		server.log(session + ": chat waiting for a dealer");
		send(session, 1, "status", "0");
		allocate();
	}

	/** Gives every waiting client a free logged-in dealer while there are some. */
	private void allocate()
	{
		while (!waiting.isEmpty())
		{
			ClientSession dealer = null;
			for (ClientSession s : server.getSessions())
			{
				if (s.isLoggedIn() && "1".equals(s.getUser().level) && !open.containsKey(s))
				{
					dealer = s;
					break;
				}
			}
			if (dealer == null)
			{
				return;
			}
			Chat chat = waiting.remove(0);
			chat.dealer = dealer;
			open.put(chat.client, chat);
			open.put(dealer, chat);
			addToLog(dealer, chat);
			giveTurn(chat, dealer);
			server.log(chat.client + ": chat with " + dealer);
			send(chat.client, 3, "fromid", dealer.getUser().userId);
			send(dealer, 3, "fromid", chat.client.getUser().userId, "msg", chat.firstMessage);
		}
	}

	private void giveTurn(Chat chat, ClientSession side)
	{
		chat.turn = side;
		chat.text.append('\n').append(new SimpleDateFormat("HH:mm:ss").format(new Date())).append(' ')
				.append(name(side)).append('>');
	}

	private void end(Chat chat, ClientSession by, String note)
	{
		open.remove(chat.client);
		open.remove(chat.dealer);
		chat.text.append('\n').append(note);
		server.log(by + ": chat ended");
		ClientSession other = chat.other(by);
		if (other != null)
		{
			send(other, 11);
		}
		allocate();
	}

	/** A dealer that logs in may take a waiting chat. */
	synchronized void onLogin(ClientSession session)
	{
		allocate();
	}

	/** A side that goes away ends its chat. */
	synchronized void onClose(ClientSession session)
	{
		for (Chat c : waiting)
		{
			if (c.client == session)
			{
				waiting.remove(c);
				c.text.append("\n<<CONNECTION LOST>>");
				return;
			}
		}
		Chat chat = open.get(session);
		if (chat != null)
		{
			end(chat, session, "<<CONNECTION OF " + side(chat, session) + " LOST>>");
		}
	}

	private void addToLog(ClientSession session, Chat chat)
	{
		Map<String, List<Chat>> byDate = logs.get(session.getUser().userId);
		if (byDate == null)
		{
			byDate = new LinkedHashMap<String, List<Chat>>();
			logs.put(session.getUser().userId, byDate);
		}
		List<Chat> chats = byDate.get(chat.date);
		if (chats == null)
		{
			chats = new ArrayList<Chat>();
			byDate.put(chat.date, chats);
		}
		chats.add(chat);
	}

	/** 3/20 {date} -> 3/20 {date, status 0, log (the user's chats that day, "" = none)}. */
	private void sendLog(ClientSession session, String date)
	{
		StringBuilder log = new StringBuilder();
		Map<String, List<Chat>> byDate = logs.get(session.getUser().userId);
		List<Chat> chats = byDate == null || date == null ? null : byDate.get(date);
		if (chats != null)
		{
			for (Chat c : chats)
			{
				log.append("--- ").append(c.start).append(' ')
						.append(c.dealer == null ? "(no dealer)" : name(c.client) + " / " + name(c.dealer))
						.append(" ---\n").append(c.text).append("\n\n");
			}
		}
		server.log(session + ": chat log of " + date + " (" + (chats == null ? 0 : chats.size()) + " chats)");
		send(session, LOG, "date", date == null ? "" : date, "status", "0", "log", log.toString());
	}

	private static String name(ClientSession side)
	{
		return ("1".equals(side.getUser().level) ? "Dealer_" : "Trader_") + side.getUser().userId;
	}

	private static String side(Chat chat, ClientSession session)
	{
		return session == chat.dealer ? "DEALER" : "CLIENT";
	}

	/** Sends 3/sub with the fields given as name, value pairs. */
	private static void send(ClientSession session, int sub, String... fields)
	{
		KeyValueMessage m = new KeyValueMessage(3, sub);
		for (int i = 0; i + 1 < fields.length; i += 2)
		{
			m.addField(fields[i], fields[i + 1]);
		}
		session.send(m);
	}
}
