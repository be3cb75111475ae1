package com.brinerix.trader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Converts dimensions (dp, sp, ...) to pixels with the display metrics of a context, or of the
 * system when no context is given.
 */
public final class DensityUtil {

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* constant; for example 12 sp at scaled density 2.0 gives
     * 24.0 px.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics(context));
    }

    public static float applyDimension(int unit, float value) {
        return applyDimension(null, unit, value);
    }

    /**
     * dp to whole pixels, rounded to the nearest; 5 dp at density 1.5 gives 8 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp));
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes: the stored form of a gesture password, and
     * the local user id of an account name, so equal inputs give equal strings and the input is
     * not kept.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }
}
