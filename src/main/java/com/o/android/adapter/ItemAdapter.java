/*
 * BaseAdapter base that keeps a data list, builds item views through createItemView, and drives
 * each view's position, data, onCreate and onResume. A new view gets onCreate once after its first
 * binding. A recycled view is only rebound and resumed.
 */
package com.o.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemAdapter<DATA_ITEM> extends BaseAdapter {

	protected ViewGroup parent;
	protected List<DATA_ITEM> items;
	
	public final Context getParentContext() {
		return parent == null ? null : parent.getContext();
	}
	
	public final View getParent() {
		return this.parent;
	}
	
	public final List<DATA_ITEM> getItems() {
		return this.items;
	}
	
	public void setItems(List<DATA_ITEM> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list reads as empty.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public DATA_ITEM getItem(int position) {
		return items == null ? null : items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first parent seen is kept; getParentContext returns null until then.
		if (this.parent == null) {
			this.parent = parent;
		}
		
		// This assumes recycled views are OItemViews; any other convertView fails this cast.
		OItemView<DATA_ITEM> convertView2 = (OItemView<DATA_ITEM>) convertView;
		
		boolean isReuse = convertView2 != null;
		if (!isReuse) {
			convertView2 = createItemView();
			// The adapter is attached before onCreate, so onCreate can reach it through
			// getAdapter.
			convertView2.setAdapter(this);
		}
		
		convertView2.setPositon(position);
		convertView2.setDataProvider(getItem(position));
		
		// Position and data are already set, so onCreate sees its first item.
		if (!isReuse) {
			convertView2.onCreate();
		}
		convertView2.onResume();
		return convertView2;
	}
	
	/**
	 * 创建需要绑定的组件
	 */
	public abstract OItemView<DATA_ITEM> createItemView();
	
}
