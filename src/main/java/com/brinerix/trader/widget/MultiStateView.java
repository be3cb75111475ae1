package com.brinerix.trader.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import com.o.android.codec.Stoppable;
import com.o.android.ui.OStateView;

/**
 * Base of the app's screens and panels. On top of OStateView's lifecycle it calls the hooks the
 * screens override, each at one point:
 * <ul>
 * <li>create (after onCreate): init, initContent, onInitView, onInit, onCreateView;</li>
 * <li>show (after onResume): onSettingsChanged, reset, refreshLoginState, refresh, refreshOnShow,
 * loadData, loadContent, onRefreshView, refreshView, loadAdvertisements, onPanelShown;</li>
 * <li>hide (after onPause): pauseContent, onHide, onPanelHidden;</li>
 * <li>destroy (before onDestroy): onClose, release, releaseContent, onRelease, onDetach,
 * onDetached;</li>
 * <li>back: handleBackPress, asked before the parent's onBackPressed.</li>
 * </ul>
 * Requests go through OStateView's sendRequest, and messages go to the OToast the screen looks up
 * into {@link #toast}.
 */
public class MultiStateView extends OStateView {

    /**
     * The screen's message view, set by the screen from its layout; getToast hands it out.
     */
    public OToast toast;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public OToast getToast() {
        return toast;
    }

    // -------------------------- lifecycle >> -------------------------------

    /**
     * The parent drops its own message view on show; this drops the screen's one.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        initContent();
        onInitView();
        onInit();
        onCreateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        onSettingsChanged();
        // reset runs first: lists set their symbols there before refresh loads rows
        reset();
        refreshLoginState();
        refresh();
        refreshOnShow();
        loadData();
        loadContent();
        onRefreshView();
        refreshView();
        loadAdvertisements();
        onPanelShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseContent();
        onHide();
        onPanelHidden();
    }

    @Override
    public void onDestroy() {
        // onClose comes first so a screen can still send its last changes; what it sends there is
        // let go of, so stopping this view below does not cancel it
        List<Stoppable> bound = new ArrayList<Stoppable>(getBindStopables());
        onClose();
        getBindStopables().retainAll(bound);
        release();
        releaseContent();
        onRelease();
        onDetach();
        onDetached();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress() || super.onBackPressed();
    }

    // create hooks
    public void init() {
    }

    public void initContent() {
    }

    public void onInitView() {
    }

    public void onInit() {
    }

    public void onCreateView() {
    }

    // show hooks
    public void onSettingsChanged() {
    }

    public void reset() {
    }

    public void refreshLoginState() {
    }

    /**
     * Reloads what the screen shows; by default through onRefresh. Also called on every show.
     */
    public void refresh() {
        onRefresh();
    }

    public void onRefresh() {
    }

    public void refreshOnShow() {
    }

    public void loadData() {
    }

    public void loadContent() {
    }

    public void onRefreshView() {
    }

    public void refreshView() {
    }

    public void loadAdvertisements() {
    }

    public void onPanelShown() {
    }

    // hide hooks
    public void pauseContent() {
    }

    public void onHide() {
    }

    public void onPanelHidden() {
    }

    // destroy hooks
    public void onClose() {
    }

    public void release() {
    }

    public void releaseContent() {
    }

    public void onRelease() {
    }

    public void onDetach() {
    }

    public void onDetached() {
    }

    /**
     * Returns true when the screen used the back press itself.
     */
    public boolean handleBackPress() {
        return false;
    }

    // -------------------------- << lifecycle -------------------------------

    public void startIntent(Intent intent) {
        getContext().startActivity(intent);
    }

    /**
     * Touches on the screen's scroll area close the soft keyboard and take the focus from the
     * edit being typed in. The touch is not consumed.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = findFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                focused.clearFocus();
            }
        }
        return false;
    }
}
