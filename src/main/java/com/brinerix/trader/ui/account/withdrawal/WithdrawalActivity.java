/*
 * Runs the withdrawal screen: a pager of withdrawal pages kept in step with a tab bar, plus a
 * history button that opens the history for the selected tab. onCreate gives the withdrawal_btc
 * and withdrawal_ltc pages symbols 0 and 1 and, off the default site, removes the first page and
 * tab. It then links pager and tab bar through two listeners that set each other's index. The
 * history listener maps the selected index to CNYHisActivity or to BtcLtcHisActivity with a
 * symbol. The symbol histories require a verified email, or else a dialog offers to open
 * SecurityCenterActivity. onPause dismisses the last dialog shown.
 */
package com.brinerix.trader.ui.account.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OFragmentFrame;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.MultiStateViewFrame;
import com.brinerix.trader.widget.TabLLayout;

public class WithdrawalActivity extends LoginRequiredActivity {

    /**
     * On the default site index 0 is the CNY page; elsewhere onCreate removes that page, so every
     * later index is one lower.
     */
    protected MultiStateViewFrame pager;

    protected TabLLayout tabBar;

    /**
     * Last email dialog shown; each unverified history click replaces it, and onPause dismisses
     * only this one.
     */
    private DialogBuilder dialog;

    /**
     * Maps the selected tab to a history screen. Example: on the default site index 1 opens
     * BtcLtcHisActivity with symbol 0, while on another site index 0 does the same, since the
     * first tab was removed.
     */
    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The CNY tab only exists on the default site, shifting the coin tabs by one
            if (SiteSettings.isDefaultSite(WithdrawalActivity.this)) {
                switch (tabBar.getSelectedIndex()) {
                    case 0:
                        Intent intent = new Intent(WithdrawalActivity.this, CNYHisActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // The history for symbol 0 needs a verified email from the stored user
                        // info; without it a dialog is shown instead.
                        if (UserInfoManager.getUserInfo(WithdrawalActivity.this).isVerifyEmail) {
                            BtcLtcHisActivity.start(WithdrawalActivity.this, 0);
                        } else {
                            dialog = new DialogBuilder(WithdrawalActivity.this);
                            dialog.setTitle(R.string.SetBindEmailDialog_msg);
                            dialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
                            dialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
                            dialog.setListener(new DialogBuilder.DialogListener() {
                                @Override
                                public boolean onPositive(DialogBuilder dialogBuilder) {
                                    // The positive button opens SecurityCenterActivity; both
                                    // callbacks return false.
                                    Intent intent = new Intent(WithdrawalActivity.this, SecurityCenterActivity.class);
                                    startActivity(intent);
                                    return false;
                                }

                                @Override
                                public boolean onNegative() {
                                    return false;
                                }
                            });
                            dialog.show();
                        }
                        break;
                    // Index 2 exists only on the default site and opens the history for symbol 1
                    // under the same email check.
                    case 2:
                        if (UserInfoManager.getUserInfo(WithdrawalActivity.this).isVerifyEmail) {
                            BtcLtcHisActivity.start(WithdrawalActivity.this, 1);
                        } else {
                            dialog = new DialogBuilder(WithdrawalActivity.this);
                            dialog.setTitle(R.string.SetBindEmailDialog_msg);
                            dialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
                            dialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
                            dialog.setListener(new DialogBuilder.DialogListener() {
                                @Override
                                public boolean onPositive(DialogBuilder dialogBuilder) {
                                    Intent intent = new Intent(WithdrawalActivity.this, SecurityCenterActivity.class);
                                    startActivity(intent);
                                    return false;
                                }

                                @Override
                                public boolean onNegative() {
                                    return false;
                                }
                            });
                            dialog.show();

                        }
                        break;
                    // Any other index does nothing.
                    default:
                        break;
                }
            } else {
                // Off the default site only the two symbol tabs remain, so indices 0 and 1 map
                // directly to symbols 0 and 1.
                switch (tabBar.getSelectedIndex()) {
                    case 0:
                        if (UserInfoManager.getUserInfo(WithdrawalActivity.this).isVerifyEmail) {
                            BtcLtcHisActivity.start(WithdrawalActivity.this, 0);
                        } else {
                            dialog = new DialogBuilder(WithdrawalActivity.this);
                            dialog.setTitle(R.string.SetBindEmailDialog_msg);
                            dialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
                            dialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
                            dialog.setListener(new DialogBuilder.DialogListener() {
                                @Override
                                public boolean onPositive(DialogBuilder dialogBuilder) {
                                    Intent intent = new Intent(WithdrawalActivity.this, SecurityCenterActivity.class);
                                    startActivity(intent);
                                    return false;
                                }

                                @Override
                                public boolean onNegative() {
                                    return false;
                                }
                            });
                            dialog.show();
                        }
                        break;
                    case 1:
                        // Same email check as index 0, but with symbol 1.
                        if (UserInfoManager.getUserInfo(WithdrawalActivity.this).isVerifyEmail) {
                            BtcLtcHisActivity.start(WithdrawalActivity.this, 1);
                        } else {
                            dialog = new DialogBuilder(WithdrawalActivity.this);
                            dialog.setTitle(R.string.SetBindEmailDialog_msg);
                            dialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
                            dialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
                            dialog.setListener(new DialogBuilder.DialogListener() {
                                @Override
                                public boolean onPositive(DialogBuilder dialogBuilder) {
                                    Intent intent = new Intent(WithdrawalActivity.this, SecurityCenterActivity.class);
                                    startActivity(intent);
                                    return false;
                                }

                                @Override
                                public boolean onNegative() {
                                    return false;
                                }
                            });
                            dialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        pager = (MultiStateViewFrame) findViewById(R.id.vPager);
        tabBar = (TabLLayout) findViewById(R.id.tab_bar);
        // Page changes made by gesture reach the tab bar through pagerSelectListener.
        pager.setGestureDetectorEnabled(true);
        // The two pages set up next receive symbols 0 and 1, the same values the history listener
        // passes to BtcLtcHisActivity.
        findViewById(R.id.tv_withdrawal_history).setOnClickListener(historyClickListener);
        ((WithdrawalContent) findViewById(R.id.withdrawal_btc)).setSymbol(0);
        ((WithdrawalContent) findViewById(R.id.withdrawal_ltc)).setSymbol(1);
        // Drop the CNY page and tab outside the default site
        if (!SiteSettings.isDefaultSite(this)) {
            // The page is removed, then refreshViews runs, and the matching tab is removed too, so
            // page and tab indices stay aligned.
            pager.removeViewAt(0);
            pager.refreshViews();
            tabBar.removeViewAt(0);
        }
        // Both selections are set before the listeners are attached, so this initial index is not
        // relayed between the two widgets.
        tabBar.setSelectedIndex(0);
        pager.setSelectedIndex(0);
        tabBar.setmOnSelectedIndexChangedListener(tabSelectListener);
        pager.setOnSelectedIndexChangedListener(pagerSelectListener);
    }


    /**
     * Pager-to-tab half of the sync; tabSelectListener is the tab-to-pager half.
     */
    private OFragmentFrame.OnIndexChangedListener pagerSelectListener = new OFragmentFrame.OnIndexChangedListener() {
        @Override
        public void onIndexChanged(int i) {
            tabBar.setSelectedIndex(i);
        }
    };

    private TabLLayout.OnTabSelectedListener tabSelectListener = new TabLLayout.OnTabSelectedListener() {
        @Override
        public void onIndexChanged(int index) {
            pager.setSelectedIndex(index);
        }
    };

    private OTab.SelectedIndexListener pagerTabListener = new OTab.SelectedIndexListener() {
        @Override
        public void onIndexChanged(int i) {
            pager.setSelectedIndex(i);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the last dialog if one was ever created; the field keeps its reference
        // afterwards.
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
