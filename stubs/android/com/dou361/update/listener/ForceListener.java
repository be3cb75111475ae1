// Stand-in for the dou361 update library (not served): told when the user closes the update
// dialog of a forced update.
package com.dou361.update.listener;

public interface ForceListener {

    void onUserCancel(boolean reCheck);
}
