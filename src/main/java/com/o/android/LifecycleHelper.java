/*
 * Static helpers through which a StateManager binds child StateFragment views, tracks Stoppable
 * tasks on a ForegroundAware owner, and passes lifecycle events to its children. Each dispatch
 * method first creates the manager itself if it is an uncreated StateFragment. It then sends the
 * event only to the selected view when there is a selection, or to every bound view otherwise. The
 * bound-view and Stoppable lists belong to the manager and are edited in place here. bindStopable,
 * stopStopables and hasActiveChild prune stopped entries, and dispatchDestroy empties the
 * bound-view list.
 */
package com.o.android;

import android.view.View;
import android.view.ViewGroup;

import com.o.android.codec.ForegroundAware;
import com.o.android.codec.Lockable;
import com.o.android.codec.Stoppable;
import com.o.android.ui.OToast;
import com.o.android.ui.StateFragment;
import com.o.android.ui.StateManager;
import com.o.android.ui.ToastProvider;

import java.util.ArrayList;
import java.util.List;

public final class LifecycleHelper {

	/**
	 * 将视图树中绑定到管理器
	 */
	public static void bindViewTree(StateManager manager, View view) {
		// With unbounded depth, every StateFragment reachable through nested ViewGroups is bound,
		// but the walk never descends into a StateFragment it has bound.
		bindViewTreeDepth(manager, view, 0, Integer.MAX_VALUE);
	}

	/**
	 * The manager is skipped so it never binds itself, yet its children are still visited when it
	 * is a ViewGroup.
	 */
	private static void bindViewTreeDepth(StateManager manager, View view, int depth, int depthLimit) {
		// With depth starting at 0, a limit of 1 handles only the root and ignores all its
		// children.
		if (depth < depthLimit) {
			if (view instanceof StateFragment && view != manager) {
				manager.bindView((StateFragment) view);
			} else if (view instanceof ViewGroup) {
				int childCount = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < childCount; ++i) {
					bindViewTreeDepth(manager, ((ViewGroup) view).getChildAt(i), depth + 1, depthLimit);
				}
			}
		}
	}

	/**
	 * 绑定视图到管理器
	 */
	public static void bindStateView(StateManager manager, StateFragment view) {
		// Because contains uses equals on the manager's own list, a view already present is
		// neither re-attached nor added twice.
		List<StateFragment> views = manager.getBindStateViews();
		if (!views.contains(view)) {
			view.setManager(manager);
			views.add(view);
		}
	}

	/**
	 * 绑定Stopable
	 */
	public static void bindStopable(ForegroundAware manager, Stoppable stopable) {
		// Duplicates are rejected by equals, and stopped entries seen during the scan are purged
		// so finished tasks do not pile up.
		List<Stoppable> bindStopables = manager.getBindStopables();
		List<Stoppable> deleteStopables = null;

		for (Stoppable _stopable : bindStopables) {
			// check is duplicate
			if (_stopable.equals(stopable)) {
				// Removing here is allowed because the method returns at once and never advances
				// the iterator again. Only stopped entries found before the duplicate are purged.
				if (deleteStopables != null) {
					bindStopables.removeAll(deleteStopables);
					deleteStopables.clear();
				}

				return;
			}

			// record stoped stopable
			if (_stopable.isStoped()) {
				if (deleteStopables == null) {
					deleteStopables = new ArrayList<Stoppable>();
				}
				deleteStopables.add(_stopable);
			}
		}

		// delete cached stoped stopable
		if (deleteStopables != null) {
			// Removal waits until after the loop so the for-each iterator is not invalidated.
			bindStopables.removeAll(deleteStopables);
			deleteStopables.clear();
		}

		// bind stopable
		bindStopables.add(stopable);
	}

	/**
	 * call fragment on create func, for once call
	 */
	public static void dispatchCreate(StateFragment fragment) {
		// setCreateDispatched runs only after onCreate returns, so an exception from onCreate
		// leaves it unset.
		if (!fragment.isCreated()) {
			fragment.onCreate();
			fragment.setCreateDispatched(true);
		}
	}

	/**
	 * 将start分发所有受管理的Fragment
	 */
	public static void dispatchStart(StateManager stateManager) {
		// The manager's own onCreate runs before any child receives start.
		if (stateManager instanceof StateFragment) {
			if (!((StateFragment) stateManager).isCreated()) {
				dispatchCreate((StateFragment) stateManager);
			}
		}

		// dispatch to selection
		if (stateManager.hasSelection()) {
			// If the selected view is null or not a StateFragment, nothing receives the event.
			View selView = stateManager.getSelectedView();
			if (selView != null && selView instanceof StateFragment) {
				((StateFragment) selView).onStart();
			}
		} else {
			List<StateFragment> views = stateManager.getBindStateViews();
			for (StateFragment view : views) {
				view.onStart();
			}
		}
	}

	/**
	 * 将resume分发所有收管理的视图
	 */
	public static void dispatchResume(StateManager stateManager) {
		if (stateManager instanceof StateFragment) {
			if (!((StateFragment) stateManager).isCreated()) {
				dispatchCreate((StateFragment) stateManager);
			}
		}

		// dispatch to selection view
		if (stateManager.hasSelection()) {
			View selView = stateManager.getSelectedView();
			if (selView != null && selView instanceof StateFragment) {
				((StateFragment) selView).onResume();
			}
		} else {
			List<StateFragment> views = stateManager.getBindStateViews();
			for (StateFragment view : views) {
				view.onResume();
			}
		}
	}

	/**
	 * 将show分发给所有受管理的Fragment
	 */
	public static void dispatchShow(StateManager stateManager) {
		if (stateManager instanceof StateFragment) {
			if (!((StateFragment) stateManager).isCreated()) {
				dispatchCreate((StateFragment) stateManager);
			}
		}
		
		// The owner enters the foreground before children resume, and show reuses onResume like
		// dispatchResume.
		if (stateManager instanceof ForegroundAware) {
			((ForegroundAware) stateManager).enterForeground();
		}

		// dispatch to selected view
		if (stateManager.hasSelection()) {
			View selView = stateManager.getSelectedView();
			if (selView != null && selView instanceof StateFragment) {
				((StateFragment) selView).onResume();
			}
		} else {
			List<StateFragment> views = stateManager.getBindStateViews();
			for (StateFragment view : views) {
				view.onResume();
			}
		}
		
		// Any toast the provider holds is cancelled after children resume, and a null toast is
		// skipped.
		if (stateManager instanceof ToastProvider) {
			OToast toast = ((ToastProvider)stateManager).getToast();
			if (toast != null) {
				toast.cancel();
			}
		}
	}

	/**
	 * hide的时候,将分发给所有的管理的Fragment
	 */
	public static void dispatchHide(StateManager stateManager) {
		if (stateManager instanceof StateFragment) {
			if (!((StateFragment) stateManager).isCreated()) {
				dispatchCreate((StateFragment) stateManager);
			}
		}

		if (stateManager.hasSelection()) {
			View selView = stateManager.getSelectedView();
			if (selView != null && selView instanceof StateFragment) {
				((StateFragment) selView).onStop();
			}
		} else {
			List<StateFragment> views = stateManager.getBindStateViews();
			for (StateFragment view : views) {
				view.onStop();
			}
		}
	}

	/**
	 * 将destroy分发到所有被管理的Fragment
	 */
	public static void dispatchDestroy(StateManager stateManager) {
		// An uncreated fragment manager is left untouched: it gets no background signal, and the
		// bound list is kept.
		if (stateManager instanceof StateFragment) {
			if (!((StateFragment) stateManager).isCreated()) {
				return;
			}
		}

		if (stateManager instanceof ForegroundAware) {
			((ForegroundAware) stateManager).enterBackground();
		}

		// Unlike the other dispatches, destroy reaches every bound view regardless of selection,
		// then empties the list to unbind them.
		List<StateFragment> views = stateManager.getBindStateViews();
		for (StateFragment view : views) {
			view.onDestroy();
		}
		
		// del bind state view
		views.clear();
	}

	/**
	 * 停止所有绑定的同步
	 */
	public static void stopStopables(ForegroundAware stateManager, boolean ignoreLockable) {
		// Lockable entries skipped under ignoreLockable stay bound; every other entry is stopped
		// and removed after the loop.
		List<Stoppable> stopables = stateManager.getBindStopables();
		List<Stoppable> stops = null;
		for (Stoppable stopable : stopables) {
			if (ignoreLockable && stopable instanceof Lockable) {
				continue;
			}
			
			stopable.stop();
			if (stops == null) {
				stops = new ArrayList<Stoppable>();
			}
			stops.add(stopable);
		}
		if (stops != null) {
			stopables.removeAll(stops);
			stops.clear();
		}
	}

	/**
	 * 检查所以组件是否已经停止，已经自动停止的
	 */
	public static boolean hasActiveChild(StateManager stateManager) {
		// This method has side effects: it purges stopped entries and stops and removes each
		// non-Lockable Stoppable that does not run in background. It returns true if this call
		// stopped any.
		if (stateManager instanceof ForegroundAware) {
			boolean hasStopedAble = false;

			List<Stoppable> stopables = ((ForegroundAware) stateManager).getBindStopables();
			List<Stoppable> stops = null;
			for (Stoppable stopable : stopables) {
				// ignore lockable
				if (stopable instanceof Lockable) {
					continue;
				}

				// delete stoped stopable
				if (stopable.isStoped()) {
					if (stops == null) {
						stops = new ArrayList<Stoppable>();
					}
					stops.add(stopable);
					continue;
				}

				// stop stopables that do not run in background
				if (!stopable.isRunInBackground()) {
					if (!stopable.isStoped()) {
						stopable.stop();
						hasStopedAble = true;

						if (stops == null) {
							stops = new ArrayList<Stoppable>();
						}
						stops.add(stopable);
					}
				}
			}

			// delete all stoped stopable
			if (stops != null) {
				stopables.removeAll(stops);
				stops.clear();
			}

			if (hasStopedAble) {
				// has stoped able
				return true;
			}
		}

		// Example: with no selection and three bound views where only the second is visible, the
		// loop breaks there and the method returns true.
		if (!stateManager.hasSelection()) {
			// 是否有可见的视图
			List<StateFragment> views = stateManager.getBindStateViews();
			boolean hasVisibleState = false;
			for (StateFragment view : views) {
				if (view.isVisibleState()) {
					hasVisibleState = true;
					break;
				}
			}
			return hasVisibleState;
		} else {
			// 检查是否有选中的可见状态
			View selview = stateManager.getSelectedView();
			if (selview != null && selview instanceof StateFragment) {
				if (((StateFragment) selview).isVisibleState()) {
					return true;
				}
			}
		}

		// This is reached when the selected view is null, is not a StateFragment, or is not
		// visible.
		return false;
	}

}
