/*
 * The current time as the request tables show it.
 */
package com.briveren.fxtrader.common.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
	public static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
}
