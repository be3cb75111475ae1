/*
 * Base for chart option panels: subclasses attach clickListener to their entries, and one tap
 * hides the panel and passes the tapped view's id to the registered listener. setSelectedItem
 * marks one entry as chosen.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brinerix.trader.widget.MultiStateView;

public class ChartSettingsView extends MultiStateView {
	
	protected OnItemSelectedListener itemSelectedListener;
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The panel is hidden before the listener is notified, so the listener sees it already
			// gone.
			setVisibility(GONE);
			if(itemSelectedListener != null)
				itemSelectedListener.onItemSelected(v.getId());
		}
	};
	protected View selectedView;
	
	public ChartSettingsView(Context context) {
		super(context);
	}
	
	public ChartSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}
	
	/**
	 * The previous mark is cleared first, and an id not found here leaves nothing selected.
	 */
	public void setSelectedItem(int id) {
		if(selectedView != null)
			selectedView.setSelected(false);
		selectedView = findView(id);
		if(selectedView != null)
			selectedView.setSelected(true);
	}

	public interface OnItemSelectedListener
	{

	    public abstract void onItemSelected(int i);
	}
}
