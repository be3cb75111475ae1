/*
 * Serves as the base of the request bodies shown here and gives each subclass the client type,
 * device model, version and ok fields. Whether ok is null on the default site or "1" elsewhere is
 * decided when the object is built.
 */
package com.brinerix.trader.request;

import android.os.Build;

import com.o.android.io.INoProguard;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.util.SiteSettings;

/**
 *  基类,公共参数
 *
 */

public class ORequest implements INoProguard{


    public int isClient = 4 ;
    public String clientContext = Build.MODEL ;
    public String clientVersion = "2.1.2" ;
    public String ok = SiteSettings.isDefaultSite(OKApplication.getInstance()) ? null : "1"; //not null to com

}
