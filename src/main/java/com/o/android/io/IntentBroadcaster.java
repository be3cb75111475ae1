package com.o.android.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.ParameterizedType;

/***
 * 定义一个用于传递数据的Intent广播发送者/接受者
 * 
 * @param <EXTRA>
 *            数据传递用的Intent附加域类型
 */
@SuppressWarnings("unchecked")
public final class IntentBroadcaster<EXTRA extends IntentExtra> implements IntentController {

	public static interface ExtraListener<EXTRA extends IntentExtra> {
		/**
		 * 数据接收时被调用
		 */
		public void onExtra();
	}

	/**
	 * 广播接听器
	 */
	final class IntentReceiver extends BroadcastReceiver {

		/**
		 * 通过广播者的泛型参数实例化附加域并从Intent中解析数据
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// With no listener the Intent is not parsed at all. The EXTRA type is read from the
			// listener's declaration (this class is final, so it has no typed superclass). Parse
			// failures are swallowed, so onExtra runs only after getFrom returned true.
			if (listener != null)
				try {
					if (((Class<EXTRA>) ((ParameterizedType) listener.getClass().getGenericInterfaces()[0])
							.getActualTypeArguments()[0]).newInstance().getFrom(intent))
						listener.onExtra();
				} catch (final Exception e) {
				}
		}

	}

	/**
	 * 广播接收者
	 */
	protected IntentReceiver receiver;
	/**
	 * 数据接收监听者
	 */
	protected ExtraListener<EXTRA> listener;
	/**
	 * 广播Intent作用的屏幕上下文
	 */
	protected Context context;
	/**
	 * 广播接受者已停止
	 */
	protected boolean stopped;
	/**
	 * Intent过滤动作
	 */
	protected String action;

	/**
	 * 设置广播接收者在屏幕上下文
	 * 
	 * @param context
	 */
	public IntentBroadcaster(final Context context) {
		this.context = context;
		// Starts as stopped, so stop() does nothing and unregisters nothing before a receiver has
		// been registered.
		stopped = true;
	}

	/**
	 * 设置过滤动作，并在停止此前的监听后重新注册广播接收者
	 * 
	 * @param action
	 *            Intent过滤动作
	 */
	public final void startListening(final String action) {
		this.action = action;
		if (stop()) {
			stop();
			if (receiver == null)
				receiver = new IntentReceiver();
			// 定义广播过滤器
			final IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(receiver, filter);
			stopped = false;
		}
	}

	/**
	 * 此方法在本广播中为一个空方法
	 */
	@Override
	public final void setLocked(final boolean locked) {
	}

	/**
	 * true
	 */
	@Override
	public final boolean isRunInBackground() {
		return true;
	}

	/**
	 * true
	 */
	@Override
	public final boolean isBlockUI() {
		return true;
	}

	/**
	 * 广播Intent是一个后台运行的存在，只有当停止它是才属于停止状态，请参考{@link #stop()}
	 */
	@Override
	public final boolean isStoped() {
		return stopped;
	}

	/**
	 * 停止广播接受者，接收者停止之前会注销其广播过滤条件{@link #receiver}
	 * 
	 * @return 如果此前广播监听开启中，现在已完结监听返回true
	 */
	@Override
	public final boolean stop() {
		boolean ret = false;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The flag limits it to one call per registration.
		if (!stopped) {
			ret = true;
			stopped = true;
			context.unregisterReceiver(receiver);
		}
		return ret;
	}

	/**
	 * 构建一个EXTRA对象不为空，通过{@link IntentExtra#putTo(Intent)}产生一个意图，并通过屏幕上下文广播
	 * 
	 * @param extra
	 *            构造一个EXTRA泛型对象
	 */
	public final void sendExtra(final EXTRA extra) {
		final Intent intent = new Intent();
		// action is null until startListening has set it.
		intent.setAction(action);
		// The broadcast is sent only if serialization succeeded. A null extra throws
		// NullPointerException here.
		if (extra.putTo(intent))
			context.sendBroadcast(intent);
	}

	/**
	 * 此方法在本广播中为一个空方法
	 */
	@Override
	public final void setContext(Context context) {
	}

}
