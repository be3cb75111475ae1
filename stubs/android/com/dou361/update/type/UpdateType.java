// Stand-in for the dou361 update library (not served): whether a check was started by the app
// (autoupdate) or by the user (checkupdate).
package com.dou361.update.type;

public enum UpdateType {
    autoupdate,
    checkupdate
}
