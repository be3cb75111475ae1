/*
 * Hosts the quote settings screen, which has three pages: price alerts, refresh settings and
 * display settings. The tab bar and the swipeable frame each set the other's index, so the two
 * stay in step. The separate tab control switches which of the three layouts is visible and logs
 * an analytics event for each page. Touch dispatch hides the soft keyboard when a touch ends and
 * the focused child is not a text field.
 */
package com.brinerix.trader.ui.homepage.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.o.android.ui.OFragmentFrame;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabControl;
import com.brinerix.trader.widget.TabLLayout;
import com.umeng.analytics.MobclickAgent;

public class QuotesSettingsActivity extends BaseActivity
{
    private TabLLayout tabBar;
    private MultiStateViewFrame tabViewFrame;
    private TabControl tabControl;
    private MultiStateView alertView;
    private RelativeLayout refreshLayout, displaySettingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quotes_settings_new);

        alertView = (MultiStateView) findViewById(R.id.ll_alert);
        refreshLayout = (RelativeLayout) findViewById(R.id.ll_refresh);
        displaySettingLayout = (RelativeLayout) findViewById(R.id.ll_show_setting);
        tabViewFrame = (MultiStateViewFrame) findViewById(R.id.tab_view_frame);
        // Gesture detection lets the user swipe between frame pages, and the frame's index
        // listener then moves the tab bar.
        tabViewFrame.setGestureDetectorEnabled(true);
        tabViewFrame.setOnSelectedIndexChangedListener(frameIndexListener);
        tabControl = (TabControl) findViewById(R.id.tab);
        tabControl.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                // The alert page's shown tab is refreshed each time it is selected. Each page also
                // logs its own analytics event.
                if (index == 0) {
                    alertView.setVisibility(View.VISIBLE);
                    ((MultiStateView) tabViewFrame.getCurrentView()).refresh();
                    refreshLayout.setVisibility(View.GONE);
                    displaySettingLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(QuotesSettingsActivity.this, "F_Market_Setting_PriceAlert");
                } else if (index == 1) {
                    alertView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    displaySettingLayout.setVisibility(View.GONE);
                    MobclickAgent.onEvent(QuotesSettingsActivity.this, "F_Market_Setting_Market");
                } else {
                    alertView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    displaySettingLayout.setVisibility(View.VISIBLE);
                    MobclickAgent.onEvent(QuotesSettingsActivity.this, "F_Market_Setting_Display");
                }
            }
        });

        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        tabBar.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Selecting a tab moves the frame, and the frame's listener then sets the tab bar
                // to the same index.
                tabViewFrame.setSelectedIndex(index);
            }
        });
        // Starts on the first page.
        tabViewFrame.setSelectedIndex(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // Only a finished touch is checked. getFocusedChild returns the direct child that holds
        // focus, so the EditText test matches only a text field that is itself a direct child.
        // Otherwise the tab bar's focused child is checked next.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = tabViewFrame.getFocusedChild();
            if (view != null && !(view instanceof EditText)) {
                hideKeyboard();
            } else {
                view = tabBar.getFocusedChild();
                if (view != null && !(view instanceof EditText)) {
                    hideKeyboard();
                }
            }
        }
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }

        return result;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the frame's window token, which belongs to this activity's window.
        imm.hideSoftInputFromWindow(tabViewFrame.getWindowToken(), 0);
    }

    private OFragmentFrame.OnIndexChangedListener frameIndexListener = new OFragmentFrame.OnIndexChangedListener() {
        @Override
        public void onIndexChanged(int index) {
            tabBar.setSelectedIndex(index);
        }
    };
}
