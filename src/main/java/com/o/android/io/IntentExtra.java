/*
 * Carries an object's fields through an Intent as one JSON string under a single extra key: putTo
 * writes this object into the Intent and getFrom fills this object back from it. Each returns
 * false instead of throwing when anything fails.
 */
package com.o.android.io;

import android.content.Intent;

import com.o.android.codec.JsonCodec;

/**
 * 定义一个用于传递数据的Intent附加域
 * 通常用法可以根据需要继承基类并实现所需数据字段
 */
public class IntentExtra implements INoProguard {

	public static final String EXTRA_KEY = "extra";

	/**
	 * 从Intent中获取本对象中的所有字段
	 * 
	 * @param intent
	 * @return 如果数据成功返回true
	 */
	public boolean getFrom(final Intent intent) {
		boolean ret = true;
		try {
			JsonCodec.fromJson(intent.getStringExtra(EXTRA_KEY), this);
		} catch (final Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 将本对象中的所有字段放入Intent中以备广播
	 * 
	 * @param intent
	 * @return 如果成功返回true
	 */
	public boolean putTo(final Intent intent) {
		boolean ret = true;
		try {
			intent.putExtra(EXTRA_KEY, JsonCodec.toJson(this));
		} catch (final Exception e) {
			ret = false;
		}
		return ret;
	}

}
