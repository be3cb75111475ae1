/*
 * Quotes settings screen with a swipeable content frame, a tab control and a tab layout, each with
 * a listener that receives this activity. dispatchTouchEvent hides the soft keyboard when a finger
 * lifts while focus is in a non-EditText child. contentFrame must be bound in onCreate before any
 * touch reaches it, because both the focus check and hideKeyboard read it.
 */
package com.brinerix.trader;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.o.android.ui.FrameChangeListener;
import com.brinerix.trader.ui.BaseActivity;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;
import com.brinerix.trader.widget.TabLLayout;

/**
 * 行情设置界面
 */
public class QuotesSettingsActivity extends BaseActivity {

	MultiStateViewFrame contentFrame;
	TabLLayout tabLayout;
	LinearLayout topLayout;
	RelativeLayout bottomLayout;
	private TabControl tabControl;
	/**
	 * Built at construction, before onCreate, and registered on contentFrame there.
	 */
	private FrameChangeListener frameListener = new QuotesFrameChangeListener(
			this);

	/**
	 * Uses contentFrame's window token, so it depends on onCreate having bound contentFrame.
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.contentFrame.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked, so each tap is checked once, after the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			View focusedView = contentFrame.getFocusedChild();
			// getFocusedChild returns the direct child that holds or contains focus, and only that
			// child's type is tested. tabLayout is checked only when contentFrame has no focused
			// child or that child is an EditText.
			if (focusedView != null && !(focusedView instanceof EditText)) {
				hideKeyboard();
			} else {
				View focusedViewTab = tabLayout.getFocusedChild();
				if (focusedViewTab != null && !(focusedViewTab instanceof EditText)) {
					hideKeyboard();
				}
			}
		}
		// Every event still goes to super, so hiding the keyboard never consumes a touch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quotes_settings);
		topLayout = (LinearLayout) findView(R.id.topLayout);
		bottomLayout = (RelativeLayout) findView(R.id.bottomLayout);
		contentFrame = (MultiStateViewFrame) findView(R.id.settings_content_frame);
		contentFrame.setGestureDetectorEnabled(true);
		contentFrame.setOnSelectedIndexChangedListener(frameListener);
		tabControl = (TabControl) findView(R.id.tabControl);
		tabControl.setOnSelectedIndexChangedListener(new QuotesTabChangeListener(this));
		tabLayout = (TabLLayout) this.findView(R.id.tabLayout);
		tabLayout.setmOnSelectedIndexChangedListener(new QuotesTabLayoutChangeListener(this));
		contentFrame.setSelectedIndex(0);
	}

}
