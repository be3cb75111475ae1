package com.brinerix.trader.util;

import com.taobao.hotfix.HotFixManager;

/**
 * Asks the hot-fix service for a new patch. Only enabled once OKApplication has initialised
 * HotFixManager (non-Google channels); before that every check is skipped.
 */
public final class HotFixUpdater {
	public static boolean enabled = false;

	public static void checkHotPatch() {
		if (enabled) {
			HotFixManager.getInstance().queryNewHotPatch();
		}
	}
}
