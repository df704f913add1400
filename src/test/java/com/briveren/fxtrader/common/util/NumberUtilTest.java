/*
 * Checks NumberUtil's formatting by decimal places with half-up rounding, grouped amounts, plain
 * lots, and parsing that returns the given default on bad, null or empty input.
 */
package com.briveren.fxtrader.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilTest {

	@Test
	public void formatsByDecimalPlacesRoundingHalfUp() {
		// Half up turns 1.125 into 1.13. Half-even rounding would give 1.12.
		assertEquals("1.13", NumberUtil.format(1.125, 2, 2));
		assertEquals("1.10", NumberUtil.formatDecimal(1.1, 2, 2));
		assertEquals("109.857", NumberUtil.formatPrice(109.8565, 3, 3));
		// 99999.6 at zero places rounds up to 100000.
		assertEquals("100000", NumberUtil.formatFixed(99999.6, 0, 0));
		assertEquals(0.01, NumberUtil.roundValue(0.005, 2, 2), 0.0);
	}

	@Test
	public void formatsAmountsGroupedAndLotsPlain() {
		assertEquals("1,000,000", NumberUtil.formatAmount(1000000));
		assertEquals("1,234.57", NumberUtil.formatAmount(1234.567));
		assertEquals("1.5", NumberUtil.formatLot(1.5));
		assertEquals("2", NumberUtil.formatLot(2.0));
	}

	@Test
	public void parsesWithDefaultOnBadInput() {
		assertEquals(12, NumberUtil.parseInt("12", -1));
		assertEquals(-1, NumberUtil.parseInt("12a", -1));
		assertEquals(-1, NumberUtil.parseInt(null, -1));
		// Grouping commas are accepted, so "1,000,000" parses to 1000000.0.
		assertEquals(1000000.0, NumberUtil.parseDouble("1,000,000", 0.0), 0.0);
		assertEquals(0.5, NumberUtil.parseDouble("", 0.5), 0.0);
		assertEquals(7L, NumberUtil.toLong(" 7 ", -1L));
		assertEquals(1.24, NumberUtil.parseRounded("1.235", 2, 2), 0.0);
	}
}
