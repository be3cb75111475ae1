/*
 * Item view base for classes that ReflectItemAdapter instantiates; it adds the INoProguard marker
 * and forwards constructors.
 */
package com.o.android.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.o.android.io.INoProguard;

public abstract class OItemViewX<DATA_ITEM> extends OItemView<DATA_ITEM> implements INoProguard {

	public OItemViewX(Context context) {
		super(context);
	}

	public OItemViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OItemViewX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
