/*
 * Declares a settings object tied to a user id: getters and setters for an enabled flag, a
 * password, a period and a try count, plus load by user id with a Context, save, and a reset
 * returning an IPatternSettings; load and save return booleans, and it extends INoProguard.
 */
package com.o.android.ui.pattern;

import android.content.Context;

import com.o.android.io.INoProguard;

public interface IPatternSettings extends INoProguard
{

    public abstract IPatternSettings reset();

    public abstract boolean load(Context context, String userId);

    public abstract boolean save(Context context);

    public abstract String getUserId();

    public abstract void setUserId(String userId);

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean enabled);

    public abstract String getPassword();

    public abstract void setPassword(String password);

    public abstract int getPeriod();

    public abstract void setPeriod(int period);

    public abstract int getTryTimes();

    public abstract void setTryTimes(int times);
}
