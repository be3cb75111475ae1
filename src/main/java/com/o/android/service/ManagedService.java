/*
 * An Android Service that owns a task queue and a list of bound Stoppable objects. Tasks passed to
 * addTask are bound to the service and then enqueued. Starting the service passes false to
 * LifecycleHelper.stopStopables, while entering background and destruction pass true. Destruction
 * also stops every queued task.
 */
package com.o.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.o.android.LifecycleHelper;
import com.o.android.codec.ForegroundAware;
import com.o.android.codec.Stoppable;
import com.o.android.net.NetObserver;
import com.o.android.net.NetTask;
import com.o.android.net.NetTaskProvider;
import com.o.android.net.ServerErrorCodeResponse;

import java.util.LinkedList;
import java.util.List;

public class ManagedService extends Service implements NetTaskProvider, ForegroundAware {

    protected ServerErrorCodeResponse taskManager;
    protected List<Stoppable> bindStopables;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The queue is created here, so provideObserver and addTask would see a null queue before
        // onCreate.
        taskManager = new ServerErrorCodeResponse();
        taskManager.setContext(this);
    }

    @Override
    public void onDestroy() {
        LifecycleHelper.stopStopables(this, true);
        taskManager.stopAll();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        enterForeground();
    }

    @Override
    public final NetObserver provideObserver() {
        return taskManager;
    }

    public final void addTask(NetTask<?,?> task) {
        LifecycleHelper.bindStopable(this, task);
        taskManager.enqueue(task);
    }

    @Override
    public final void enterForeground() {
        LifecycleHelper.stopStopables(this, false);
    }

    @Override
    public final void enterBackground() {
        LifecycleHelper.stopStopables(this, true);
    }

    @Override
    public List<Stoppable> getBindStopables() {
        if (bindStopables == null)
            bindStopables = new LinkedList<>();
        return bindStopables;
    }
}
