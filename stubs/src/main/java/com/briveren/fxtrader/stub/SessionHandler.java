package com.briveren.fxtrader.stub;

import com.briveren.fxtrader.common.message.KeyValueMessage;

/** Type 1: login (1/1), logout (1/2), change password (1/3), login authentication code (1/4). */
class SessionHandler implements MessageHandler
{
	/** SystemMessage numbers sent back as status: the ones the login and password dialogs show. */
	static final String WRONG_LOGIN = "303";
	static final String WRONG_AUTH_CODE = "316";
	static final String BAD_NEW_PASSWORD = "402";
	static final String WRONG_OLD_PASSWORD = "403";

	private final StandInServer server;
	private final UserStore users;

	SessionHandler(StandInServer server, UserStore users)
	{
		this.server = server;
		this.users = users;
	}

	public void handle(ClientSession session, KeyValueMessage message)
	{
		switch (message.getMsgSubtype())
		{
			case 1:
				login(session, message);
				break;
			case 2:
				server.log(session + ": logout");
				session.close();
				break;
			case 3:
				changePassword(session, message);
				break;
			case 4:
				authCode(session, message);
				break;
			default:
				server.log(session + ": unknown message 1/" + message.getMsgSubtype());
		}
	}

	private void login(ClientSession session, KeyValueMessage message)
	{
		String userId = message.getField("userid");
		UserStore.User user = users.check(userId, message.getField("pwd"));
		KeyValueMessage reply = new KeyValueMessage(1, 1);
		if (user == null)
		{
			server.log(session + ": login of " + userId + " refused: wrong user id or password");
			reply.addField("status", WRONG_LOGIN);
			session.send(reply);
			return;
		}
		if (user.needsAuthCode && !users.useAuthCode(user, message.getField("authcode")))
		{
			server.log(session + ": login of " + userId + " refused: wrong authentication code");
			reply.addField("status", WRONG_AUTH_CODE);
			session.send(reply);
			return;
		}

		session.setUser(user);
		server.log(session + ": logged in (ut " + message.getField("ut") + ", lang " + message.getField("lang") + ")");
		reply.addField("status", "0");
		reply.addField("ac", user.accountCode);
		reply.addField("gc", user.groupCode);
		reply.addField("name", user.name);
		reply.addField("level", user.level);
		reply.addField("role", user.role);
		reply.addField("ccy", user.currency);
		long now = System.currentTimeMillis();
		reply.addField("tradedate", server.getTimeService().tradeDate(now));
		reply.addField("servertime", String.valueOf(now));
		session.send(reply);
		server.getTimeService().sendServerTime(session);
		server.onLogin(session);
	}

	private void changePassword(ClientSession session, KeyValueMessage message)
	{
		UserStore.User user = session.getUser();
		if (user == null)
		{
			server.log(session + ": change of password before login ignored");
			return;
		}
		KeyValueMessage reply = new KeyValueMessage(1, 3);
		String newPassword = message.getField("newpwd");
		if (users.check(user.userId, message.getField("oldpwd")) == null)
		{
			reply.addField("status", WRONG_OLD_PASSWORD);
		}
		else if (newPassword == null || newPassword.trim().length() == 0)
		{
			reply.addField("status", BAD_NEW_PASSWORD);
		}
		else
		{
			users.setPassword(user, newPassword);
			reply.addField("status", "0");
		}
		server.log(session + ": change of password, status " + reply.getField("status"));
		session.send(reply);
	}

	private void authCode(ClientSession session, KeyValueMessage message)
	{
		String userId = message.getField("userid");
		UserStore.User user = users.check(userId, message.getField("pwd"));
		KeyValueMessage reply = new KeyValueMessage(1, 4);
		if (user == null)
		{
			server.log(session + ": authentication code for " + userId + " refused: wrong user id or password");
			reply.addField("status", WRONG_LOGIN);
		}
		else
		{
			server.log("Login authentication code for " + userId + ": " + users.issueAuthCode(user));
			reply.addField("status", "0");
		}
		session.send(reply);
	}
}
