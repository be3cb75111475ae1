// Stand-in for the dou361 update library (not served): the outcome of a check.
package com.dou361.update.listener;

import com.dou361.update.bean.Update;

public abstract class UpdateListener {

    public abstract void hasUpdate(Update update);

    public abstract void noUpdate();

    public abstract void onCheckError(int code, String errorMsg);
}
