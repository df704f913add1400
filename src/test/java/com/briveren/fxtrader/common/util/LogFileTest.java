/*
 * Writes an info line and an exception through Log, then reads the day's SystemLog file back for
 * both. A second test points a DailyLogger at a folder path with no trailing slash and checks that
 * the day's file appears there. Both tests compute the expected file name from today's date in
 * GMT+08:00.
 */
package com.briveren.fxtrader.common.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** The system log: lines and errors land in the day's file under logs/ of the program's folder. */
public class LogFileTest
{
	@Test
	public void logLineLandsInTheDaysFile() throws Exception
	{
		// nanoTime makes the marker unique, so text left in the same day file by an earlier run
		// cannot satisfy the checks.
		String marker = "log test " + System.nanoTime();
		Log.log(Log.SYSTEM, 1, marker);
		Log.logException(Log.SYSTEM, 4, new IllegalStateException(marker + " error"));

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		// The folder follows log.path, with %home% replaced by user.home, and defaults to logs/
		// under the working directory.
		String folder = System.getProperty("log.path", "logs/").replace("%home%", System.getProperty("user.home"));
		File file = new File(folder, "SystemLog-" + day.format(new Date()) + ".log");
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The test expects level 1 to be written with {I}, and the level-4 exception with {E}
		// followed by its class name and message.
		assertTrue(text.contains("{I} " + marker));
		assertTrue(text.contains("{E} java.lang.IllegalStateException: " + marker + " error"));
	}

	@Test
	public void aLogFolderWithoutClosingSlashHoldsTheDaysFile() throws Exception
	{
		// log.path given as %home%/fx/logs, without the closing slash
		File folder = new File(System.getProperty("java.io.tmpdir"), "fxlogs" + System.nanoTime());
		new DailyLogger(folder.getPath(), "SystemLog").close();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		assertTrue(new File(folder, "SystemLog-" + day.format(new Date()) + ".log").exists());
	}
}
