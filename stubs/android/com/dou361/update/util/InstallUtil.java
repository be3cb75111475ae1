// Stand-in for the dou361 update library (not served): the installed app's version. Installing
// an APK is left to the device and not stood in for.
package com.dou361.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallUtil {

    public static int getApkVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
