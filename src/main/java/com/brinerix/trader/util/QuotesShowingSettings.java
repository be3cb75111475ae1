/*
 * Keeps the list of quote sections to show, each with a name, a type and a checked flag, as one
 * JSON string in its own preferences file. When the stored value is empty or unparsable, reading
 * falls back to a default list and writes it back at once.
 */
package com.brinerix.trader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.o.android.codec.JsonCodec;
import com.o.android.io.INoProguard;

import java.util.ArrayList;

public final class QuotesShowingSettings {
	public static class ShowSetting implements INoProguard {
		public String name;
		public int type; // 0: exchange, 1: hashrate, 2: latest blocks
		public boolean isChecked;

		public ShowSetting() {
		}

		public ShowSetting(String name, int type, boolean isChecked) {
			this.name = name;
			this.type = type;
			this.isChecked = isChecked;
		}
	}

	public static class ShowSettings implements INoProguard {
		public ArrayList<ShowSetting> settings = new ArrayList<ShowSetting>();

		/**
		 * The defaults are seven exchanges of type 0, then one type 1 entry and one type 2 entry,
		 * in this order and all checked.
		 */
		public ShowSettings() {
			settings.add(new ShowSetting("BTCChina", 0, true));
			settings.add(new ShowSetting("Bitstamp", 0, true));
			settings.add(new ShowSetting("HuoBi", 0, true));
			settings.add(new ShowSetting("Coinbase", 0, true));
			settings.add(new ShowSetting("BitFinex", 0, true));
			settings.add(new ShowSetting("itBit", 0, true));
			settings.add(new ShowSetting("BTC-e", 0, true));
			settings.add(new ShowSetting("Hashrate Distribution", 1, true));
			settings.add(new ShowSetting("Latest Blocks", 2, true));
		}
	}

	public static ShowSettings getShowSettings(Context context) {
		ShowSettings showSettings;
		SharedPreferences preferences = context.getSharedPreferences("QuotesShowingSettings", Context.MODE_PRIVATE);
		// The ShowingSettingsV2 key is shared by read and save, so changing it in only one place
		// would lose the stored choices.
		String str = preferences.getString("ShowingSettingsV2", "");

		if (str.equals("")) {
			showSettings = new ShowSettings();
			// Saving here means later reads find the stored defaults instead of rebuilding them.
			saveShowSettings(context, showSettings);
		} else {
			try {
				showSettings = JsonCodec.fromJson(str, ShowSettings.class);
			} catch (Exception e) {
				showSettings = new ShowSettings();
				saveShowSettings(context, showSettings);
			}
		}

		return showSettings;
	}

	/**
	 * Errors are swallowed, and commit writes synchronously.
	 */
	public static void saveShowSettings(Context context, ShowSettings showSettings) {
		try {
			String str = JsonCodec.toJson(showSettings);
			SharedPreferences.Editor editor = context.getSharedPreferences("QuotesShowingSettings", Context.MODE_PRIVATE).edit();
			editor.putString("ShowingSettingsV2", str);
			editor.commit();
		} catch (Exception e) {
		}
	}
}
