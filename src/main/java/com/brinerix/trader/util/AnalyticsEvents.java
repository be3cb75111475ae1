/*
 * Reports one analytics event through MobclickAgent, sending the primary id on the default site
 * and the alternative id on any other site.
 */
package com.brinerix.trader.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class AnalyticsEvents {
	public static void trackEvent( final Context context, final String primaryEventId, final String alternativeEventId) {
		if (SiteSettings.isDefaultSite(context))
			MobclickAgent.onEvent(context, primaryEventId);
		else
			MobclickAgent.onEvent(context, alternativeEventId);
	}
}
