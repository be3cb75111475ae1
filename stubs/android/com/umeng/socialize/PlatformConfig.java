// Stand-in for the Umeng share SDK's PlatformConfig (platform app ids/keys). No share platform is
// reachable here, so the keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
