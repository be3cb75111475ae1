/*
 * Sets up the application once per process. Every process stores the singleton, the starting
 * locale, the HTTPS hostname verifier, the user agent and push registration. The rest runs only in
 * the main process, which is found by matching the current pid against the list of running
 * processes. That part enables the updater and hot-fix manager on non-Google channels, installs
 * the shared cookie downloader into Picasso, and starts feedback, analytics and crash reporting. A
 * later locale change exits the app, and the React Native host supplies the main and app packages.
 */
package com.brinerix.trader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.o.android.codec.ChannelChecker;
import com.o.android.net.UserAgent;
import com.o.android.nnet.CookieDownloader;
import com.o.android.nnet.DownloaderHolder;
import com.brinerix.trader.request.OHostnameVerifier;
import com.brinerix.trader.rn.OkReactPackage;
import com.brinerix.trader.util.HotFixUpdater;
import com.caltezo.ok.update.UpdateChecker;
import com.squareup.picasso.Picasso;
import com.taobao.hotfix.HotFixManager;
import com.taobao.hotfix.PatchLoadStatusListener;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class OKApplication extends MultiDexApplication implements ReactApplication {
    private static OKApplication instance;
    public static OKApplication getInstance() {
        return instance;
    }

    Locale locale;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new OkReactPackage()
            );
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A clone is stored as the baseline that onConfigurationChanged compares against.
        locale = (Locale) getResources().getConfiguration().locale.clone();

        // Applies to every later HttpsURLConnection in this process that does not set its own
        // verifier.
        HttpsURLConnection.setDefaultHostnameVerifier(new OHostnameVerifier());
        UserAgent.initUserAgent("OKCoin", "2.1.2", AnalyticsConfig.getChannel(this));

        // 以下是友盟推送相关
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setNoDisturbMode(0, 0, 0, 0);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String s) {
                // The push device token is handed to LoginContainerManager; registration failures
                // are ignored.
                LoginContainerManager.getInstance().setDevice_token(s);
            }

            @Override
            public void onFailure(final String s, final String s1) {

            }
        });

        // 以下是main process才做的事
        int currentPid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Stays empty if no entry matches the pid, so the main-process check below fails and the
        // method returns early.
        String processName = "";
        List<ActivityManager.RunningAppProcessInfo> runningProcessInfo = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo aRunningProcessInfo : runningProcessInfo) {
            if (aRunningProcessInfo.pid == currentPid) {
                processName = aRunningProcessInfo.processName;
                break;
            }
        }

        // 非main process直接返回
        if (!"com.brinerix.trader".equals(processName)) {
            return;
        }
        if (ChannelChecker.isNonGoogleChannel(this)) {
            // 安装新版
            UpdateChecker.initUpdater(this);
            // 初始化Hotfix补丁组件
            HotFixManager.getInstance().initialize(this, "2.1.2", "YOUR_HOTFIX_APP_ID", false, new PatchLoadStatusListener() {
                @Override
                public void onload(final int mode, final int code, final String info, final int handlePatchVersion) {
                }
            });
            // Enabled only for non-Google channels, before the first patch check; MainActivity
            // repeats the check on each onStart.
            HotFixUpdater.enabled = true;
            HotFixUpdater.checkHotPatch();
        }

        // init picasso
        if (DownloaderHolder.downloader != null) {
            throw new IllegalAccessError("Picasso init already");
        }
        DownloaderHolder.downloader = new CookieDownloader(this);
        Picasso picasso = new Picasso.Builder(this)
                .downloader(DownloaderHolder.downloader)
                .build();
        Picasso.setSingletonInstance(picasso);

        // init feedback and analytics
        FeedbackAPI.initAnnoy(this, "YOUR_FEEDBACK_APP_KEY");
        Map<String, String> map = new HashMap<String, String>();
        map.put("hideLoginSuccess", "true");
        FeedbackAPI.setUICustomInfo(map);

        // MobclickAgent is told not to catch uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(false);

        // init bugtag
        BugtagsOptions options = new BugtagsOptions.Builder().
                trackingConsoleLog(false).
                build();
        // With no invocation event, Bugtags shows no in-app trigger, and the options above turn
        // off console log tracking.
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, Bugtags.BTGInvocationEventNone, options);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The same locale only refreshes the stored copy; any other locale exits the app through
        // UpdateChecker.
        if (newConfig.locale.equals(locale)) {
            locale = (Locale) newConfig.locale.clone();
        } else {
            UpdateChecker.exitApp();
        }
    }

    @Override
    public final ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
