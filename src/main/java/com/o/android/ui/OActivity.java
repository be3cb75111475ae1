package com.o.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.o.android.LifecycleHelper;
import com.o.android.codec.ForegroundAware;
import com.o.android.codec.Stoppable;
import com.o.android.net.NetObserver;
import com.o.android.net.NetTaskProvider;
import com.o.android.net.ServerErrorCodeResponse;
import com.o.android.queue.QueueItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base activity: passes its lifecycle to the fragment views in its content, runs requests on its
 * own queue (stopped with the activity), and on each resume calls dispatchState and, for a
 * Refreshable activity, refresh.
 */
public class OActivity extends FragmentActivity implements FragmentHost, ForegroundAware, ToastProvider, NetTaskProvider {

    /**
     * When any activity of the app last resumed and paused (ms); shared, so the gap between them
     * is the time the app spent in the background, or 0-ish when moving between its screens.
     */
    protected static long lastResumeTime;
    protected static long lastPauseTime;

    protected com.brinerix.trader.widget.OToast toast;
    protected ServerErrorCodeResponse taskManager;
    protected final List<StateFragment> bindStateViews = new ArrayList<StateFragment>();
    protected final List<Stoppable> bindStopables = new LinkedList<Stoppable>();
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskManager = new ServerErrorCodeResponse();
        taskManager.setContext(this);
    }

    /**
     * Binds the fragment views of newly set content.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View content = findViewById(android.R.id.content);
        if (content != null) {
            LifecycleHelper.bindViewTree(this, content);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StateDispatcher.dispatch(this, StateDispatcher.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
        dispatchState();
        if (this instanceof Refreshable) {
            ((Refreshable) this).refresh();
        }
        StateDispatcher.dispatch(this, StateDispatcher.RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        StateDispatcher.dispatch(this, StateDispatcher.PAUSE);
    }

    @Override
    protected void onStop() {
        StateDispatcher.dispatch(this, StateDispatcher.STOP);
        enterBackground();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.stopStopables(this, false);
        taskManager.stopAll();
        StateDispatcher.destroy(bindStateViews);
        bindStateViews.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StateDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Checks run on every resume (after the resume time is taken).
     */
    public void dispatchState() {
    }

    /**
     * Offers the back press to the fragment views shown; returns true when one handled it,
     * otherwise the activity goes back as usual.
     */
    public boolean handleBackPress() {
        return StateDispatcher.backPressed(this);
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Queues the request and binds it to this activity, so it stops with the activity.
     */
    public void sendRequest(QueueItem<?> request) {
        LifecycleHelper.bindStopable(this, request);
        taskManager.enqueue(request);
    }

    /**
     * Shows or hides a progress spinner over the middle of the content.
     */
    public void showLoading(boolean show) {
        if (loadingView != null && loadingView.getParent() == null) {
            loadingView = null;
        }
        if (loadingView == null) {
            if (!show) {
                return;
            }
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            loadingView = new ProgressBar(this);
            content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public NetObserver provideObserver() {
        return taskManager;
    }

    @Override
    public com.brinerix.trader.widget.OToast getToast() {
        return toast;
    }

    // ---------------------------------------------------------------- StateManager

    @Override
    public void bindView(StateFragment fragment) {
        LifecycleHelper.bindStateView(this, fragment);
    }

    /**
     * Data for the whole screen (a maintenance error after logout): the activity checks its state
     * again.
     */
    @Override
    public void bind(Object data) {
        if (this instanceof Refreshable) {
            ((Refreshable) this).refresh();
        }
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public List<StateFragment> getBindStateViews() {
        return bindStateViews;
    }

    // ---------------------------------------------------------------- ForegroundAware

    @Override
    public void enterForeground() {
    }

    /**
     * Stops the bound requests and timers, except lockable ones.
     */
    @Override
    public void enterBackground() {
        LifecycleHelper.stopStopables(this, true);
    }

    @Override
    public List<Stoppable> getBindStopables() {
        return bindStopables;
    }
}
