/*
 * An activity that hosts three MarginContent pages in a swipeable frame and keeps that frame in
 * step with a tab bar. onCreate gives each page a symbol code, labels the first tab according to
 * the site setting, and opens at the index given by the "type" extra. The two index listeners
 * mirror each other's selection. Each page reports a count into selectedBorrowNote, and the
 * history button passes that count together with tabType to MarginNotesActivity.
 */
package com.brinerix.trader.ui.account.margin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.ui.MBadgeView;
import com.o.android.ui.OFragmentFrame;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabItem;
import com.brinerix.trader.widget.TabLLayout;

/**
 * 杠杆交易主Activity,用于管理三个币种内容
 * 相应item为MarginContent
 * 包含了币种切换等操作。
 */
public class MarginActivity extends LoginRequiredActivity {

  protected MultiStateViewFrame viewPager;
  /**
   * The last count reported by any of the three pages; it stays 0 until a page reports.
   */
  private int selectedBorrowNote;
  protected TabLLayout tabBar;
  /**
   * Starts from the "type" extra; after that it changes only when the tab bar reports a selection.
   */
  private int tabType;
  protected TextView historyView; //借币还币记录
  private TabItem firstTab;
  private MBadgeView historyBadge;

  /**
   * Always opens on the first page, index 0.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, MarginActivity.class);
    intent.putExtra("type", 0);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_margin);
    tabType = getIntent().getIntExtra("type", 0);
    viewPager = (MultiStateViewFrame) findViewById(R.id.vPager);
    tabBar = (TabLLayout) findViewById(R.id.tab_bar);
    firstTab = (TabItem) findViewById(R.id.tab_first);
    historyView = (TextView) findViewById(R.id.iv_margin_history);
    viewPager.setGestureDetectorEnabled(true);
    // The pages are bound to symbol codes 3, 1 and 2 in layout order.
    MarginContent mbtcMargin = (MarginContent) findViewById(R.id.cny_margin);
    mbtcMargin.setSymbol(3);
    MarginContent btcMargin = (MarginContent) findViewById(R.id.btc_margin);
    btcMargin.setSymbol(1);
    MarginContent ltcMargin = (MarginContent) findViewById(R.id.ltc_margin);
    ltcMargin.setSymbol(2);
    if (SiteSettings.isDefaultSite(this)) {
      firstTab.setText(getResources().getString(R.string.cny_tab_name));
    } else {
      firstTab.setText(getResources().getString(R.string.usd));
    }
    // Both views are set to the starting index before their listeners are attached, so the
    // listeners here don't receive this initial selection.
    int type = getIntent().getIntExtra("type", 0);
    tabBar.setSelectedIndex(type);
    viewPager.setSelectedIndex(type);
    //listener
    tabBar.setmOnSelectedIndexChangedListener(tabListener);
    // A swipe updates the tab bar, and a tab tap updates the pager and tabType.
    viewPager.setOnSelectedIndexChangedListener(pagerListener);
    historyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MarginNotesActivity.launch(MarginActivity.this, selectedBorrowNote, tabType);
      }
    });
    // The badge is drawn over the history view, offset by the margins set on the next line.
    historyBadge = new MBadgeView(this);
    historyBadge.setBadgeMargin(0, 8, 10, 0);
    historyBadge.setTargetView(findViewById(R.id.iv_margin_history));
    // All three pages share the same handling, so whichever page reports last sets the count. Each
    // report also resets the badge to zero.
    mbtcMargin.setOnBorrowNotes(new MarginContent.BorrowNotesListener() {
      @Override
      public void onRepayAmountChanged(int count) {
        selectedBorrowNote = count;
        historyBadge.setBadgeCount(0);
      }
    });
    btcMargin.setOnBorrowNotes(new MarginContent.BorrowNotesListener() {
      @Override
      public void onRepayAmountChanged(int count) {
        selectedBorrowNote = count;
        historyBadge.setBadgeCount(0);
      }
    });
    ltcMargin.setOnBorrowNotes(new MarginContent.BorrowNotesListener() {
      @Override
      public void onRepayAmountChanged(int count) {
        selectedBorrowNote = count;
        historyBadge.setBadgeCount(0);
      }
    });
  }

  private OFragmentFrame.OnIndexChangedListener pagerListener = new OFragmentFrame.OnIndexChangedListener() {
    @Override
    public void onIndexChanged(int index) {
      tabBar.setSelectedIndex(index);
    }
  };

  private TabLLayout.OnTabSelectedListener tabListener = new TabLLayout.OnTabSelectedListener() {
    @Override
    public void onIndexChanged(int index) {
      // Recording the index here is what tells MarginNotesActivity which page was last chosen from
      // the tab bar.
      tabType = index;
      viewPager.setSelectedIndex(index);
    }
  };

  private OTab.SelectedIndexListener tabChangeListener = new OTab.SelectedIndexListener() {
    @Override
    public void onIndexChanged(int newIndex) {
      viewPager.setSelectedIndex(newIndex);
    }
  };
}
