/*
 * Record whose value field supplies the price for data type 255 studies.
 */
package com.briveren.fxtrader.common.ITA;

public class ExtendedBar extends PackedRecord {
	public long value;

	public ExtendedBar(long f, long s) {
		super(f, s);
	}
}
