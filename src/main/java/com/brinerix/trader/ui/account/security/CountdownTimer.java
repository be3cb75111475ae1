/*
 * Process-wide singleton countdown: tick decrements remaining while it is positive and re-posts
 * itself on the handler every 1000 ms, and cancel clears all pending callbacks and the handler,
 * which also stops re-posting.
 */
package com.brinerix.trader.ui.account.security;

import android.os.Handler;

public final class CountdownTimer {
	
	private static final CountdownTimer INSTANCE = new CountdownTimer();
	
	Handler handler;
	int remaining;
	
	private CountdownTimer(){
		
	}
	
	public static CountdownTimer getInstance(){
		return INSTANCE;
	}
	
	public void cancel(){
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	Runnable tick = new Runnable(){

		@Override
		public void run() {
			if(remaining > 0){
				remaining--;
				if(handler != null){
					handler.postDelayed(tick, 1000);
				}
			}
		}
		
	};

}
