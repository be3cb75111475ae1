package com.brinerix.trader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.o.android.codec.JsonCodec;
import com.o.android.io.INoProguard;

import java.util.HashMap;
import java.util.Map;

/**
 * Gesture passwords, one entry per user id, stored as JSON in the "GpStore" preferences (one key
 * per user id). Callers edit entries directly and call save().
 */
public final class GpStore {
	public static class Entry implements INoProguard {
		/** DensityUtil.encode of the drawn pattern; null or empty when none was drawn. */
		public String encodedPassword;
		/** Minutes in the background before the lock shows; below 2 locks at once. */
		public int level;
		public boolean enabled = true;
		/** Drawing attempts left before the lockout. */
		public int interval = 5;

		public Entry() {
		}

		public Entry(byte level) {
			this.level = level;
		}
	}

	private static final String PREFS = "GpStore";

	private static GpStore instance;

	public final HashMap<String, Entry> entries = new HashMap<String, Entry>();
	private final Context context;

	/**
	 * One store per application; it is loaded from storage when first asked for.
	 */
	public static synchronized GpStore getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new GpStore(app);
		}
		return instance;
	}

	private GpStore(Context context) {
		this.context = context;
		SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
			try {
				entries.put(e.getKey(), JsonCodec.fromJson((String) e.getValue(), Entry.class));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Writes all entries; users removed from entries are removed from storage.
	 */
	public boolean save() {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.clear();
		try {
			for (Map.Entry<String, Entry> e : entries.entrySet()) {
				editor.putString(e.getKey(), JsonCodec.toJson(e.getValue()));
			}
		} catch (Exception ex) {
			return false;
		}
		return editor.commit();
	}

	/**
	 * True when the user has a drawn gesture password that is switched on.
	 */
	public boolean isEnabled(String userId) {
		Entry entry = entries.get(userId);
		return entry != null && entry.enabled && !StringUtil.isEmpty(entry.encodedPassword);
	}

	public int getLockMinutes(String userId) {
		Entry entry = entries.get(userId);
		return entry != null ? entry.level : 0;
	}

	public boolean checkPassword(String userId, String password) {
		Entry entry = entries.get(userId);
		return entry != null && !StringUtil.isEmpty(entry.encodedPassword)
				&& entry.encodedPassword.equals(DensityUtil.encode(password));
	}

	/**
	 * Returns 5 when the user has no entry.
	 */
	public int getAttemptsLeft(String userId) {
		Entry entry = entries.get(userId);
		return entry != null ? entry.interval : 5;
	}

	/**
	 * Stored only for a user who has an entry.
	 */
	public void setAttemptsLeft(String userId, int attemptsLeft) {
		Entry entry = entries.get(userId);
		if (entry != null) {
			entry.interval = attemptsLeft;
			save();
		}
	}

	/**
	 * Removes the user's entry, so the next login offers the setup again.
	 */
	public void clearPassword(String userId) {
		entries.remove(userId);
		save();
	}

	/**
	 * True when the user has never been through the setup (no entry, not even a skipped one).
	 */
	public boolean isPasswordBlank(String userId) {
		return !entries.containsKey(userId);
	}

	/**
	 * True when no pattern is stored for the user, including a skipped setup.
	 */
	public boolean isPasswordEmpty(String userId) {
		Entry entry = entries.get(userId);
		return entry == null || StringUtil.isEmpty(entry.encodedPassword);
	}

	/**
	 * Records a skipped setup: an entry without a pattern, so isPasswordBlank turns false. An
	 * existing entry is kept as it is.
	 */
	public void putEntry(String userId) {
		if (!entries.containsKey(userId)) {
			entries.put(userId, new Entry((byte) 0));
			save();
		}
	}
}
