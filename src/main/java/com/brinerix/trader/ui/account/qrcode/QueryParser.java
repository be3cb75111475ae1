package com.brinerix.trader.ui.account.qrcode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits the query part of a scanned URL ("a=1&b=2") into its parameters, URL-decoded as UTF-8.
 * A name without "=" gets an empty value; a later duplicate name replaces the earlier one. A null
 * query gives an empty map.
 */
final class QueryParser {

    private QueryParser() {
    }

    static Map<String, Object> parse(String query) throws UnsupportedEncodingException {
        Map<String, Object> params = new HashMap<String, Object>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
