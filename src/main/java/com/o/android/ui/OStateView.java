package com.o.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.o.android.LifecycleHelper;
import com.o.android.codec.ForegroundAware;
import com.o.android.codec.Stoppable;
import com.o.android.net.NetTaskProvider;
import com.o.android.net.ServerErrorCodeResponse;
import com.o.android.queue.QueueItem;
import com.o.android.queue.TaskQueue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A view with fragment-like lifecycle calls, created on its first start by whoever manages it.
 * It manages the fragments inside its content in turn, and runs the requests it is given: they
 * stop when the view stops or is destroyed.
 */
public class OStateView extends FrameLayout implements StateFragment, StateManager, ForegroundAware, ToastProvider {

    protected com.brinerix.trader.widget.OToast toast;
    protected StateManager manager;
    protected boolean createDispatched;
    /**
     * True between onResume and onPause.
     */
    protected boolean visibleState;
    protected final List<StateFragment> bindStateViews = new ArrayList<StateFragment>();
    protected final List<Stoppable> bindStopables = new LinkedList<Stoppable>();
    private TaskQueue taskQueue;

    public OStateView(Context context) {
        super(context);
    }

    public OStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the content with the layout and binds the fragments found in it to this view.
     */
    public void setContentView(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        LifecycleHelper.bindViewTree(this, this);
    }

    /**
     * Fragments written inside this view in a layout are bound to it, as setContentView binds
     * those of its layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LifecycleHelper.bindViewTree(this, this);
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Runs once, before the first start; builds the views through initView and initViews.
     */
    @Override
    public void onCreate() {
        initView();
        initViews();
    }

    public void initView() {
    }

    public void initViews() {
    }

    @Override
    public void onStart() {
        StateDispatcher.dispatch(this, StateDispatcher.START);
    }

    @Override
    public void onResume() {
        visibleState = true;
        onShow();
    }

    /**
     * Called on every resume: resumes the fragments inside, then drops any message left showing.
     */
    public void onShow() {
        StateDispatcher.dispatch(this, StateDispatcher.RESUME);
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onPause() {
        visibleState = false;
        StateDispatcher.dispatch(this, StateDispatcher.PAUSE);
    }

    /**
     * Also stops the requests and timers bound to this view, except lockable ones.
     */
    @Override
    public void onStop() {
        StateDispatcher.dispatch(this, StateDispatcher.STOP);
        LifecycleHelper.stopStopables(this, true);
    }

    @Override
    public void onDestroy() {
        LifecycleHelper.stopStopables(this, false);
        StateDispatcher.destroy(bindStateViews);
        bindStateViews.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StateDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Offers a back press to the fragments inside; true when one of them handled it.
     */
    public boolean onBackPressed() {
        return StateDispatcher.backPressed(this);
    }

    public void startActivity(Intent intent) {
        getContext().startActivity(intent);
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public StateManager getManager() {
        return manager;
    }

    @Override
    public void setManager(StateManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean isVisibleState() {
        return visibleState;
    }

    @Override
    public boolean isCreated() {
        return createDispatched;
    }

    @Override
    public void setCreateDispatched(boolean dispatched) {
        createDispatched = dispatched;
    }

    // ---------------------------------------------------------------- StateManager

    @Override
    public void bindView(StateFragment fragment) {
        LifecycleHelper.bindStateView(this, fragment);
    }

    /**
     * Data for the screen (for example a maintenance error) goes up to the manager.
     */
    @Override
    public void bind(Object data) {
        if (manager != null) {
            manager.bind(data);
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

    @Override
    public void enterBackground() {
        LifecycleHelper.stopStopables(this, true);
    }

    @Override
    public List<Stoppable> getBindStopables() {
        return bindStopables;
    }

    @Override
    public com.brinerix.trader.widget.OToast getToast() {
        return toast;
    }

    /**
     * Queues the request on the activity's queue (or this view's own one) and binds it to this
     * view, so it stops with the view.
     */
    public void sendRequest(QueueItem<?> request) {
        LifecycleHelper.bindStopable(this, request);
        taskQueue().enqueue(request);
    }

    private TaskQueue taskQueue() {
        if (taskQueue == null) {
            if (getContext() instanceof NetTaskProvider) {
                taskQueue = ((NetTaskProvider) getContext()).provideObserver();
            } else {
                ServerErrorCodeResponse queue = new ServerErrorCodeResponse();
                queue.setContext(getContext());
                taskQueue = queue;
            }
        }
        return taskQueue;
    }
}
