package com.o.android.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.o.android.LifecycleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes one lifecycle step from a manager to the fragments it manages: the fragments in its
 * selected view when it has a selection, else the fragments bound to it. A fragment is created
 * before its first start or resume; pause, stop, results and destroy reach created ones only.
 */
final class StateDispatcher {

    static final int START = 0;
    static final int RESUME = 1;
    static final int PAUSE = 2;
    static final int STOP = 3;

    private StateDispatcher() {
    }

    static List<StateFragment> targets(StateManager manager) {
        List<StateFragment> targets = new ArrayList<StateFragment>();
        if (manager.hasSelection()) {
            collect(manager.getSelectedView(), targets);
        } else {
            targets.addAll(manager.getBindStateViews());
        }
        return targets;
    }

    /**
     * The view itself when it is a fragment, else the outermost fragments inside it.
     */
    static void collect(View view, List<StateFragment> out) {
        if (view instanceof StateFragment) {
            out.add((StateFragment) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static void dispatch(StateManager manager, int step) {
        for (StateFragment fragment : targets(manager)) {
            step(fragment, step);
        }
    }

    static void step(StateFragment fragment, int step) {
        switch (step) {
            case START:
                LifecycleHelper.dispatchCreate(fragment);
                fragment.onStart();
                break;
            case RESUME:
                LifecycleHelper.dispatchCreate(fragment);
                fragment.onResume();
                break;
            case PAUSE:
                if (fragment.isCreated()) fragment.onPause();
                break;
            case STOP:
                if (fragment.isCreated()) fragment.onStop();
                break;
        }
    }

    static void dispatchActivityResult(StateManager manager, int requestCode, int resultCode, Intent data) {
        for (StateFragment fragment : targets(manager)) {
            if (fragment.isCreated()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Offers a back press to the created fragments; true as soon as one handles it.
     */
    static boolean backPressed(StateManager manager) {
        for (StateFragment fragment : targets(manager)) {
            if (!fragment.isCreated()) {
                continue;
            }
            if (fragment instanceof OStateView && ((OStateView) fragment).onBackPressed()) {
                return true;
            }
            if (fragment instanceof OFragmentFrame && ((OFragmentFrame) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys the created fragments among the given ones.
     */
    static void destroy(List<StateFragment> fragments) {
        for (StateFragment fragment : fragments) {
            if (fragment.isCreated()) {
                fragment.onDestroy();
            }
        }
    }
}
