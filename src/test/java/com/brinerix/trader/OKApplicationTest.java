package com.brinerix.trader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.o.android.nnet.DownloaderHolder;
import com.brinerix.trader.util.HotFixUpdater;

/** The application's start work: all of it in the main process, push setup only in the others. */
@RunWith(RobolectricTestRunner.class)
public class OKApplicationTest extends AppTestBase {

    @Test
    public void mainProcessWorkIsSkippedInOtherProcesses() {
        OKApplication app = (OKApplication) RuntimeEnvironment.getApplication();
        // Started as the main process: image loading and hot patching are set up.
        assertNotNull(DownloaderHolder.downloader);
        assertTrue(HotFixUpdater.enabled);

        // Another process of the app (e.g. a push service's) starts the same application.
        ActivityManager.RunningAppProcessInfo other =
                new ActivityManager.RunningAppProcessInfo("com.brinerix.trader:push", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        DownloaderHolder.downloader = null;
        HotFixUpdater.enabled = false;
        app.onCreate();
        assertNull(DownloaderHolder.downloader);
        assertFalse(HotFixUpdater.enabled);
        assertTrue(OKApplication.getInstance() == app);
    }
}
