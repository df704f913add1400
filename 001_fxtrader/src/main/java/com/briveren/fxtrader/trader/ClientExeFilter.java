/*
 * Accepts any file whose name ends with client.exe in any letter case, such as FXClient.EXE; the
 * directory is ignored.
 */
package com.briveren.fxtrader.trader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for Client.exe
 */
class ClientExeFilter implements FilenameFilter
{
	final FxClient client;

	ClientExeFilter(FxClient client)
	{
		this.client = client;
	}

	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith("client.exe");
	}
}
