/*
 * The program's static helpers: number formatting by decimal places (half-up rounding), parsing
 * with a default on bad input, resource bundle lookups that fall back to the key, locales and font
 * names by language code (0 English, 1 Traditional Chinese, 2 Simplified Chinese, 3 Japanese,
 * 4 Vietnamese), exception logging through Log, and the cipher keys taken from UiConstants.
 * Several callers use other names for the same job; those names call the one implementation.
 */
package com.briveren.fxtrader.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NumberUtil {

	private NumberUtil() {
	}

	// ---- rounding and formatting by decimal places ----

	/** Rounds half-up to maxDecimals places (minDecimals only matters for the text forms). */
	public static double round(double value, int minDecimals, int maxDecimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) return value;
		return new BigDecimal(Double.toString(value)).setScale(maxDecimals, RoundingMode.HALF_UP).doubleValue();
	}

	public static double roundValue(double value, int minDecimals, int maxDecimals) { return round(value, minDecimals, maxDecimals); }
	public static double roundDecimal(double value, int minDecimals, int maxDecimals) { return round(value, minDecimals, maxDecimals); }

	/** Plain text (no grouping) with between minDecimals and maxDecimals places, rounded half-up. */
	public static String format(double value, int minDecimals, int maxDecimals) {
		return pattern(false, minDecimals, maxDecimals).format(round(value, minDecimals, maxDecimals));
	}

	public static String formatDecimal(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }
	public static String formatNumber(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }
	public static String formatPrice(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }
	public static String formatFixed(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }
	public static String formatDouble(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }
	public static String formatValue(double value, int minDecimals, int maxDecimals) { return format(value, minDecimals, maxDecimals); }

	/** A number given as text, formatted as above; text that is no number counts as 0. */
	public static String formatDecimal(String value, int minDecimals, int maxDecimals) {
		return format(parseDouble(value, 0.0), minDecimals, maxDecimals);
	}

	/** An amount: grouped by thousands, up to two decimals. */
	public static String formatAmount(double value) {
		return pattern(true, 0, 2).format(round(value, 0, 2));
	}

	public static String formatDecimal(double value) { return formatAmount(value); }
	public static String formatValue(double value) { return formatAmount(value); }

	/** An amount rounded to whole units, grouped by thousands. */
	public static String formatRoundedAmount(double value) {
		return pattern(true, 0, 0).format(round(value, 0, 0));
	}

	/** A number of lots: up to two decimals, no grouping. */
	public static String formatLot(double value) {
		return format(value, 0, 2);
	}

	public static String formatLots(double value) { return formatLot(value); }
	public static String formatNumber(double value) { return formatLot(value); }
	public static String formatQuantity(double value) { return formatLot(value); }

	/** A number of lots with exactly two decimals. */
	public static String formatLotsDecimal(double value) {
		return format(value, 2, 2);
	}

	public static String formatPlain(double value) { return format(value, 2, 2); }

	public static String formatGrouped(double value) {
		return pattern(true, 2, 2).format(round(value, 2, 2));
	}

	/** Two decimals with a leading + for values above zero. */
	public static String formatSigned(double value) {
		String text = formatGrouped(value);
		return value > 0 ? "+" + text : text;
	}

	/** A value that already is a percentage, with two decimals and a % sign. */
	public static String formatPercent(double value) {
		return format(value, 2, 2) + "%";
	}

	private static DecimalFormat pattern(boolean grouped, int minDecimals, int maxDecimals) {
		DecimalFormat df = new DecimalFormat(grouped ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
		df.setMinimumFractionDigits(minDecimals);
		df.setMaximumFractionDigits(Math.max(minDecimals, maxDecimals));
		return df;
	}

	// ---- display text of contract codes, currency codes and titles ----

	/** The text as shown: surrounding blanks dropped, null shown as empty. */
	public static String toDisplayText(String text) {
		return text == null ? "" : text.trim();
	}

	public static String toDisplayName(String text) { return toDisplayText(text); }
	public static String format(String text) { return toDisplayText(text); }
	public static String formatValue(String text) { return toDisplayText(text); }
	public static String formatText(String text) { return toDisplayText(text); }
	public static String formatName(String text) { return toDisplayText(text); }
	public static String formatTitle(String text) { return toDisplayText(text); }
	public static String formatSymbol(String text) { return toDisplayText(text); }
	public static String formatContract(String text) { return toDisplayText(text); }
	public static String contractName(String text) { return toDisplayText(text); }

	/** A time given as HHmmss digits as HH:mm:ss (mode 0) or HH:mm (other modes); other text as shown. */
	public static String formatTime(String time, int mode) {
		String t = toDisplayText(time);
		if (t.length() < 4 || t.length() > 6 || parseLong(t, -1L) < 0) return t;
		String text = t.substring(0, 2) + ":" + t.substring(2, 4);
		if (mode == 0 && t.length() == 6) text += ":" + t.substring(4, 6);
		return text;
	}

	/** The current time to the millisecond as digits, for ids made unique by time. */
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	// ---- parsing with a default on bad input ----

	/** The number in the text (blanks and thousands commas ignored), or defaultValue if there is none. */
	public static double parseDouble(String text, double defaultValue) {
		try {
			return Double.parseDouble(text.replace(",", "").trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	public static double toDouble(String text, double defaultValue) { return parseDouble(text, defaultValue); }
	public static double parseDoubleOrDefault(String text, double defaultValue) { return parseDouble(text, defaultValue); }

	/** The whole number in the text (blanks and thousands commas ignored), or defaultValue if there is none. */
	public static long parseLong(String text, long defaultValue) {
		try {
			return Long.parseLong(text.replace(",", "").trim());
		}
		catch (Exception e) {
			return defaultValue;
		}
	}

	public static long toLong(String text, long defaultValue) { return parseLong(text, defaultValue); }

	public static int parseInt(String text, int defaultValue) {
		long value = parseLong(text, defaultValue);
		return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? defaultValue : (int) value;
	}

	public static int toInt(String text, int defaultValue) { return parseInt(text, defaultValue); }
	public static int parseIntOrDefault(String text, int defaultValue) { return parseInt(text, defaultValue); }

	/** The number in the text rounded half-up to maxDecimals places; 0 if there is none. */
	public static double parseRounded(String text, int minDecimals, int maxDecimals) {
		return round(parseDouble(text, 0.0), minDecimals, maxDecimals);
	}

	public static double parseAmount(String text, int minDecimals, int maxDecimals) { return parseRounded(text, minDecimals, maxDecimals); }
	public static double parseScaledOrDefault(String text, int minDecimals, int maxDecimals) { return parseRounded(text, minDecimals, maxDecimals); }

	// ---- resources, locales and fonts by language code ----

	/** The bundle's text for the key, or the key itself when the bundle lacks it. */
	public static String getString(ResourceBundle bundle, String key) {
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getBundleString(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String getResourceString(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String getLabel(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String getMessage(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String getText(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String localize(ResourceBundle bundle, String key) { return getString(bundle, key); }
	public static String translate(ResourceBundle bundle, String key) { return getString(bundle, key); }

	/** 0 English, 1 Traditional Chinese, 2 Simplified Chinese, 3 Japanese, 4 Vietnamese; others English. */
	public static Locale getLocale(int language) {
		switch (language) {
			case 1: return Locale.TRADITIONAL_CHINESE;
			case 2: return Locale.SIMPLIFIED_CHINESE;
			case 3: return Locale.JAPANESE;
			case 4: return new Locale("vi");
			default: return Locale.ENGLISH;
		}
	}

	public static Locale toLocale(int language) { return getLocale(language); }
	public static Locale localeFor(int language) { return getLocale(language); }

	/** The font that shows the language's script. */
	public static String getFontName(int language) {
		switch (language) {
			case 1: return "MingLiU";
			case 2: return "SimSun";
			case 3: return "Dialog";
			default: return "Arial";
		}
	}

	public static String fontNameFor(int language) { return getFontName(language); }
	public static String fontName(int language) { return getFontName(language); }

	// ---- exception logging ----

	/** Writes the exception with its stack trace to the system log. */
	public static void logException(Throwable t) {
		Log.logException(Log.SYSTEM, 4, t);
	}

	public static void logError(Throwable t) { logException(t); }
	public static void handleException(Throwable t) { logException(t); }
	public static void handleError(Throwable t) { logException(t); }
	public static void printException(Throwable t) { logException(t); }
	public static void printTrace(Throwable t) { logException(t); }
	public static void printError(Throwable t) { logException(t); }
	public static void printStackTrace(Throwable t) { logException(t); }
	public static void logStackTrace(Throwable t) { logException(t); }
	public static void report(Throwable t) { logException(t); }
	public static void reportException(Throwable t) { logException(t); }
	public static void debug(Throwable t) { logException(t); }
	public static void log(Throwable t) { logException(t); }

	// ---- keys, handed on as they stand ----

	/** The message cipher key: the first key for ordinary messages, the second when second is set. */
	public static String getCipherKey(boolean second) {
		return new String(second ? UiConstants.SECOND_KEY_CHARS : UiConstants.FIRST_KEY_CHARS);
	}

	/** The key of the statement requests. */
	public static String getCipherKey() {
		return new String(UiConstants.THIRD_KEY_CHARS);
	}

	/** The key of the news requests. */
	public static String getNewsKey() {
		return new String(UiConstants.FOURTH_KEY_CHARS);
	}

	public static String getKey(boolean second) { return getCipherKey(second); }
	public static String getKey() { return getNewsKey(); }
}
