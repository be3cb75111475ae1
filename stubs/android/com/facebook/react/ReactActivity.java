// Stand-in for React Native's ReactActivity (the engine is not present here, so no script
// component is loaded into the screen).
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

    /** The name of the script component this screen shows. */
    protected String getMainComponentName() {
        return null;
    }
}
