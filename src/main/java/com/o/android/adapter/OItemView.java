/*
 * Base item view: a FrameLayout holding its list position, bound data and owning adapter.
 * Subclasses build content in onCreate and refresh it in onResume. Adapters set position and data
 * before calling either hook.
 */
package com.o.android.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class OItemView<DATA_ITEM> extends FrameLayout {
	
	/**
	 * This stays -1 until an adapter assigns a position.
	 */
	public int mPosition = -1;
	public DATA_ITEM mDataProvider;
	public ItemAdapter<DATA_ITEM> mAdapter;
	
	public OItemView(Context context) {
		super(context);
	}
	
	public OItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public  void setAdapter(ItemAdapter<DATA_ITEM> adapter) {
		this.mAdapter = adapter;
	}
	
	public ItemAdapter<DATA_ITEM> getAdapter() {
		return mAdapter;
	}
	
	public int getPosition() {
		return this.mPosition;
	}
	
	public void setPositon(int position) {
		this.mPosition = position;
	}
	
	public DATA_ITEM getDataProvider() {
		return this.mDataProvider;
	}
	
	public void setDataProvider(DATA_ITEM dataProvider) {
		this.mDataProvider = dataProvider;
	}
	
	public void notifyDataSetChanged() {
		// An item can trigger a refresh of its whole adapter, and a view without an adapter does
		// nothing.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置视图
	 * @param contentView
	 */
	public void setContentView(View contentView) {
		// Any previous content is replaced rather than kept alongside.
		removeAllViews();
		addView(contentView);
	}
	
	/**
	 * 通过布局资源设置视图
	 * @param layout
	 */
	public void setContentView(int layout) {
		removeAllViews();
		// The layout is inflated with this view as its parent and attached directly.
		LayoutInflater.from(getContext()).inflate(layout, this);
	}
	
	/**
	 * 通过资源ID获取子View
	 * @param id
	 */
	public View getViewById(int id) {
		return findViewById(id);
	}
	
	/**
	 * 子类必须实现的onCreate函数
	 */
	public abstract void onCreate();

	/**
	 * 子类必须实现的onResume函数
	 */
	public abstract void onResume();
}
