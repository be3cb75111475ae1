/*
 * Maps small integer slots to fixed ARGB values for line, fill, stroke and grid drawing; each
 * lookup is a switch in which any slot not listed falls back to Color.TRANSPARENT.
 */
package com.brinerix.trader.chart.thumbnail;

import android.graphics.Color;

import com.brinerix.trader.chart.ColorPalette;

public final class ThumbnailColorScheme extends ColorPalette {

	public ThumbnailColorScheme() {
	}

	@Override
	public final int getColor(int i) {
		// Only slots 0 to 2 are defined, so getColor(3) returns Color.TRANSPARENT, which is 0.
		switch (i) {
		case 0:
			return 0xFFA6CEE3;

		case 1:
			return 0xFFFDBF6F;

		case 2:
			return 0xFFDF8ADF;

		default:
			return Color.TRANSPARENT;

		}
	}

	@Override
	public final int getFillColor(int i) {
		// Slots 0 to 5 and 10 are defined, so 6 to 9 and anything above 10 come back transparent.
		switch (i) {
		case 0:
			return 0xFF444444;
		case 1:
			return 0xFF666666;
		case 2:
			return 0xFF888888;
		case 3:
			return 0xFFAAAAAA;
		case 4:
			return 0xFFCCCCCC;
		case 5:
			return 0xFFEEEEEE;

		case 10:
			return 0xFFFFFF00;

		default:
			return Color.TRANSPARENT;

		}
	}

	@Override
	public final int getStrokeColor(int i) {
		switch (i) {
		case 0:
			return 0xFF222222;

		case 1:
			return 0x1AFFFFFF;

		case 2:
			return 0xFF666666;

		case 3:
			return 0xFF888888;

		default:
			return Color.TRANSPARENT;
		}
	}

	@Override
	public final int getGridColor(int i) {
		switch (i) {
		case 0:
			return 0xFFAAAAAA;

		case 1:
			return 0xFF2F82C7;

		case 2:
			return 0xFFF9EE30;

		case 3:
			return 0xFFF600FF;

		case 4:
			return 0xFF66BBFF;

		default:
			return Color.TRANSPARENT;

		}
	}

	@Override
	public final int getSize() {
		// Takes no slot and always returns the same constant.
		return 0xFF313847;
	}

}
