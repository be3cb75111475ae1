/*
 * Builds the User-Agent header from the app name, channel, version, device model and Android
 * release, and adds the current locale on every read.
 */
package com.o.android.net;

import android.os.Build;

import java.util.Locale;

public final class UserAgent {

  private static String userAgent = "";

  public static void initUserAgent(String app, String version, String channel) {
    StringBuilder sb = new StringBuilder();
    sb.append(app).append("-").append(channel).append("/").append(version)
        .append(" ").append("(");
    sb.append(Build.MODEL).append("; ");
    sb.append("U; ");
    sb.append("Android ").append(Build.VERSION.RELEASE).append("; ");

    userAgent = sb.toString();
  }

  public static String getUserAgent() {
    // initUserAgent leaves the parenthesis open, and this closes it with the current locale, such
    // as "en-US)". Before init, only the locale and ")" are returned.
    return userAgent + Locale.getDefault().getLanguage() + "-"
        + Locale.getDefault().getCountry() + ")";
  }

}
