package com.caltezo.ok.update.bean;

/**
 * Answer of the version check, read with fastjson: {"app": {...}}.
 */
public class CheckResp {
    public App app;

    public static class App {
        public int versionCode;
        public String versionName;
        public long apkSize;
        public String desc;
        public String url;
        public int forced;
    }

    /**
     * The text with HTML tags removed, &lt;br&gt; and &lt;p&gt; ends turned into line breaks and
     * the common entities decoded; null stays null.
     */
    public static String noHtml(String html) {
        if (html == null) {
            return null;
        }
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
                .replaceAll("<[^>]*>", "");
        return text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .trim();
    }
}
