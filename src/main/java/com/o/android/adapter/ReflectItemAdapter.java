/*
 * Adapter that builds item views by calling a chosen OItemViewX subclass's public constructor
 * taking a Context.
 */
package com.o.android.adapter;

import android.content.Context;

import java.lang.reflect.Constructor;

public final class ReflectItemAdapter<DATA_ITEM> extends ItemAdapter<DATA_ITEM> {

	protected Constructor<? extends OItemViewX<DATA_ITEM>> itemViewConstructor;
	
	public final void setItemViewClass(Class<? extends OItemViewX<DATA_ITEM>> clazz) {
		try {
			this.itemViewConstructor = clazz.getConstructor(Context.class);
		} catch (Exception ex) {
			// A class without that constructor is rejected here, and the cause is dropped.
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final OItemView<DATA_ITEM> createItemView() {
		// This needs setItemViewClass first, and passes a null context until a parent is known.
		try {
			// Any construction failure is rethrown with its cause.
			return itemViewConstructor.newInstance(getParentContext());
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}
	
}
