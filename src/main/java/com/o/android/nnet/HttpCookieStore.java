/*
 * CookieStore that keeps live cookies in a delegate store from a new CookieManager and mirrors
 * adds and removals into cookies.properties. Every URI is passed through the server URL mapping
 * both when storing and when looking up. Adds and removals change the properties and rewrite the
 * file while holding this store's lock. Reads go straight to the delegate.
 */
package com.o.android.nnet;

import com.o.android.net.HttpRequester;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.o.android.io.INoProguard;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Properties;

public final class HttpCookieStore implements CookieStore {

	private static HttpCookieStore instance = null;

	private Properties properties;
	private CookieStore delegate;
	private Context context;

	/**
	 * Cookies are kept in memory, and each change also rewrites cookies.properties in the
	 * context's files.
	 */
	public HttpCookieStore(Context context) {
		this.context = context;
		properties = new Properties();
		delegate = new CookieManager().getCookieStore();
	}

	/**
	 * A mapped string that is not a valid URI leaves the given URI as it was; a null URI throws
	 * inside the try and comes back as null.
	 */
	private static URI rewriteUri(URI uri) {
		try {
			uri = new URI(HttpRequester.serverUrl(uri.toString()));
		} catch (final Exception e) {
		}
		return uri;
	}

	@Override
	public final void add(URI uri, final HttpCookie cookie) {
		uri = rewriteUri(uri);
		final CookieBean cookieBean = new CookieBean();
		cookieBean.name = cookie.getName();
		cookieBean.value = cookie.getValue();
		cookieBean.comment = cookie.getComment();
		cookieBean.commentUrl = cookie.getCommentURL();
		cookieBean.discard = cookie.getDiscard();
		// With a URI, its host replaces the cookie's own domain; without one, the cookie's domain
		// is kept.
		if (uri != null) {
			cookieBean.uri = uri.toString();
			cookieBean.domain = uri.getHost();
		} else
			cookieBean.domain = cookie.getDomain();
		cookieBean.maxAge = cookie.getMaxAge();
		cookieBean.path = cookie.getPath();
		cookieBean.portList = cookie.getPortlist();
		cookieBean.secure = cookie.getSecure();
		cookieBean.version = cookie.getVersion();

		// Example: cookie sid added for host h gets key "sid@h", so a later sid for h overwrites
		// that saved entry.
		final String key = cookieBean.name + "@" + cookieBean.domain;
		final String value = JSON.toJSONString(cookieBean);

		synchronized (this) {
			properties.setProperty(key, value);
			save();
			// The cookie is changed to carry the chosen domain before the delegate stores it, so
			// later reads return that domain.
			cookie.setDomain(cookieBean.domain);
			delegate.add(uri, cookie);
		}
	}

	@Override
	public final List<HttpCookie> get(URI uri) {
		uri = rewriteUri(uri);
		final List<HttpCookie> cookies = delegate.get(uri);
		return cookies;
	}

	@Override
	public final List<HttpCookie> getCookies() {
		final List<HttpCookie> cookies = delegate.getCookies();
		return cookies;
	}

	@Override
	public final List<URI> getURIs() {
		return delegate.getURIs();
	}

	@Override
	public final boolean remove(URI uri, final HttpCookie cookie) {
		uri = rewriteUri(uri);
		synchronized (this) {
			properties.remove(cookie.getName() + "@" + cookie.getDomain());
			save();
			return delegate.remove(uri, cookie);
		}
	}

	@Override
	public final boolean removeAll() {
		synchronized (this) {
			// The file is rewritten only when entries existed; the delegate is cleared either way
			// and its result is returned.
			if (properties.size() > 0) {
				properties.clear();
				save();
			}
			return delegate.removeAll();
		}
	}

	/**
	 * Rewrites the whole file in private app storage from the current properties; write errors are
	 * ignored and the in-memory cookies stay in effect.
	 */
	private void save() {
		try {
			final FileOutputStream outputStream = context.openFileOutput("cookies.properties", Context.MODE_PRIVATE);
			try {
				properties.store(outputStream, null);
			} finally {
				outputStream.close();
			}
		} catch (final FileNotFoundException e) {
		} catch (final IOException e) {
		}
	}

	/**
	 * JSON shape of one saved cookie: the HttpCookie attributes plus the URI it was added for,
	 * which stays null when add got no URI.
	 */
	private static class CookieBean implements INoProguard {

		public String name;
		public String value;
		public String domain;
		public String path;
		public String uri;
		public boolean discard;
		public String portList;
		public int version;
		public String comment;
		public String commentUrl;
		public long maxAge;
		public boolean secure;

	}

}
