// Stand-in for the dou361 update library (not served): told when the user turns down a forced
// update. This stand-in shows no update dialog, so it is never told.
package com.dou361.update.listener;

public interface ForceListener {

    void onUserCancel(boolean reCheck);
}
