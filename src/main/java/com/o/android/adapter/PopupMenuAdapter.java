/*
 * Vertical linear adapter that also carries the popup menu it belongs to, set through setMenu.
 */
package com.o.android.adapter;

import com.o.android.ui.OPopupMenu;

public abstract class PopupMenuAdapter<DATA_ITEM> extends LinearItemAdapter<DATA_ITEM> {

	protected OPopupMenu<DATA_ITEM> menu;
	
	public final void setMenu(OPopupMenu<DATA_ITEM> menu) {
		this.menu = menu;
	}
	
	public final OPopupMenu<DATA_ITEM> getMenu() {
		return this.menu;
	}
	
}
