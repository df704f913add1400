/*
 * A static front end that sends messages to one of two DailyLogger files by type, creating each
 * logger on first use from the log.path system property. When customLog is non-null, log sends
 * everything there instead, but logException always writes to the system or trace logger. A type
 * other than SYSTEM or TRACE writes nothing.
 */
package com.briveren.fxtrader.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
	public static final int SYSTEM = 1;
	public static final int TRACE = 2;

	private static DailyLogger systemLog = null;
	private static DailyLogger traceLog = null;
	private static DailyLogger customLog = null;
	public static boolean enabled = true;
	public static boolean verbose = false;
	private static String logDirectory = "logs/";

	private Log() {

	}

	public static void initSystemLog() {
		// A value such as %home%/fx/logs becomes the user's home directory followed by /fx/logs.
		// Without the property, logs/ relative to the working directory is used.
		String prop = System.getProperty("log.path", logDirectory);
		String logPath = prop.replace("%home%", System.getProperty("user.home"));
		if (systemLog == null) {
			try {
				if (systemLog == null) {
					systemLog = new DailyLogger(logPath, "SystemLog");
				}
				systemLog.setEncoding("UTF-8");
			}
			catch (Throwable ex) {
				systemLog = null;
			}
		}
	}

	public static void initTraceLog() {
		String prop = System.getProperty("log.path", logDirectory);
		String logPath = prop.replace("%home%", System.getProperty("user.home"));
		if (traceLog == null) {
			try {
				if (traceLog == null) {
					traceLog = new DailyLogger(logPath, "TRACE");
				}
			}
			catch (Throwable ex) {
				traceLog = null;
			}
		}
	}

	public static void log(int logType, int mode, String message) {
		if (customLog != null) {
			customLog.write(mode, message);
		}
		else {
			switch (logType) {
				case SYSTEM:
					initSystemLog();
					if (systemLog != null) {
						systemLog.write(mode, message);
					}
					break;
				case TRACE:
					initTraceLog();
					if (traceLog != null) {
						traceLog.write(mode, message);
					}
					break;
			}
		}
	}

	public static void logException(int logType, int mode, Throwable ex) {
		// The full stack trace, causes included, is rendered to a string before it is written.
		StringWriter stringBuffer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringBuffer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String message = stringBuffer.toString();

		switch (logType) {
			case SYSTEM:
				initSystemLog();
				if (systemLog != null) {
					systemLog.write(mode, message);
				}
				break;
			case TRACE:
				initTraceLog();
				if (traceLog != null) {
					traceLog.write(mode, message);
				}
				break;
		}
	}

    public static void closeCustomLog() {
        try {
			if (Log.customLog != null) {
				Log.customLog.close();
			}
        } catch (Throwable t) {}
        Log.customLog = null;
    }

	/**
	 * Unlike closeCustomLog, this leaves systemLog and traceLog set, so later init calls do not
	 * create new loggers.
	 */
	public static void closeAll() {
		try {
			if (systemLog != null) {
				systemLog.close();
			}
		}
		catch (Throwable ex) {
		}

		try {
			if (traceLog != null) {
				traceLog.close();
			}
		}
		catch (Throwable ex) {
		}

        closeCustomLog();
    }
}
