/*
 * Keeps an ordered page list, taken from its children, and shows the page at currentIndex through
 * the ViewAnimator's displayed child. setSelectedIndex switches pages, sets or clears the fade
 * animations, and schedules or runs detachOtherViews. It then steps the old page's fragments down
 * and the new page's up, but only as far as the started and resumed flags say this frame itself
 * has reached. Those flags are set by this frame's own lifecycle calls from its manager, which
 * also forward the calls to the fragments of the page shown. An optional fling detector observes
 * touches and moves one page left or right.
 */
package com.o.android.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.o.android.LifecycleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of its child pages at a time, chosen by index, with an optional fade between pages.
 * As a fragment it passes its lifecycle to the fragments of the page shown; switching pages while
 * started stops the old page and starts the new one.
 */
public class OFragmentFrame extends ViewAnimator implements StateFragment, StateManager {

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);
    }

    /**
     * The pages in order; read from the children after inflation and by refreshViews.
     */
    protected final List<View> views = new ArrayList<View>();
    /**
     * Index into views, kept within 0..size-1 by refreshViews and setSelectedIndex; 0 when there
     * are no pages.
     */
    protected int currentIndex = 0;
    protected boolean animationEnable;
    protected OnIndexChangedListener indexListener;

    protected StateManager manager;
    protected boolean createDispatched;
    /**
     * Mirror the host's lifecycle, so a page switch only replays the states the host has reached.
     */
    protected boolean started;
    protected boolean resumed;
    protected final List<StateFragment> bindStateViews = new ArrayList<StateFragment>();

    protected boolean gestureDetectorEnabled;
    private GestureDetector gestureDetector;

    /**
     * A field, so one instance can be both posted and removed with removeCallbacks.
     */
    private final Runnable detachRunnable = new Runnable() {
        @Override
        public void run() {
            detachOtherViews();
        }
    };

    public OFragmentFrame(Context context) {
        super(context);
    }

    public OFragmentFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshViews();
    }

    /**
     * Takes the pages again from the current children, for example after one was removed.
     */
    public void refreshViews() {
        views.clear();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        // Clamps a stale index: with 3 pages and index 4 it becomes 2; with no pages it becomes 0.
        if (currentIndex >= views.size()) {
            currentIndex = Math.max(0, views.size() - 1);
        }
    }

    public void setAnimationEnable(boolean enable) {
        animationEnable = enable;
    }

    /**
     * When enabled, a horizontal fling over the frame shows the next page (fling left) or the
     * previous one (fling right).
     */
    public void setGestureDetectorEnabled(boolean enabled) {
        gestureDetectorEnabled = enabled;
        if (enabled && gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // With a touch slop of 8px, a fling must travel more than 32px.
                    int minDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
                    // Mostly horizontal only: dx of -200 and dy of 50 passes (200 > 100) and shows
                    // the next page, while dy of 120 fails. Past the first or last page,
                    // setSelectedIndex ignores the index.
                    if (Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(dx) > minDistance) {
                        setSelectedIndex(currentIndex + (dx < 0 ? 1 : -1));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pages still get every event; the detector only watches.
        if (gestureDetectorEnabled) {
            // The detector's result is ignored, so it never consumes the event.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Offers a back press to the fragments of the page shown.
     */
    public boolean onBackPressed() {
        return StateDispatcher.backPressed(this);
    }

    public void setOnSelectedIndexChangedListener(OnIndexChangedListener listener) {
        indexListener = listener;
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    @Override
    public View getCurrentView() {
        return currentIndex < views.size() ? views.get(currentIndex) : null;
    }

    /**
     * Out-of-range indexes are ignored. The listener hears of real changes only.
     */
    public void setSelectedIndex(int index) {
        if (index < 0 || index >= views.size()) {
            return;
        }
        View next = views.get(index);
        int previousIndex = currentIndex;
        // Does nothing only when the same page is already attached here and displayed; a detached
        // or hidden current page is shown again.
        if (index == previousIndex && next.getParent() == this && indexOfChild(next) == getDisplayedChild()) {
            return;
        }
        // Read while currentIndex still names the old page, so these are the fragments to step
        // down.
        List<StateFragment> previousPage = pageFragments();
        currentIndex = index;
        if (next.getParent() == null) {
            attachCurrentView();
        }
        // No fade when only re-showing the same index.
        boolean animate = animationEnable && previousIndex != index;
        if (animate) {
            setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(indexOfChild(next));
        // Drops a detach left over from an earlier switch, so only this switch's detach runs.
        removeCallbacks(detachRunnable);
        if (animate) {
            // Waits one medium animation time, so the outgoing page stays attached while it fades
            // out.
            postDelayed(detachRunnable, getResources().getInteger(android.R.integer.config_mediumAnimTime));
        } else {
            detachOtherViews();
        }

        if (previousIndex != index) {
            // Old page pauses before it stops, new page starts before it resumes; pages only get
            // the steps the host has reached.
            for (StateFragment fragment : previousPage) {
                if (resumed) StateDispatcher.step(fragment, StateDispatcher.PAUSE);
                if (started) StateDispatcher.step(fragment, StateDispatcher.STOP);
            }
            for (StateFragment fragment : pageFragments()) {
                if (started) StateDispatcher.step(fragment, StateDispatcher.START);
                if (resumed) StateDispatcher.step(fragment, StateDispatcher.RESUME);
            }
            if (indexListener != null) {
                indexListener.onIndexChanged(index);
            }
        }
    }

    private List<StateFragment> pageFragments() {
        return StateDispatcher.targets(this);
    }

    /**
     * Puts the current page back among the children when it was detached.
     */
    protected void attachCurrentView() {
        // addView appends at the end, so a page's child index can differ from its index in views;
        // setSelectedIndex therefore uses indexOfChild.
        addView(views.get(currentIndex));
    }

    /**
     * Pages not shown stay attached here (hidden); subclasses may take them out.
     */
    protected void detachOtherViews() {
    }

    protected void detachAllViews() {
    }

    // ---------------------------------------------------------------- StateFragment

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
        // Flags are set before dispatching, so a page switch made during the dispatch sees the new
        // state.
        started = true;
        StateDispatcher.dispatch(this, StateDispatcher.START);
    }

    @Override
    public void onResume() {
        resumed = true;
        StateDispatcher.dispatch(this, StateDispatcher.RESUME);
    }

    @Override
    public void onPause() {
        resumed = false;
        StateDispatcher.dispatch(this, StateDispatcher.PAUSE);
    }

    @Override
    public void onStop() {
        started = false;
        StateDispatcher.dispatch(this, StateDispatcher.STOP);
    }

    /**
     * Destroys the created fragments of every page.
     */
    @Override
    public void onDestroy() {
        removeCallbacks(detachRunnable);
        // Collects from every page, not only the one shown, then adds bound fragments not already
        // listed, so each fragment is destroyed once.
        List<StateFragment> fragments = new ArrayList<StateFragment>();
        for (View page : views) {
            StateDispatcher.collect(page, fragments);
        }
        for (StateFragment fragment : bindStateViews) {
            if (!fragments.contains(fragment)) fragments.add(fragment);
        }
        StateDispatcher.destroy(fragments);
        bindStateViews.clear();
        // Runs after the destroy, so pages are still reachable while their fragments are torn
        // down.
        detachAllViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StateDispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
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
        return resumed;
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

    @Override
    public void bind(Object data) {
        // Screen-wide data is passed up; without a manager it is dropped.
        if (manager != null) {
            manager.bind(data);
        }
    }

    /**
     * Always true: lifecycle goes to the page shown.
     */
    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public View getSelectedView() {
        return getCurrentView();
    }

    @Override
    public List<StateFragment> getBindStateViews() {
        return bindStateViews;
    }
}
