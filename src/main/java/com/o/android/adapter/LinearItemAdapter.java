/*
 * Cached adapter that stacks one full-width item view per cache slot in a vertical LinearLayout.
 * Views are appended to the container in cache order and trimmed from its end.
 */
package com.o.android.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class LinearItemAdapter<DATA_ITEM> extends CachedItemAdapter<DATA_ITEM, OItemView<DATA_ITEM>> {

	@Override
	public final void setContainer(ViewGroup parent) {
		if (parent != null) {
			if (!(parent instanceof LinearLayout)) {
				// A null container skips these checks and passes straight to the base class.
				throw new IllegalArgumentException("container is not LinearLayout");
			}
			
			LinearLayout ll = (LinearLayout) parent;
			if (ll.getOrientation() != LinearLayout.VERTICAL) {
				ll.setOrientation(LinearLayout.VERTICAL);
			}
		}
		super.setContainer(parent);
	}

	/**
	 * 节点太多的时候随机的删除一些节点
	 */
	@Override
	protected final boolean shouldGrow() {
		// This gates shrinking on a random draw and an integer ratio above 3. For example, 12
		// cached for 3 items gives 4 and may shrink, while 11 gives 3 and keeps the cache.
		return Math.random() > 0.3 && cache.size()/getItemCount() > 3;
	}
	
	@Override
	protected final int getGrowCount() {
		return this.getItemCount();
	}
	
	@Override
	protected final void removeCacheItem(int index) {
		OItemView<DATA_ITEM> view = cache.get(index);
		view.setAdapter(null);
		view.setDataProvider(null);
		
		cache.remove(index);
	}
	
	@Override
	protected final void addCacheItem(int index) {
		OItemView<DATA_ITEM> view = createItemView();
		view.setAdapter(this);
		view.onCreate();
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// wrap_content (-2) and 0 become match_parent (-1); positive fixed widths are kept.
			if (params.width <= 0 && params.width != -1) {
				params.width = -1;
			}
		} else {
			// The default is full width with wrap_content height.
			params = new LinearLayout.LayoutParams(-1, -2);
			view.setLayoutParams(params);
		}
		
		cache.add(index, view);
	}
	
	@Override
	protected final OItemView<DATA_ITEM> getCacheItem(int index) {
		return cache.get(index);
	}
	
	@Override
	protected final void updateContainer() {
		int itemCount = getItemCount();
		
		if (itemCount == 0) {
			parent.removeAllViews();
		} else {
			// Only the child count is compared: extra children are cut from the end, and missing
			// ones are appended from the cache at matching indexes.
			int vsize = parent.getChildCount();
			if (itemCount < vsize) {
				parent.removeViews(itemCount, vsize - itemCount);
			} else {
				int offset = vsize;
				for (int i = offset; i < itemCount; ++i) {
					parent.addView(cache.get(i));
				}
			}
		}
	}

}
