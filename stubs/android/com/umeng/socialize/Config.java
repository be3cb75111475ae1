// Stand-in for the Umeng share SDK's Config flags.
package com.umeng.socialize;

public class Config {

    /** Whether shares carry the target link. */
    public static boolean isloadUrl;
}
