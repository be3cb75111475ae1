// Stand-in for the Umeng push SDK's PushAgent. No push service is reachable here: registration
// makes a device token for this install (kept in preferences) and hands it to the callback.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "push_agent";
    private static final String KEY_TOKEN = "registration_id";

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The agent keeps no state of its own (the token lives in preferences). */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setDebugMode(boolean debug) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    /**
     * Gives this install a device token (made once, then kept) and reports it to the callback on
     * the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void onAppStart() {
    }

    /**
     * The device token given at registration, or "" before the first registration.
     */
    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }
}
