/*
 * Holds where the last routed link came from and its query. UrlRouter sets both, and WebActivity
 * resets source to 0.
 */
package com.brinerix.trader.ui.common.router;

public final class LinkContext {
    private static LinkContext instance = new LinkContext();

    public static LinkContext getInstance() {
        return instance;
    }

    private LinkContext() {
    }

    public int source = 0;

    public String query;
}
