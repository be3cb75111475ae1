/*
 * Adapter that keeps its own cache of item views and places them into a container directly.
 * setItems and a container change mark it dirty. syncItems then resizes the cache through the
 * abstract add, remove and update hooks, and rebinds each data item to the cached view at the same
 * index. The cache may hold more views than there are items.
 */
package com.o.android.adapter;

import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class CachedItemAdapter<DATA_ITEM, CACHE_ITEM> extends ItemAdapter<DATA_ITEM> {
	
	/**
	 * The cache is resized only while this flag is set.
	 */
	protected boolean dirty;
	protected List<CACHE_ITEM> cache = new LinkedList<CACHE_ITEM>();
	protected boolean autoGrow = true;
	
	@Override
	public final void setItems(List<DATA_ITEM> items) {
		// This is set before super.setItems because that call runs notifyDataSetChanged, which
		// syncs only while dirty.
		dirty = true;
		super.setItems(items);
	}
	
	public void setContainer(ViewGroup parent) {
		if (this.parent != null) {
			if (this.parent.equals(parent)) {
				return;
			}

			// A new container is cleared out first and forces a resync, while the same container
			// is a no-op. A null container stops all syncing.
			this.parent.removeAllViews();
			dirty = true;
		}

		this.parent = parent;
		syncItems();
	}
	
	/**
	 * get data item count
	 */
	protected final int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	protected int getGrowCount() {
		return 1;
	}
	
	protected boolean shouldGrow() {
		return true;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		syncItems();
	}
	
	private void syncItems() {
		if (this.parent != null && items != null) {
			if (dirty) {
				int itemCount = getItemCount();
				
				if (itemCount == 0) {
					updateContainer();
				} else if (itemCount < cache.size()) {
					/**
					 * 删除cache,通知更新
					 */
					updateContainer();
					
					if (shouldGrow()) {
						// Views are removed from the tail: with 5 cached and 2 items, i runs 4
						// then 3, removing two views.
						int start = cache.size() - 1;
						int end = cache.size() - itemCount;
						for (int i = start; i >= end; --i) {
							removeCacheItem(i);
						}
					}
				} else if (itemCount > cache.size()) {
					// expand cached item size
					for (int i = cache.size(); i < itemCount; ++i) {
						addCacheItem(i);
					}
					
					if (autoGrow) {
						// About three in ten growth passes add getGrowCount spare views.
						if (Math.random() > 0.7) {
							int growCount = cache.size();
							int growEnd = cache.size() + getGrowCount();
							for (int i = growCount; i < growEnd; ++i) {
								addCacheItem(i);
							}
						}
					}
					
					updateContainer();
				} else {
					updateContainer();
				}
				dirty = false;
			}
			
			// bind data to cached item views
			int end = items.size();
			for (int i = 0; i < end; ++i) {
				OItemView<DATA_ITEM> itemView = getCacheItem(i);
				itemView.setPositon(i);
				itemView.setDataProvider(items.get(i));
				
				itemView.onResume();
			}
		}
	}
	
	/**
	 * 删除缓存项
	 * @param index
	 */
	protected abstract void removeCacheItem(int index);
	
	/**
	 * 添加一个缓存项
	 */
	protected abstract void addCacheItem(int index);
	
	/**
	 * get cache item
	 */
	protected abstract OItemView<DATA_ITEM> getCacheItem(int index);
	
	/**
	 * 更新container
	 */
	protected abstract void updateContainer();
	
}
