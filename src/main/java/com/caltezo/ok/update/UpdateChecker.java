/*
 * Connects the update helper library to a version-check endpoint and records each check's result
 * in static flags. initUpdater must run first. It registers activity tracking, builds the request
 * from the installed version code, and installs a JSON parser that maps the server reply onto an
 * Update. checkAutoUpdate and checkManualUpdate then start checks, and each one attaches a new
 * UpdateResultListener that updates the shared flags and uses up the one-shot callback. When the
 * user cancels a forced update, exitApp closes the app.
 */
package com.caltezo.ok.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.dou361.update.ParseData;
import com.dou361.update.UpdateHelper;
import com.dou361.update.bean.Update;
import com.dou361.update.listener.ForceListener;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.type.UpdateType;
import com.dou361.update.util.InstallUtil;
import com.o.android.net.HttpRequester;
import com.caltezo.ok.update.bean.CheckReq;
import com.caltezo.ok.update.bean.CheckResp;
import com.caltezo.ok.update.lifecycle.ActivityTracker;

import java.util.Map;

public class UpdateChecker {
    /**
     * Set at the end of initUpdater; until then both check methods do nothing.
     */
    private static boolean initialized = false;
    /**
     * Set only when hasUpdate or noUpdate reports a result; a check error leaves it false, so a
     * later automatic check can still run.
     */
    private static boolean checked = false;
    private static boolean hasNewVersion = false;

    public static boolean getHasNewVersion() {
        return hasNewVersion;
    }

    public static void initUpdater(final Context context) {
        ActivityTracker.getInstance().register(context);

        //检测版本更新，构造请求参数
        CheckReq reqParam = new CheckReq();
        reqParam.appid = 1;
        try {
            // If the package lookup throws, versionCode keeps its existing value and the request
            // is still built.
            reqParam.versionCode = InstallUtil.getApkVersion(context.getApplicationContext());
        } catch (PackageManager.NameNotFoundException e) {
            UpdateChecker.class.getSimpleName();
            e.getMessage();
        }

        final String finalUpdateUrl = HttpRequester.serverUrl("https://www.exchange.example/api/checkVersionNew.do?" + reqParam.convertToParams());
        UpdateHelper.init(context);
        UpdateHelper.getInstance()
                .setCheckUrl(finalUpdateUrl)
                .setCheckJsonParser(new ParseData() {
                    @Override
                    public Object parse(String httpResponse) {
                        CheckResp resp = JSON.parseObject(httpResponse, CheckResp.class);
                        Update update;
                        if (resp == null) {
                            update = null;
                        } else {
                            //处理返回信息
                            update = new Update();
                            update.setVersionCode(resp.app.versionCode);
                            update.setVersionName(resp.app.versionName);
                            update.setApkSize(resp.app.apkSize);
                            update.setUpdateContent(CheckResp.noHtml(resp.app.desc));
                            update.setUpdateUrl(resp.app.url);
                            // Any positive forced value makes the update mandatory: 1 or 5 force
                            // it, while 0 or a negative value does not.
                            update.setForce(resp.app.forced > 0);
                        }
                        return update;
                    }
                })
                .setUpdateListener(new UpdateResultListener())
                .setForceListener(new ForceListener() {
                    @Override
                    public void onUserCancel(boolean reCheck) {
                        // The app shuts down only when the helper passes reCheck as true;
                        // otherwise the cancel has no effect here.
                        if (reCheck) {
                            exitApp();
                        }
                    }
                });
        initialized = true;
    }

    /**
     * Every check creates a new instance, but all instances write the same static flags and set
     * the static callback to null once a result or error arrives.
     */
    public static final class UpdateResultListener extends UpdateListener {
        @Override
        public void hasUpdate(Update update) {
            checked = true;
            hasNewVersion = true;
            if (callback != null) {
                callback = null;
            }
        }

        @Override
        public void noUpdate() {
            checked = true;
            hasNewVersion = false;
            if (callback != null) {
                callback.onNoUpdate();
                callback = null;
            }
        }

        @Override
        public void onCheckError(int code, String errorMsg) {
            if (callback != null) {
                callback.onCheckError();
                callback = null;
            }
        }
    }

    public static void checkAutoUpdate(Activity activity) {
        // After a successful result sets checked, later automatic calls are skipped, so the
        // automatic check gives at most one result per process.
        if (initialized && !checked) {
            UpdateHelper.getInstance()
                    .setUpdateType(UpdateType.autoupdate)
                    .setUpdateListener(new UpdateResultListener())
                    .check(activity);
        }
    }

    public static void checkManualUpdate(Activity activity) {
        // A manual check ignores checked, so it can run again after an earlier result.
        if (initialized) {
            UpdateHelper.getInstance()
                    .setUpdateType(UpdateType.checkupdate)
                    .setUpdateListener(new UpdateResultListener())
                    .check(activity);
        }
    }

    /**
     * The callback is cleared after the first result or error, so it must be set again before any
     * later check that needs it.
     */
    public static void setCallback(UpdateCallback callback) {
        UpdateChecker.callback = callback;
    }

    private static UpdateCallback callback;

    public interface UpdateCallback {
        void onCheckError();

        void onNoUpdate();
    }

    public static void exitApp() {
        // Each tracked activity is finished, and then System.exit(0) ends the process.
        Map<String, Activity> activities = ActivityTracker.getInstance().activities;
        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            entry.getValue().finish();
        }
        System.exit(0);
    }
}
