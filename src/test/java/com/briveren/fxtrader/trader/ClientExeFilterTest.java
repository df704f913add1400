/*
 * Creates empty files with similar names in a temporary folder and lists the folder through
 * ClientExeFilter, which is built with null.
 */
package com.briveren.fxtrader.trader;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The launcher filter picks only names ending in client.exe, in any case. */
public class ClientExeFilterTest
{
	@Test
	public void picksOnlyClientExeNames() throws Exception
	{
		File dir = Files.createTempDirectory("programs").toFile();
		String[] names = {"FXClient.exe", "tradeCLIENT.EXE", "client.exe.bak", "server.exe", "Client.txt", "clientexe"};
		for (String name : names)
		{
			File f = new File(dir, name);
			f.createNewFile();
			f.deleteOnExit();
		}
		dir.deleteOnExit();
		String[] found = dir.list(new ClientExeFilter(null));
		// File.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(found);
		assertArrayEquals(new String[] {"FXClient.exe", "tradeCLIENT.EXE"}, found);
	}
}
