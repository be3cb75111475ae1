// Stand-in for the dou361 update library (not served): fetches the check URL, parses the answer
// with the app's ParseData and tells the listener, on the main thread, whether the offered
// version is newer than the installed one. A newer version is shown to the user in a dialog with
// its version name and notes and a Close button; it downloads and installs nothing.
package com.dou361.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dou361.update.bean.Update;
import com.dou361.update.listener.ForceListener;
import com.dou361.update.listener.UpdateListener;
import com.dou361.update.type.UpdateType;
import com.dou361.update.util.InstallUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateHelper {

    private static UpdateHelper instance;

    private Context context;
    private String checkUrl;
    private ParseData parser;
    private UpdateListener updateListener;
    private ForceListener forceListener;
    private UpdateType updateType = UpdateType.autoupdate;

    public static void init(Context context) {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        instance.context = context.getApplicationContext();
    }

    public static UpdateHelper getInstance() {
        return instance;
    }

    public UpdateHelper setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
        return this;
    }

    public UpdateHelper setCheckJsonParser(ParseData parser) {
        this.parser = parser;
        return this;
    }

    public UpdateHelper setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public UpdateHelper setForceListener(ForceListener forceListener) {
        this.forceListener = forceListener;
        return this;
    }

    public UpdateHelper setUpdateType(UpdateType updateType) {
        this.updateType = updateType;
        return this;
    }

    /**
     * Runs one check in the background with the URL, parser and listener set now. A non-200
     * answer reports its HTTP status as the error code; no answer or an unreadable one reports -1.
     */
    public void check(final Activity activity) {
        final String url = checkUrl;
        final ParseData parser = this.parser;
        final UpdateListener listener = updateListener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            postError(main, listener, code, connection.getResponseMessage());
                            return;
                        }
                        String body = read(connection.getInputStream());
                        final Object result = parser.parse(body);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result instanceof Update && isNewer((Update) result)) {
                                    listener.hasUpdate((Update) result);
                                    showUpdate(activity, (Update) result);
                                } else {
                                    listener.noUpdate();
                                }
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    postError(main, listener, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Tells the user of the offered version. Closing a forced update tells the force listener,
     * as turning the update down.
     */
    private void showUpdate(Activity activity, final Update update) {
        if (activity.isFinishing()) {
            return;
        }
        final ForceListener force = forceListener;
        new AlertDialog.Builder(activity)
                .setTitle("New version " + update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (update.isForce() && force != null) {
                            force.onUserCancel(true);
                        }
                    }
                })
                .setCancelable(!update.isForce())
                .show();
    }

    private boolean isNewer(Update update) {
        try {
            return update.getVersionCode() > InstallUtil.getApkVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private static void postError(Handler main, final UpdateListener listener, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckError(code, message);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
