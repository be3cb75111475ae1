/*
 * Static helpers for an Android app: typed reads and writes of private SharedPreferences files, a
 * dp-to-pixel conversion, an uppercase hex MD5 of a string, and a TextWatcher that trims or
 * reverts EditText input so it stays a number with limited decimals inside a range. Each
 * preference call opens the named file in private mode itself. Every write commits synchronously
 * and returns whether the commit succeeded. Doubles are stored as their string form, so they share
 * storage with the string helpers.
 */
package com.o.android.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AppUtils {

    /**
     * Returns defaultValue when the key is absent from the named preference file.
     */
    public static final String getStringPref(Context context, String prefs, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public static final boolean putStringPref(Context context, String prefs, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns false if writing to
        // storage failed.
        return editor.commit();
    }

    public static final boolean getBooleanPref(Context context, String prefs, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        // A missing key reads as true, not false, so a flag counts as on until it is explicitly
        // stored as false.
        return pref.getBoolean(key, true);
    }

    public static final boolean putBooleanPref(Context context, String prefs, String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static final int getIntPref(Context context, String prefs, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public static final boolean putIntPref(Context context, String prefs, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Reads a double stored as text by putDoublePref; an absent, empty or unparsable value yields
     * the fixed default below instead of throwing.
     */
    public static final double getDoublePref(Context context, String prefs, String key) {
        String ss = getStringPref(context, prefs, key, "");
        double result = 6.5819;
        if (!ss.isEmpty()) {//Double类型数据的存储
            try {
                result = Double.parseDouble(ss);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static final boolean putDoublePref(Context context, String prefs, String key, double value) {//Double类型数据的存储
        // The value goes through String.valueOf, so getDoublePref can read it back with
        // Double.parseDouble; 2.5 is saved as the text 2.5.
        return putStringPref(context, prefs, key, String.valueOf(value));
    }

    /**
     * Uses the context's display metrics, or the system's when context is null; for example 10 dp
     * at a density of 2.0 gives 20.0 px.
     */
    public static float dipToPx(Context context, float dp) {
        DisplayMetrics dm = (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
    }

    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F' };

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * characters, two per digest byte; if MD5 is unavailable it prints the stack trace and returns
     * the input unchanged.
     */
    public static final String md5Hex(String source) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(source.getBytes());
            byte[] digest = md.digest();
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xf0 before shifting drops the sign extension of negative bytes:
                // byte 0xAB gives (0xAB & 0xF0) >> 4 = 10 and 0xAB & 0xF = 11, appending A then B.
                result.append("" + hexDigits[(digest[i] & 0xf0) >> 4] + hexDigits[digest[i] & 0xf]);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return source;
        }
    }

    /**
     * Filters an EditText's text after each edit. It first cuts characters beyond maxDecimals
     * after the dot. When a range is set, it then replaces values below the minimum, or text that
     * does not parse as a number, with the last accepted text, and replaces values above the
     * maximum with overMaxText. A null configuration field disables the matching check.
     */
    public final static class DecimalTextWatcher implements TextWatcher {

        /**
         * Text left in the field after the previous edit was filtered; rejected input reverts to
         * it.
         */
        protected String lastValidText = "";
        /**
         * Set while afterTextChanged rewrites the field, so the nested callback fired by setText
         * returns at once instead of filtering again.
         */
        protected boolean updating;
        protected EditText editText;
        protected Integer maxDecimals;
        protected Double minValue;
        protected Double maxValue;
        protected String overMaxText = "";

        public final void setEditText(EditText editText) {
            this.editText = editText;
        }

        public final void setMaxDecimals(int maxDecimals) {
            this.maxDecimals = maxDecimals;
        }

        public final void setMinToZero() {
            // Throws when an existing maximum is negative, since a minimum of 0 would then exceed
            // it.
            if (this.maxValue != null && this.maxValue < 0)
                throw new UnsupportedOperationException();
            this.minValue = Double.valueOf(0.0D);
        }

        public final void setMaxValue(double maxValue) {
            // Rejects a maximum below an already set minimum; limitRange sets the minimum first,
            // so its maxValue must not be negative.
            if (this.minValue != null && this.minValue > maxValue)
                throw new UnsupportedOperationException();
            this.maxValue = Double.valueOf(maxValue);
        }

        public final void setOverMaxText(String overMaxText) {
            this.overMaxText = overMaxText;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (updating)
                return;
            updating = true;
            String input = s.toString();
            boolean changed = false;
            if (maxDecimals != null) {
                int decimalIndex = input.indexOf(".");
                // Counts characters after the first dot: with maxDecimals 2, 3.14159 has five, so
                // it is cut to its first 1 + 1 + 2 characters, giving 3.14.
                if (decimalIndex >= 0 && input.substring(decimalIndex + 1).length() > maxDecimals) {
                    changed = true;
                    input = input.substring(0, decimalIndex + 1 + maxDecimals);
                }
            }
            if (minValue != null || maxValue != null) {
                // Empty text skips the range check and is accepted, so the field can be cleared.
                if (!input.isEmpty()) {
                    try {
                        double value = Double.parseDouble(input);
                        // A value below the minimum reverts to the previous text, while one above
                        // the maximum becomes overMaxText; with a maximum of 100, typing 150 shows
                        // overMaxText.
                        if (value < minValue) {//input out of range
                            changed = true;
                            input = lastValidText;

                        } else if (value > maxValue) {
                            changed = true;
                            input = overMaxText;
                        }
                    } catch (Exception ex) {//non numeric input, not allowed!
                        changed = true;
                        input = lastValidText;
                    }
                }
            }
            if (changed) {
                // setText fires afterTextChanged again, which returns early because updating is
                // still true; the cursor is then moved to the end of the replacement.
                editText.setText(input);
                editText.setSelection(input.length());
            }
            updating = false;
            // Records the filtered text, so the next rejected edit reverts to it.
            lastValidText = input;

        }
    }

    /**
     * Sets no range, so any text is kept as long as it has at most maxDecimals characters after
     * the dot.
     */
    public static TextWatcher limitDecimals(EditText editText, int maxDecimals) {
        DecimalTextWatcher textWatcher = new DecimalTextWatcher();
        textWatcher.setEditText(editText);
        textWatcher.setMaxDecimals(maxDecimals);
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    /**
     * Allows values from 0 to maxValue with at most four decimals; maxValue must be at least 0 or
     * setMaxValue throws.
     */
    public static TextWatcher limitRange(EditText editText, double maxValue, String overMaxText) {
        DecimalTextWatcher textWatcher = new DecimalTextWatcher();
        textWatcher.setEditText(editText);
        textWatcher.setMaxDecimals(4);
        textWatcher.setMinToZero();
        textWatcher.setMaxValue(maxValue);
        textWatcher.setOverMaxText(overMaxText);
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }
}
