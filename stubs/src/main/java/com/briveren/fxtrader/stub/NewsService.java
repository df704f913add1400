package com.briveren.fxtrader.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Rc4Codec;

/**
 * News: stores the stories dealers post or remove (2/42), pushes every change to the logged-in sessions
 * (11/1 to clients and AEs, 11/2 to dealers, as NewsFrame.handleResponse reads them), sends the stored
 * stories after a login (status 4), and serves them on the web: getNewsUpdate.asp (NewsPoller) and
 * getNews.asp (the browser page a double-click in the news list opens).
 */
class NewsService implements MessageHandler
{
	private static class Story
	{
		final long id;
		final String time;
		final String text;

		Story(long id, String time, String text)
		{
			this.id = id;
			this.time = time;
			this.text = text;
		}
	}

	private final StandInServer server;
	/** Oldest first. */
	private final List<Story> stories = new ArrayList<Story>();
	private long lastId = 0;

	NewsService(StandInServer server)
	{
		this.server = server;
		server.web().register("/getNewsUpdate.asp", query -> newsUpdate(query));
		server.web().register("/getNews.asp", query -> newsPage(query));
	}

	/** 2/42 {type=2, nid (-1 = new), msg ("" = remove)} from a dealer. */
	public void handle(ClientSession session, KeyValueMessage message)
	{
		String nid = message.getField("nid");
		String text = message.getField("msg") == null ? "" : message.getField("msg").trim();
		long id = NumberUtil.parseLong(nid, -1L);
		boolean done = false;
		if (!"1".equals(session.getUser().level))
		{
			server.log(session + ": news from a non-dealer refused");
		}
		else if (id <= 0 && text.length() > 0)
		{
			Story story;
			synchronized (this)
			{
				story = new Story(++lastId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), text);
				stories.add(story);
			}
			server.log(session + ": news " + story.id + " posted");
			push(story, "1");
			done = true;
		}
		else if (id > 0 && text.length() == 0)
		{
			Story story = remove(id);
			if (story != null)
			{
				server.log(session + ": news " + id + " removed");
				push(story, "3");
				done = true;
			}
		}
		KeyValueMessage reply = new KeyValueMessage(11, 1);
		reply.addField("status", done ? "0" : "-1");
		reply.addField("msg", "");
		session.send(reply);
	}

	private synchronized Story remove(long id)
	{
		for (int i = 0; i < stories.size(); i++)
		{
			if (stories.get(i).id == id)
			{
				return stories.remove(i);
			}
		}
		return null;
	}

	/** Sends every logged-in session the change (_is 1 new, 3 removed). */
	private void push(Story story, String is)
	{
		for (ClientSession session : server.getSessions())
		{
			if (session.isLoggedIn())
			{
				KeyValueMessage m = listMessage(session, "2");
				m.addField("noitem", "1");
				addItem(m, 1, story, is);
				session.send(m);
			}
		}
	}

	/** After a login: every stored story (status 4), the newest last so that the list shows it on top. */
	void sendSnapshot(ClientSession session)
	{
		KeyValueMessage m = listMessage(session, "4");
		synchronized (this)
		{
			m.addField("noitem", String.valueOf(stories.size()));
			for (int i = 0; i < stories.size(); i++)
			{
				addItem(m, i + 1, stories.get(i), "1");
			}
		}
		session.send(m);
	}

	/** News lists go to dealers as 11/2 (11/1 is their answer to 2/42), to the others as 11/1. */
	private static KeyValueMessage listMessage(ClientSession session, String status)
	{
		KeyValueMessage m = new KeyValueMessage(11, "1".equals(session.getUser().level) ? 2 : 1);
		m.addField("src", "dealer");
		m.addField("status", status);
		return m;
	}

	private static void addItem(KeyValueMessage m, int i, Story story, String is)
	{
		m.addField("nid" + i, String.valueOf(story.id));
		m.addField("_is" + i, is);
		m.addField("ntime" + i, story.time);
		m.addField("news" + i, story.text);
		m.addField("news_tc" + i, story.text);
		m.addField("news_sc" + i, story.text);
	}

	/** getNewsUpdate.asp[?LastNewsId=n]: "status=0~id|time|text~..." with the stories after n, newest first. */
	private synchronized String newsUpdate(String query)
	{
		long after = 0;
		for (String pair : query.split("&"))
		{
			if (pair.startsWith("LastNewsId="))
			{
				after = NumberUtil.parseLong(pair.substring("LastNewsId=".length()), 0L);
			}
		}
		StringBuilder reply = new StringBuilder("status=0");
		for (int i = stories.size() - 1; i >= 0; i--)
		{
			Story story = stories.get(i);
			if (story.id > after)
			{
				// one line; '~' and '|' separate the items and their fields
				reply.append('~').append(story.id).append('|').append(story.time).append('|')
						.append(story.text.replaceAll("[\\r\\n~|]+", " "));
			}
		}
		return reply.append("\r\n").toString();
	}

	/**
	 * getNews.asp?lang=n: every story; getNews.asp?(RC4 hex of "NewsId=..&lang=..", news key): that story.
	 */
	private synchronized String newsPage(String query)
	{
		String newsId = null;
		if (query.length() > 0 && !query.startsWith("lang="))
		{
			Rc4Codec codec = new Rc4Codec();
			codec.setKey(NumberUtil.getNewsKey());
			String plain = codec.decrypt(query);
			for (String pair : (plain == null ? "" : plain).split("&"))
			{
				if (pair.startsWith("NewsId="))
				{
					newsId = pair.substring("NewsId=".length());
				}
			}
		}
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>News</title></head><body>\n");
		for (int i = stories.size() - 1; i >= 0; i--)
		{
			Story story = stories.get(i);
			if (newsId == null || newsId.equals(String.valueOf(story.id)))
			{
				page.append("<h3>").append(story.id).append(" - ").append(story.time).append("</h3>\n<p>")
						.append(escape(story.text).replace("\n", "<br>")).append("</p>\n");
			}
		}
		if (newsId != null && page.indexOf("<h3>") < 0)
		{
			page.append("<p>No such news: ").append(escape(newsId)).append("</p>\n");
		}
		return page.append("</body></html>\n").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
