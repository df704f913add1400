package com.briveren.fxtrader.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users the stand-in knows, read from the users file (see stubs/users.txt). Passwords changed through
 * the program and the login authentication codes handed out are kept in memory.
 */
class UserStore
{
	/** The file read when no other is named: the repo's stubs/users.txt, else users.txt beside this class. */
	static final String DEFAULT_FILE = "stubs/users.txt";

	static class User
	{
		final String userId;
		final String accountCode;
		final String groupCode;
		final String name;
		final String level;
		final String role;
		final String currency;
		final boolean needsAuthCode;
		private String password;
		private String authCode;

		User(String[] f)
		{
			userId = f[0];
			password = f[1];
			accountCode = f[2];
			groupCode = f[3];
			name = f[4];
			level = f[5];
			role = f[6];
			currency = f[7];
			needsAuthCode = f[8].equalsIgnoreCase("y");
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final SecureRandom random = new SecureRandom();

	/** Reads the named file, or the default one when path is null. */
	static UserStore load(String path) throws IOException
	{
		UserStore store = new UserStore();
		BufferedReader reader = new BufferedReader(new InputStreamReader(PriceFeed.open(path, DEFAULT_FILE, "users.txt"), "UTF-8"));
		try
		{
			for (String[] f : PriceFeed.readLines(reader, 9, "users"))
			{
				User user = new User(f);
				store.users.put(user.userId, user);
			}
		}
		finally
		{
			reader.close();
		}
		return store;
	}

	synchronized User find(String userId)
	{
		return userId == null ? null : users.get(userId);
	}

	/** The user whose id and password these are, or null. */
	synchronized User check(String userId, String password)
	{
		User user = find(userId);
		if (user != null && user.password.equals(password))
		{
			return user;
		}
		return null;
	}

	synchronized void setPassword(User user, String password)
	{
		user.password = password;
	}

	/** Hands out a new random 6-digit login authentication code for the user (it replaces an older one). */
	synchronized String issueAuthCode(User user)
	{
		user.authCode = String.valueOf(100000 + random.nextInt(900000));
		return user.authCode;
	}

	/** True when code is the user's code; a code serves one login. */
	synchronized boolean useAuthCode(User user, String code)
	{
		if (user.authCode != null && user.authCode.equals(code))
		{
			user.authCode = null;
			return true;
		}
		return false;
	}

	/** The code last handed out to the user and not yet used, or null. */
	synchronized String getAuthCode(String userId)
	{
		User user = find(userId);
		return user == null ? null : user.authCode;
	}
}
