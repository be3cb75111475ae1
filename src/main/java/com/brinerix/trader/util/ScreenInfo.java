package com.brinerix.trader.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size in pixels. getInstance reads the current metrics into screenWidth, so call it
 * before reading the field.
 */
public final class ScreenInfo {
	public static int screenWidth;

	private static final ScreenInfo instance = new ScreenInfo();

	public static ScreenInfo getInstance(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		return instance;
	}

	/**
	 * Whether the raw screen point (x, y) falls on the view. Right and bottom edges are outside.
	 */
	public static boolean isInsideView(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return x >= location[0] && x < location[0] + view.getWidth()
				&& y >= location[1] && y < location[1] + view.getHeight();
	}
}
