/*
 * Static slot for one shared CookieDownloader; it starts as null.
 */
package com.o.android.nnet;

/**
 * 下载器的持有者，持有一个下载器实例的引用
 */
public final class DownloaderHolder {

	public static CookieDownloader downloader;

}
