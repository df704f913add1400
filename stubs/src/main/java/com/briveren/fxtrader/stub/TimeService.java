package com.briveren.fxtrader.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/** Type 8: answers heartbeats (8/0) and pushes the server time (8/1). */
class TimeService implements MessageHandler
{
	/** How often the server time goes out to every logged-in session. */
	static final long PUSH_INTERVAL_MS = 60000;

	private final StandInServer server;
	private volatile boolean answerHeartbeats = true;

	TimeService(StandInServer server)
	{
		this.server = server;
	}

	public void handle(ClientSession session, KeyValueMessage message)
	{
		if (message.getMsgSubtype() != 0)
		{
			server.log(session + ": unknown message 8/" + message.getMsgSubtype());
			return;
		}
		if (!answerHeartbeats)
		{
			server.log(session + ": heartbeat left unanswered");
			return;
		}
		KeyValueMessage reply = new KeyValueMessage(8, 0);
		reply.addField("servertime", String.valueOf(System.currentTimeMillis()));
		session.send(reply);
	}

	void setAnswerHeartbeats(boolean answer)
	{
		answerHeartbeats = answer;
	}

	boolean isAnswerHeartbeats()
	{
		return answerHeartbeats;
	}

	/** Sends 8/1 {servertime, tradedate}. */
	void sendServerTime(ClientSession session)
	{
		long now = System.currentTimeMillis();
		KeyValueMessage message = new KeyValueMessage(8, 1);
		message.addField("servertime", String.valueOf(now));
		message.addField("tradedate", tradeDate(now));
		session.send(message);
	}

	/** Sends the server time to every logged-in session (run every PUSH_INTERVAL_MS). */
	void pushToAll()
	{
		for (ClientSession session : server.getSessions())
		{
			if (session.isLoggedIn())
			{
				sendServerTime(session);
			}
		}
	}

	/** The trade date at that time (the calendar day here), yyyy-MM-dd. */
	String tradeDate(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
