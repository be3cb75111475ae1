/*
 * Maps the name in a /mobile/<name>.do link to the native activity that UrlRouter starts for it.
 * Keys must match that path segment exactly, including case. Unknown names leave the link to the
 * WebView.
 */
package com.brinerix.trader.ui.common.router;

import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.RegisterActivity;
import com.brinerix.trader.ui.account.approve.ApproveActivity;
import com.brinerix.trader.ui.account.margin.MarginActivity;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;

import java.util.HashMap;
import java.util.Map;

public final class ActivityRouter {

    public static Map<String, Class> routes = new HashMap<>();

    static {
        routes.put("showLogin", LoginActivity.class);
        routes.put("showRedister", RegisterActivity.class);
        routes.put("recharge", RechargeActivity.class);
        routes.put("authentication", ApproveActivity.class);
        routes.put("margin", MarginActivity.class);
    }
}
