package com.brinerix.trader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards every touch to the gesture detector. Its result decides whether later events of the
 * gesture arrive.
 */
class FuturesDepthView$1 implements View.OnTouchListener {

	final FuturesDepthView owner;

	FuturesDepthView$1(FuturesDepthView view) {
		super();
		owner = view;
	}

	public boolean onTouch(View view, MotionEvent event) {
		return owner.gestureDetector.onTouchEvent(event);
	}
}
