/*
 * Picasso downloader that passes each image URI through the server URL mapping before opening the
 * connection. It adds a Cookie request header whenever the public cookie field is set.
 */
package com.o.android.nnet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.o.android.net.HttpRequester;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 带Cookie的下载器，设置了Cookie时会将其加入请求头
 */
public final class CookieDownloader extends UrlConnectionDownloader {

	public String cookie;

	public CookieDownloader(final Context context) {
		super(context);
	}

	@Override
	protected final HttpURLConnection openConnection(final Uri uri) throws IOException {
		// Images are fetched where the requests go (the trader.server setting).
		final HttpURLConnection connection = super.openConnection(Uri.parse(HttpRequester.serverUrl(uri.toString())));
		// A null or empty cookie sends no header, so clearing the field stops cookies being sent.
		if (!TextUtils.isEmpty(cookie))
			connection.setRequestProperty("Cookie", cookie);
		return connection;
	}

}
