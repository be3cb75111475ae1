/*
 * First-run guide that shows three full-screen images in a ViewPager with a row of indicator dots.
 * Each page change marks the dot for the current page. On the last page the dots are hidden and
 * the OK button appears. OK stores 1012 under guide_launched_version and opens MainActivity.
 * isGuideShown compares that stored number with 1012 so callers can skip the guide.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	ViewPager viewPager;
	TextView okButton;

	LinearLayout indicatorLayout;

	View[] indicators;

	private final int[] guideImages = new int[] { 
		R.drawable.guide_1,
		R.drawable.guide_2, 
		R.drawable.guide_3 };

	/**
	 * The threshold here and the value written by the OK handler must move together. Raising both
	 * makes the guide appear again for users who stored a lower number.
	 */
	public static boolean isGuideShown(Context context) {
		return 1012 <= AppUtils.getIntPref(context, "guide_config",
				"guide_launched_version");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		setupWindow();

		indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicator);

		okButton = (TextView) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context ctx = GuideActivity.this;
				AppUtils.putIntPref(ctx, "guide_config",
						"guide_launched_version", 1012);
				startActivity(new Intent(ctx, MainActivity.class));
				finish();
			}
		});

		// Each page is a plain ImageView built once here. The adapter only attaches and detaches
		// these same instances.
		int[] resIds = guideImages;
		List<View> pages = new ArrayList<View>();
		for (int resId : resIds) {
			ImageView view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageResource(resId);
			pages.add(view);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With a limit of 3 and only three pages, the pager keeps every page attached.
		// updateIndicators relies on this when it compares the current page with getChildCount.
		viewPager.setOffscreenPageLimit(3);
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicators();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The indicators array is filled here, before any page change can call updateIndicators,
		// which indexes it by page.
		addIndicators(guideImages.length);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onPageSelected is not called for the initial page, so the first dot and button state are
		// set once the window is attached.
		updateIndicators();
	}

	/** The guide pages fill the whole screen: the status bar is hidden. */
	private void setupWindow() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Adds one dot per page to indicatorLayout and keeps them in indicators, so the array length
	 * equals the page count that updateIndicators indexes.
	 */
	private void addIndicators(int bitmapCount) {
		indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicator);

		indicators = new View[bitmapCount];

		int paddingLR = DensityUtil.dpToPx(this, 8.0F);
		for (int i = 0; i < bitmapCount; i++) {
			ImageView indicator = new ImageView(this);
			indicator.setPadding(paddingLR, 0, paddingLR, 0);
			indicator.setImageResource(R.drawable.flipper_indicator);
			indicatorLayout.addView(indicator);
			indicators[i] = indicator;
		}
	}

	final void updateIndicators() {
		int currentItem = viewPager.getCurrentItem();
		for (View indicator : indicators) {
			indicator.setSelected(false);
		}

		indicators[currentItem].setSelected(true);

		// The last-page test uses the pager's child count. With all three pages attached that
		// count is 3, so page index 2 shows the OK button.
		if (currentItem == viewPager.getChildCount() - 1) {
			// show start button
			indicatorLayout.setVisibility(View.INVISIBLE);
			okButton.setVisibility(View.VISIBLE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.INVISIBLE);
		}
	}

	static final class GuidePagerAdapter extends PagerAdapter {
		List<View> pages;

		public GuidePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pages.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = pages.get(position);
			container.removeView(view);
		}
	}
}
