/*
 * Builds a volume-by-price histogram from a data series' bars and draws it, with price labels
 * along the left axis and volume ticks on the right. computeColumns sums each bar's volume under
 * its close price in volumeByPrice. sortPriceLevels then builds the ordered priceLevels array, and
 * collectVolumes copies the totals into values. The drawing methods need this done first. drawData
 * and drawLeftAxis walk priceLevels and look volumes up by key, and the vertical scale runs from
 * zero to getMax.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VolumeProfile extends PriceIndicator  {

	protected Hashtable volumeByPrice;

	protected Hashtable getVolumeByPrice() {
		return volumeByPrice;
	}

@Override
public String getSampleText() {
	// The rendered width of this text sets the fixed slot that each left-axis label is centered
	// in.
	return "000000";
}
	protected Color highlightColor;

	protected Color getHighlightColor() {
		return highlightColor;
	}

	protected void setHighlightColor(Color highlightColor) {
		this.highlightColor = highlightColor;
	}

	@Override
	public void drawLeftAxis(Graphics g) {

		Hashtable v = getVolumeByPrice();
		if (v == null)
			return;
		if (v.isEmpty())
			return;
		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);
		Rectangle lr = getPanel().getInnerBounds(this);

		Font prev = g.getFont();
		Font f = getFont();
		FontMetrics fm = g.getFontMetrics(f);
		g.setFont(f);

		int textw = fm.stringWidth(getSampleText());


		long[] priceLevels = getPriceLevels();
		double width = (double)r.width / priceLevels.length;

		int startIndex = 0;
		int stopIndex = priceLevels.length - 1;
		int w = 1;

		if (width > 2.0)
			w = (int)width - 1;

		int y0, y1, yt;

		y0 = lr.y;

		y1 = y0 + getValuePadding();
		yt = y1 + getValueSpacing() + fm.getAscent();

		int x, xt;
		String s;
		int prev_x2 = inner.x + inner.width + textw;

		for (int i = startIndex; i <= stopIndex; i++) {
			x = indexToX(i, inner, startIndex, stopIndex);
			x += w / 2;
			xt = x - (textw / 2);

			// skip labels that would overlap the previously drawn one
			boolean draw = true;
			draw &= xt > inner.x;
			// A label needs its slot to start right of the inner area, and its right edge plus
			// four value spacings must lie left of the last drawn label's start. prev_x2 starts
			// one slot past the inner right edge.
			draw &= (xt + textw + (getValueSpacing() * 4)) < prev_x2;

			if (draw) {
				g.drawLine(x, y0, x, y1);
				s = IndicatorMath.formatScaled(priceLevels[i], getScrollOffset());
				prev_x2 = xt;
				g.drawString(s, xt + (textw - fm.stringWidth(s)) / 2, yt);
			}

		}

		g.setFont(prev);

	}

	@Override
	public void drawRightAxis(Graphics g) {


		Vector v = getValues();
		if (v == null)
			return;
		if (v.isEmpty())
			return;

		Color prev = g.getColor();
		g.setColor(getTextColor());

		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);
		FontMetrics fm = g.getFontMetrics(getFont());

		int x1 = r.x + r.width;
		int x2 = x1 + getLabelPadding();
		int x3;

		long max = getMax();
		long min = getMin();

		if (max == min) {
			min = 0;
		}

		int y;
		long v1 = max;
		y = scaledValueToY(inner, v1, max, 0);

		g.drawLine(x1, y, x2, y);
		String s = IndicatorMath.formatAbbreviated(v1);
		g.drawString(s, x2 + getLabelSpacing(), y + (fm.getAscent() - fm.getDescent()) / 2);
		// The later labels are right-aligned to the width of this max label.
		int sw = fm.stringWidth(s);

		v1 = min;
		y = scaledValueToY(inner, v1, max, 0);
		s = IndicatorMath.formatAbbreviated(v1);
		x3 = x2 + getLabelSpacing() + sw - fm.stringWidth(s);
		int yt = y + (fm.getAscent() - fm.getDescent()) / 2;

		// Ticks go at the maximum and at half of it, on a scale from 0 to max. Max 900 gives a
		// middle tick at 450, and integer division rounds odd maxima down.
		v1 = max / 2;
		y = scaledValueToY(inner, v1, max, 0);

		g.drawLine(x1, y, x2, y);

		s = IndicatorMath.formatAbbreviated(v1);
		g.drawString(s, x2 + getLabelSpacing() + sw - fm.stringWidth(s), y + (fm.getAscent() - fm.getDescent()) / 2);


		g.setColor(prev);

	} 

	@Override
	public void drawGridLines(Graphics g) {


		Vector v = getValues();
		if (v == null)
			return;
		if (v.isEmpty())
			return;

		Color prev = g.getColor();
		g.setColor(getTextColor().darker().darker());

		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);

		int x1 = r.x;
		int x2 = r.x + r.width;

		long v1 = getMax();
		int y = scaledValueToY(inner, v1, v1, 0);

		g.drawLine(x1, y, x2, y);

		if (v1 == getMin()) {
			long min = 0;
		}
		// Grid lines mark the top of the scale and its midpoint, matching the right-axis ticks.
		y = scaledValueToY(inner, (v1 / 2), v1, 0);
		g.drawLine(x1, y, x2, y);
		g.setColor(prev);

	}

	@Override
	public void drawData(Graphics g) {
		Vector v = getValues();
		if (v == null)
			return;
		if (v.isEmpty())
			return;
		Hashtable vbp = getVolumeByPrice();

		Color prev = g.getColor();
		g.setColor(getTextColor());
		setNumberFormat(getTitle());

		Rectangle r = getPanel().getBounds(this);
		Rectangle inner = getInnerBounds(r);

		long[] priceLevels = getPriceLevels();
		double width = (double)inner.width / priceLevels.length;
		int startIndex = 0;
		int stopIndex = priceLevels.length - 1;
		int w = 1;
		// Bars are one pixel narrower than their slot when the slot exceeds 2 pixels, else 1 pixel
		// wide. 300 pixels over 50 levels gives 6.0-pixel slots and bars 5 pixels wide.
		if (width > 2.0)
			w = (int)width - 1;

		int x, y, y1;
		long max = getMax();


		// Baseline at volume 0; each bar is filled from its scaled top down to this line.
		y1 = scaledValueToY(inner, 0, max, 0);

		for (int i = startIndex; i <= stopIndex; i++) {
			Long pl = new Long(priceLevels[i]);
			Long Volume = (Long)vbp.get(pl);

			// Every level whose total equals max gets the highlight color, so tied levels are all
			// highlighted.
			if (Volume.longValue() == max)
				g.setColor(getHighlightColor());
			else
				g.setColor(getTextColor());

			x = indexToX(i, inner, startIndex, stopIndex);
			y = scaledValueToY(inner, Volume.longValue(), max, 0);

			g.fillRect(x, y, w, y1 - y);
		}

		g.setColor(prev);

	}

	@Override
	public void computeColumns() {


		DataSeries ds = getDataSet();
		if (ds == null)
			return;
		Vector bars = ds.getBars();


		values = new Vector(); 
		volumeByPrice = new Hashtable(); 

		Vector settings = getSettings();
		if (settings != null) {
			// Setting 0 supplies the bar and text color; setting 1 supplies the highlight color.
			setTextColor((Color)settings.elementAt(0));
			setHighlightColor((Color)settings.elementAt(1));
		}

		// settings
		setNumberFormat(getTitle());

		// check for data type compatibility
		switch (ds.getDataType()) {

		case 1:
		case 2:
		case 6:

			// gather volume by price
			for (int i = 0; i < bars.size(); i++) {

				long price = ((Bar)bars.elementAt(i)).close;
				long volume = ((Bar)bars.elementAt(i)).volume;
				Long pl = new Long(price);

				// Bars sharing a close price add their volumes: two bars closing at 1500 with
				// volumes 30 and 70 leave 100 under key 1500.
				if (!volumeByPrice.containsKey(pl))
					volumeByPrice.put(pl, new Long(0));

				long cur_volume = ((Long)volumeByPrice.get(pl)).longValue();
				cur_volume += volume;
				volumeByPrice.remove(pl);
				volumeByPrice.put(pl, new Long(cur_volume));

			}
			sortPriceLevels();
			collectVolumes();

			break;

		default:
			break;
		}


	}

	protected long[] priceLevels;

	protected long[] getPriceLevels() {
		return priceLevels;
	}

	protected void setPriceLevels(long[] priceLevels) {
		this.priceLevels = priceLevels;
	}

	protected void sortPriceLevels() {


		Hashtable vbp = getVolumeByPrice();
		// Keys come out in Hashtable enumeration order, which is unspecified, so the array is
		// sorted before use.
		long[] v = new long[vbp.size()];
		int i = 0;
		Enumeration keys = vbp.keys();
		long x;

		while (keys.hasMoreElements()) {
			x = ((Long)keys.nextElement()).longValue();
			v[i] = x;
			i++;
		}

		IndicatorMath.sortLongs(v, 0, v.length);

		// store the sorted levels in reverse order
		long[] out = new long[v.length];
		for (i = 0; i < v.length; i++)
			out[v.length - i - 1] = v[i];

		setPriceLevels(out);

	}

	protected void collectVolumes() {


		Hashtable vbp = getVolumeByPrice();
		values = new Vector();
		// values receives the totals in Hashtable enumeration order, which need not match
		// priceLevels, so code needing a level's volume looks it up by key.
		Enumeration vo = vbp.elements();
		while (vo.hasMoreElements()) {
			Long x = (Long)vo.nextElement();
			values.addElement(x);
		}

	}

};
