package com.briveren.fxtrader.common.ITA;

import java.awt.Font;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Utility methods for converting values to strings.
 */
public class IndicatorMath {
    private static final String[] monthNames
            = new String[]{"Jan", "Feb", "Mar", "Apr",
            "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};

    /**
     * Format long value with decimals implied to the left.
     */
    public static final String formatScaled(long value, int decimals) {
        if (decimals == 0) {
            return Long.toString(value);
        } else {
            double d = value / Math.pow(10, decimals);
            String pattern = "0.";
            for (int i = 0; i < decimals; i++) {
                pattern += "0";
            }
            return new DecimalFormat(pattern).format(d);
        }
    }

    /**
     * Format long value with K for thousand and M for million.
     */
    public static final String formatAbbreviated(long value) {
        double d = value;
        String abbreviation = "";
        String pattern = "0.00";

        if ((value > 1e6) | (value < -1e6)) {
            // Output millions
            d /= 1e6;
            abbreviation = "M";
        } else if ((value > 1e3) | (value < -1e3)) {
            // Output thousands
            d /= 1e3;
            abbreviation = "K";
        } else {
            // Output value as is
            pattern = "0";
        }

        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(d) + abbreviation;
    }

    /**
     * Format time as HH:MM.
     */
    public static final String formatTime(int hours, int minutes) {
        String t = new String();
        DecimalFormat format = new DecimalFormat("00");
        t = format.format(hours) + ":" + format.format(minutes);
        return t;
    }

    /**
     * Format time as HH:MM:SS.
     */
    public static final String formatTimeWithSeconds(int hours,
                                                     int minutes,
                                                     int seconds) {
        String t = formatTime(hours, minutes);
        DecimalFormat format = new DecimalFormat("00");
        t += ":" + format.format(seconds);
        return t;
    }

    /**
     * Extract hours from a long that includes hours, minutes, and seconds.
     */
    public static final int getHours(long time) {
        int lsb1 = (byte) ((time >> 24) & 0x000000FF);
        int lsb2 = (byte) ((time >> 16) & 0x000000FF);
        return (lsb1 << 8) + lsb2;
    }

    /**
     * Extract minutes from a long that includes hours, minutes, and seconds.
     */
    public static final int getMinutes(long time) {
        return (byte) ((time >> 8) & 0x000000FF);
    }

    /**
     * Extract seconds from a long that includes hours, minutes, and seconds.
     */
    public static final int getSeconds(long time) {
        return (byte) (time & 0x000000FF);
    }

    /**
     * Convert a packed hours/minutes/seconds time to seconds.
     */
    public final static int toSeconds(long value) {
        return getHours(value) * 60 * 60
                + getMinutes(value) * 60 + getSeconds(value);
    }

    /**
     * Map a pixel position to a range of values.
     */
    public static long pixelToValue(int p,
                                    Rectangle range,
                                    long min,
                                    long max) {
        double rate = (max - min + 1L)
                / (double) range.width;
        return (long) (rate * (p - range.x + 1)) + min;
    }

    /**
     * Map an index to a range of pixel positions.
     */
    public static int indexToPixel(int index,
                                   Rectangle bounds,
                                   int startIndex,
                                   int endIndex) {
        double rate = bounds.width / (double) (endIndex - startIndex + 1);
        return (int) ((bounds.x + bounds.width - index) / rate) + startIndex;
    }

    /**
     * Compute moving averages.
     */
    public static final Vector averageLongs(Vector input, int period) {
        Vector result = new Vector();
        for (int i = 0; i < input.size() - period + 1; i++) {
            double sum = 0;
            for (int j = 0; j < period; j++) {
                sum += ((Long) (Long) input.elementAt(i + j)).longValue();
            }
            result.addElement(new Long((long) (sum / period)));
        }
        return result;
    }

    /**
     * Compute moving averages.
     */
    public static final Vector averageDoubles(Vector input, int period) {
        Vector result = new Vector();
        for (int i = 0; i < input.size() - period + 1; i++) {
            double sum = 0;
            for (int j = 0; j < period; j++) {
                sum += ((Double) (Double) input.elementAt(i + j)).doubleValue();
            }
            result.addElement(new Double(sum / period));
        }
        return result;
    }

    /**
     * Compute the exponential moving average of a vector of values.
     */
    public static final Vector expAverageLongs(Vector input,
                                               int periods) {
        Vector result = new Vector();
        if (input.isEmpty()) {
            return result;
        }
        result.setSize(input.size());

        // Seed the previous average with the most recent value
        double previousAverage
                = ((Long) (Long) input.lastElement()).longValue();
        result.setElementAt(new Long((long) previousAverage),
                result.size() - 1);

        double weight = 2 / (double) (periods + 1);

        for (int i = result.size() - 2; i >= 0; i--) {
            double value = ((Long) (Long) input.elementAt(i)).longValue();
            double average = weight * value + (1 - weight) * previousAverage;
            result.setElementAt(new Long((long) average), i);
            previousAverage = average;
        }
        return result;
    }

    /**
     * Compute the exponential moving average of a vector of values.
     */
    public static final Vector expAverageDoubles(Vector input,
                                                 int periods) {
        Vector result = new Vector();
        result.setSize(input.size());

        // Seed the previous average with the most recent value
        double previousAverage
                = ((Double) (Double) input.lastElement()).doubleValue();
        result.setElementAt(new Double(previousAverage),
                result.size() - 1);

        double weight = 2 / (double) (periods + 1);

        for (int i = result.size() - 2; i >= 0; i--) {
            double value = ((Double) (Double) input.elementAt(i)).doubleValue();
            double average = weight * value + (1 - weight) * previousAverage;
            result.setElementAt(new Double(average), i);
            previousAverage = average;
        }
        return result;
    }

    /**
     * Compute the exponential moving average of a vector of values,
     * seeded with a simple moving average.
     */
    public static final Vector seededExpAverageLongs(Vector input,
                                                     int periods) {
        Vector result = new Vector();
        double percentage = 1.0 / periods;

        // Seed the previous average with a simple moving average
        // of the same period
        Vector average = averageLongs(input, periods);
        if (average == null) {
            return result;
        }
        if (average.isEmpty()) {
            return result;
        }

        // Seed the previous average with the most recent value
        // of the simple moving average.
        long previousAverage = ((Long) (Long) average.lastElement()).longValue();
        result.insertElementAt(new Long(previousAverage), 0);

        for (int i = input.size() - periods - 1; i >= 0; i--) {
            double value = ((Long) (Long) input.elementAt(i)).longValue();
            long a = (long) (percentage * value
                    + (1 - percentage) * previousAverage);
            result.insertElementAt(new Long(a), 0);
            previousAverage = a;
        }
        return result;
    }

    /**
     * Compute the exponential moving average of a vector of values,
     * seeded with a simple moving average.
     */
    public static final Vector seededExpAverageDoubles(Vector input,
                                                       int periods) {
        Vector result = new Vector();
        double percentage = 1.0 / periods;

        // Seed the previous average with a simple moving average
        // of the same period
        Vector average = averageDoubles(input, periods);
        if (average == null) {
            return result;
        }
        if (average.isEmpty()) {
            return result;
        }

        // Seed the previous average with the most recent value
        // of the simple moving average.
        double previousAverage
                = ((Double) (Double) average.lastElement()).doubleValue();
        result.insertElementAt(new Double(previousAverage), 0);

        for (int i = input.size() - periods - 1; i >= 0; i--) {
            double value = ((Double) (Double) input.elementAt(i)).doubleValue();
            double a = percentage * value
                    + (1 - percentage) * previousAverage;
            result.insertElementAt(new Double(a), 0);
            previousAverage = a;
        }
        return result;
    }

    /**
     * Aggregate market data.
     */
    public static final Vector aggregateByKey(Vector input) {
        Vector result = new Vector();
        if (input.isEmpty()) {
            return result;
        }

        // Aggregate consecutive bars with the same hour
        int i = input.size() - 1;
        Bar b = (Bar) input.elementAt(i);
        while (i >= 0) {
            Bar first = b;
            long key = b.hour;
            long openTime = b.date;
            long openPrice = b.time;
            long closePrice = b.close;
            long highPrice = b.close;
            long lowPrice = b.close;
            long closeTime = b.close;
            long volume = b.volume;

            --i;
            if (i >= 0) {
                b = (Bar) input.elementAt(i);
            }
            while ((key == b.hour) & (i >= 0)) {
                if (highPrice < b.close) {
                    highPrice = b.close;
                }
                if (lowPrice > b.close) {
                    lowPrice = b.close;
                }
                closeTime = b.close;
                volume += b.volume;

                --i;
                if (i >= 0) {
                    b = (Bar) input.elementAt(i);
                }
            }

            // Create and insert event
            Bar r = new Bar(
                    openTime, openPrice, closePrice,
                    highPrice, lowPrice,
                    closeTime, volume,
                    0, 0);
            r.year = first.year;
            r.month = first.month;
            r.day = first.day;
            r.hour = key;
            r.minute = 0;
            r.second = 0;
            result.insertElementAt(r, 0);
        }

        return result;
    }

    /**
     * Aggregate market data by time.
     */
    public static final Vector aggregateByMinuteWindow(Vector input) {
        Vector result = new Vector();
        if (input.isEmpty()) {
            return result;
        }

        // Aggregate consecutive bars whose times fall
        // within a 5 minute window.
        int i = input.size() - 1;
        Bar b = (Bar) input.elementAt(i);
        while (i >= 0) {
            Bar first = b;
            long bTime = b.hour * 60L + b.minute;
            long oldbTime = bTime;
            long openTime = b.date;
            long openPrice = b.time;
            long closePrice = b.close;
            long highPrice = b.close;
            long lowPrice = b.close;
            long closeTime = b.close;
            long volume = b.volume;


            --i;
            if (i >= 0) {
                b = (Bar) input.elementAt(i);
                oldbTime = b.hour * 60L + b.minute;
            }


            while ((bTime <= oldbTime) & (oldbTime <= bTime + 4) & (i >= 0)) {
                if (highPrice < b.close) {
                    highPrice = b.close;
                }
                if (lowPrice > b.close) {
                    lowPrice = b.close;
                }
                closeTime = b.close;
                volume += b.volume;

                System.out.println(
                        openTime + " "
                                + openPrice + " "
                                + closePrice + " "
                                + highPrice + " "
                                + lowPrice + " "
                                + closeTime + " "
                                + volume
                );

                --i;
                if (i >= 0) {
                    b = (Bar) input.elementAt(i);
                }

                oldbTime = b.hour * 60L + b.minute;
            }


            // Create and insert event
            Bar r = new Bar(
                    openTime, openPrice, closePrice,
                    highPrice, lowPrice,
                    closeTime, volume,
                    0, 0);
            r.year = first.year;
            r.month = first.month;
            r.day = first.day;
            r.hour = bTime / 60;
            r.minute = bTime % 60;
            r.second = 0;
            result.insertElementAt(r, 0);

        }

        return result;
    }

    /**
     * Sorts a range of a long array.
     */
    public static void sortLongs(long a[], final int off, final int len) {
        // Insertion sort on smallest arrays
        if (len < 7) {
            for (int i = off; i < len + off; i++) {
                for (int j = i; j > off && a[j - 1] > a[j]; j--) {
                    swap(a, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = off + (len >> 1);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = medianOfThreeIndex(a, l, l + s, l + 2 * s);
                m = medianOfThreeIndex(a, m - s, m, m + s);
                n = medianOfThreeIndex(a, n - 2 * s, n - s, n);
            }
            m = medianOfThreeIndex(a, l, m, n); // Mid-size, med of 3
        }
        long v = a[m];

        // Establish Invariant: v* (<v)* (>v)* v*
        int a2 = off;
        int b = a2;
        int c = off + len - 1;
        int d = c;
        while (true) {
            while (b <= c && a[b] <= v) {
                if (a[b] == v) {
                    swap(a, a2++, b);
                }
                b++;
            }
            while (c >= b && a[c] >= v) {
                if (a[c] == v) {
                    swap(a, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(a, b++, c--);
        }

        // Swap partition elements back to middle
        int s;
        int n = off + len;
        s = Math.min(a2 - off, b - a2);
        swapRange(a, off, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(a, b, n - s, s);

        // Recursively sort non-partition-elements
        if ((s = b - a2) > 1) {
            sortLongs(a, off, s);
        }
        if ((s = d - c) > 1) {
            sortLongs(a, n - s, s);
        }
    }

    /**
     * Swaps x[a] with x[b].
     */
    private static void swap(long x[], int a, int b) {
        long t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    /**
     * Swaps x[a .. (a + n)-1] with x[b .. (b + n)-1].
     */
    private static void swapRange(long x[], int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, a, b);
        }
    }

    /**
     * Returns the index of the median of the three indexed longs.
     */
    private static int medianOfThreeIndex(long x[], int a, int b, int c) {
        return (x[a] < x[b]
                ? (x[b] < x[c] ? b : x[a] < x[c] ? c : a)
                : (x[b] > x[c] ? b : x[a] > x[c] ? c : a));
    }

    /**
     * Return the locale for a given code.
     *
     * @see #fontNameForCode(int)
     */
    public static Locale localeForCode(int code) {
        Locale locale;
        switch (code) {
            case 1:
                locale = Locale.TRADITIONAL_CHINESE;
                break;

            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;

            case 3:
                locale = Locale.JAPANESE;
                break;

            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * Returns the name of the font that corresponds to the given code.
     */
    public static String fontNameForCode(int code) {
        String fontName = "Dialog";

        switch (code) {
            case 1:

                // Traditional Chinese
                if (Font.decode("MingLiU") != null) {
                    fontName = "MingLiU";
                }
                break;

            case 2:
                // Simplified Chinese
                if (Font.decode("SimSun") != null) {
                    fontName = "SimSun";
                }
                break;

            case 3:
                // Japanese -- use system default font.
                if (Font.decode("Dialog") != null) {
                    fontName = "Dialog";
                }
                break;

            default:
                // English
                if (Font.decode("Arial") != null) {
                    fontName = "Arial";
                }
                break;
        }

        return fontName;
    }

    /**
     * @param resources Resource bundle
     * @param key       Key label
     * @return the value for the key, or the key itself if it is missing.
     */
    public static String getLocalizedString(ResourceBundle resources,
                                            String key) {
        String value;

        // Get the value for this key. Substitute the key if
        // not found.
        try {
            value = resources.getString(key);

            // If the resource bundle locale is not English,
            // the ISO-8859-1 bytes are re-decoded as UTF-8
            if (resources.getLocale() != Locale.ENGLISH) {
                try {
                    value = new String(value.getBytes("iso-8859-1"),
                            "UTF-8");
                } catch (Throwable t) {
                }
            }
        } catch (MissingResourceException e) {
            value = key;
        }

        return value;
    }

    /**
     * Parse string into a double precision number
     */
    public static double parseDoubleOr(String s, double defaultValue) {
        double v = 0;
        try {
            s = s.replaceAll(",", "");
            v = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            v = defaultValue;
        } catch (NullPointerException e) {
            v = defaultValue;
        }
        return v;
    }

    /**
     * Parse string into a long integer
     */
    public static long parseLongOr(String s, long defaultValue) {
        long v = 0;
        try {
            v = (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            v = defaultValue;
        } catch (NullPointerException e) {
            v = defaultValue;
        }
        return v;
    }

    /**
     * Parse string into an integer
     */
    public static int parseIntOr(String s, int defaultValue) {
        int v = 0;
        try {
            v = (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            v = defaultValue;
        } catch (NullPointerException e) {
            v = defaultValue;
        }
        return v;
    }

    public static long packPair(long time1, long time2) {
        long time = 0;

        time = (time1 << 16) + (time2 << 8);

        return time;
    }

}
