/*
 * Builds the account tab: onCreate inflates the layout, caches its views and wires click listeners
 * that mostly log an analytics event and open a screen. onResume reapplies the logged-in or
 * logged-out layout through refreshLoginState and, when logged in, sends asset, all-assets,
 * sign-in and nickname requests whose callbacks fill the views. The site setting picks the
 * currency symbol and decides which of the bank card, transfer and futures-asset rows show.
 * Recharge, bank card and withdrawal check the stored user info, sometimes refreshing it with a
 * request first, before opening their screen or an approve, bind-phone or pending dialog. Those
 * dialogs are kept in fields so onPause can dismiss them.
 */
package com.brinerix.trader.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OFragment;
import com.o.android.codec.ChannelChecker;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.MyAssetsActivity;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAllAssetsRequest;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.SignInActiveRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.ui.AdminPasswordDialog;
import com.brinerix.trader.ui.account.address.AddressManageActivity;
import com.brinerix.trader.ui.account.approve.ApproveActivity;
import com.brinerix.trader.ui.account.delivery.FuturesDeliveryHistoryActivityV2;
import com.brinerix.trader.ui.account.individuation.IndividuationSettingActivity;
import com.brinerix.trader.ui.account.margin.MarginActivity;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.account.security.SecurityCenterActivity;
import com.brinerix.trader.ui.account.statement.AccountStatementActivity;
import com.brinerix.trader.ui.account.transfer.TransferActivity;
import com.brinerix.trader.ui.account.withdrawal.WithdrawalActivity;
import com.brinerix.trader.ui.bankcard.CardManageActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.ui.futures.menu.FuturesAccountActivity;
import com.brinerix.trader.ui.futures.menu.FuturesActionBaseActivity;
import com.brinerix.trader.ui.futures.menu.FuturesTransactionsActivity;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;
import com.caltezo.ok.update.UpdateChecker;
import com.umeng.analytics.MobclickAgent;

/**
 * View driven by OFragment lifecycle callbacks; onCreate must run before onResume and onPause,
 * since both use the views it looks up.
 */
public class AccountCenterView extends OFragment {

	private LinearLayout tradingLayout;
	private LinearLayout rechargeAndWithdraw;
	private LinearLayout futuresLayout;
	private TextView securityCenter;
	private TextView checkForUpdates;
	private TextView recharge;
	private TextView withdrawal;
	private View marginLine;
	private TextView margin;
	private TextView bankcard;
	private TextView addressManager;
	private TextView logoutButton;
	private TextView transfer;
	private View securityCenterLine;
	private View logoutLine;
	private LinearLayout loginLayout;

	/**
	 * Summary row holding the total and net figures; onResume shows it only after GetAssetsRequest
	 * succeeds and hides it when that request fails.
	 */
	RelativeLayout briefAssets;
	TextView totalAssetsCny;
	private TextView totalAssetsCnyLabel;
	TextView netAssetsCny;
	private TextView netAssetsCnyLabel;

	/**
	 * Futures asset row; its visibility is set both by the site branch in onResume and by the
	 * all-assets request callbacks.
	 */
	RelativeLayout futuresAssets;
	TextView futuresTotalAssetsCny;

	/**
	 * Site value for which the currency labels were last written, starting at 0; onResume rewrites
	 * the labels only when SiteSettings.getSite returns a different value.
	 */
	private int currencyType = 0;

	/**
	 * Header that receives the sign-in icon state and is refreshed once the nickname is known.
	 */
	AccountInfoView accountInfo;
	/**
	 * Receives total and net figures from GetAllAssetsRequest, or zeros when that request fails.
	 */
	AccountAssetsView accountInfoAssets;

	public AccountCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountCenterView(Context context) {
		super(context);
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// The layout is set first because every findView lookup below reads from it.
		setContentView(R.layout.tab_view_account_center);

		briefAssets = (RelativeLayout) findView(R.id.brief_assets);
		totalAssetsCny = (TextView) findView(R.id.total_assets_cny);
		netAssetsCny = (TextView) findView(R.id.net_assets_cny);
		totalAssetsCnyLabel = (TextView) findView(R.id.total_assets_cny_label);
		netAssetsCnyLabel = (TextView) findView(R.id.net_assets_cny_label);
		futuresAssets = (RelativeLayout) findView(R.id.futures_assets);
		futuresTotalAssetsCny = (TextView) findView(R.id.futures_total_assets_cny);
		accountInfo = (AccountInfoView) findView(R.id.account_info);
		accountInfoAssets = (AccountAssetsView)findView(R.id.account_info_assets);
		rechargeAndWithdraw = (LinearLayout) findView(R.id.recharge_and_withdraw);
		tradingLayout = (LinearLayout) findView(R.id.ll_trading);
		futuresLayout = (LinearLayout) findView(R.id.ll_futures);
		loginLayout = (LinearLayout) findView(R.id.ll_login);
		securityCenter = (TextView) findView(R.id.security_center);
		securityCenterLine = findView(R.id.line_security_center);
		logoutLine = findView(R.id.line_logout);

		// Member listeners are used for entries that share no local state; the anonymous ones
		// below do the same job inline.
		findView(R.id.layout_trading_account).setOnClickListener(tradingAccountClickListener);
		findView(R.id.account_statement).setOnClickListener(statementClickListener);
		findView(R.id.layout_futures_account).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each entry logs its event before navigating, so the event is counted even if the
				// screen fails to open.
				AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Future_Account", "USD_Mine_Future_Account");

				Intent intent = new Intent(getContext(), FuturesAccountActivity.class);
				FuturesActionBaseActivity.FuturesIntentExtra extra = new FuturesActionBaseActivity.FuturesIntentExtra();
				// The symbol is set to -1 and written into the intent through
				// FuturesIntentExtra.putTo, the same way as the transactions entry below.
				extra.symbol = -1;
				extra.putTo(intent);
				startActivity(intent);
			}
		});
		findView(R.id.futures_transactions).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Future_Withdraw", "USD_Mine_Future_Withdraw");

				Intent intent = new Intent(getContext(), FuturesTransactionsActivity.class);
				FuturesActionBaseActivity.FuturesIntentExtra extra = new FuturesActionBaseActivity.FuturesIntentExtra();
				extra.symbol = -1;
				extra.putTo(intent);
				startActivity(intent);
			}
		});
		findView(R.id.delivery_history).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Deliveries", "USD_Mine_Deliveries");

				BaseActivity.start(getContext(), FuturesDeliveryHistoryActivityV2.class);
			}
		});
        findView(R.id.exchange_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Exchange_Rate", "USD_Mine_Exchange_Rate");

                BaseActivity.start(getContext(), ExchangeRateActivity.class);
            }
        });
		recharge = (TextView)findView(R.id.recharge);
		recharge.setOnClickListener(rechargeClickListener);
		withdrawal = (TextView)findView(R.id.withdrawal);
		withdrawal.setOnClickListener(withdrawalClickListener);
		marginLine = findView(R.id.margin_line);
		margin = (TextView)findView(R.id.margin);
		margin.setOnClickListener(marginClickListener);

		bankcard = (TextView)findView(R.id.bankcard);
		// The cached isBindIdentity flag decides first. When it is false, a user-info refresh is
		// sent and onComplete re-reads UserInfoManager instead of the result object, so a user who
		// verified meanwhile goes to card management rather than the approve dialog.
		bankcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Bank_Card", "USD_Mine_Bank_Card");

				if (!UserInfoManager.getUserInfo(getContext()).isBindIdentity) {
					GetAssetsRequest request = GetAssetsRequest.getUpdateUserInfoRequest();
					request.addListener(new AbstractNetTask() {
						@Override
						public void onComplete(NetTask task, Object result) {
							if (!UserInfoManager.getUserInfo(getContext()).isBindIdentity) {
								showApproveDialog();
							} else {
								CardManageActivity.start(getContext());
							}
						}

						@Override
						public void onException(QueueItem task, Exception error) {
							// Failures are only reported through ExceptionHandler; no dialog or
							// navigation follows.
							ExceptionHandler.handle(error, AccountCenterView.this);
						}
					});
					sendRequest(request);
				} else {
					CardManageActivity.start(getContext());
				}
			}
		});

		addressManager = (TextView)findView(R.id.address_manager);
		addressManager.setOnClickListener(addressClickListener);
		securityCenter.setOnClickListener(securityClickListener);

        findView(R.id.individuation_setting).setOnClickListener(individuationClickListener);

		checkForUpdates = (TextView) findView(R.id.check_for_updates);
		checkForUpdates.setOnClickListener(updateClickListener);

        // The update entry and its divider are made visible here only for non-Google channels;
        // other channels keep the visibility the layout gives them.
        if (ChannelChecker.isNonGoogleChannel(getContext())) {
            findView(R.id.check_for_updates).setVisibility(VISIBLE);
            findView(R.id.line_update).setVisibility(VISIBLE);
        }

		findView(R.id.feedback_online).setOnClickListener(feedbackClickListener);

		findView(R.id.about_us).setOnClickListener(aboutClickListener);

		logoutButton = (TextView) findView(R.id.logout_button);
		logoutButton.setOnClickListener(logoutClickListener);

		// The toast field is inherited rather than declared here; the update-check callbacks show
		// their messages through it.
		toast = (OToast)findView(R.id.toast);

		// 检测是否有新版本
		if (UpdateChecker.getHasNewVersion()) {
			// Resource ids are given as left, top, right and bottom, so the new-version badge sits
			// at the end of the entry and the zeros leave the other sides empty.
			checkForUpdates.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.verion_hasnew, 0);
		}

		// The login entry is only visible in the logged-out layout, so this listener only fires
		// then.
		loginLayout.setOnClickListener(loginClickListener);

		transfer = (TextView) findView(R.id.transfer);
		transfer.setOnClickListener(transferClickListener);

		// This entry opens its screen without logging an analytics event, unlike most entries
		// above.
		findView(R.id.request_set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				BaseActivity.start(getContext(), SetRequestActivity.class);
			}
		});
	}

	@Override
	public final void onResume() {
		super.onResume();
		// This call runs first so the logged-in layout, which shows the recharge/withdraw row, is
		// in place before the sub-user check below hides that row again; reversing the order would
		// show the row to sub-users.
		refreshLoginState();

		// Nothing is requested while logged out; the page then shows only the login entry set by
		// refreshLoginState.
		if (LoginManager.isLoggedIn(getContext())) {

			UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
			if (userInfo.isSubUser) {
				rechargeAndWithdraw.setVisibility(GONE);
			}
			else {
				rechargeAndWithdraw.setVisibility(VISIBLE);
			}

			// The four requests below are sent one after another without waiting on each other, so
			// their callbacks can arrive in any order.
			GetAssetsRequest assetsRequest = new GetAssetsRequest();
			assetsRequest.addListener(new AbstractNetTask() {
				@Override
				public void onComplete(NetTask task, Object result) {
					GetAssetsRequest.GetAssetsRes response = (GetAssetsRequest.GetAssetsRes)result;
					// The user info carried by this response is stored, so later recharge, bank
					// card and withdrawal checks read the new flags.
					UserInfoManager.setUserInfo(OKApplication.getInstance(), response.info);
					final GetAssetsRequest.Assets assets = ((GetAssetsRequest) task).getResponseConverted();
					// Total adds the lending total to the trading total, while net uses the
					// trading net only; e.g. trading 1200.5, lending 300 and trading net 900 give
					// a total of 1500.5 and a net of 900.
					double total = assets.mTradingTotal + assets.mLendingTotal;
					double net = assets.mTradingNet;
					totalAssetsCny.setText(NumberFormats.formatCurrency(total));
					netAssetsCny.setText(NumberFormats.formatCurrency(net));
					briefAssets.setVisibility(VISIBLE);
				}

				@Override
				public void onException(QueueItem task, Exception error) {
					ExceptionHandler.handle(error, AccountCenterView.this);
					briefAssets.setVisibility(GONE);
					// After an API maintenance error, the login layout is also reapplied once the
					// handler has run.
					if (error instanceof HttpRequester.ApiMaintenanceException) {
						refreshLoginState();
					}
				}
			});
			sendRequest(assetsRequest);

			GetAllAssetsRequest allAssets = new GetAllAssetsRequest();
			allAssets.addListener(new AbstractNetTask() {
				@Override
				public void onComplete(NetTask task, Object result) {
					GetAllAssetsRequest.GetAllAssetsResp response = (GetAllAssetsRequest.GetAllAssetsResp)result;
					// The futures figure is filled only on the alt site, while accountInfoAssets
					// gets both figures on every site.
					if (SiteSettings.isAltSite(getContext())) {
						double futuresAsset = response.futureaccount;
						futuresTotalAssetsCny.setText(NumberFormats.formatCurrency(futuresAsset));
						futuresAssets.setVisibility(VISIBLE);
					}

					accountInfoAssets.updateAssets(response.allAsset, response.netAsset);
				}

				@Override
				public void onException(QueueItem task, Exception error) {
					// Zeros replace the figures on failure rather than leaving the previous values
					// on screen.
					accountInfoAssets.updateAssets(0, 0);
					futuresAssets.setVisibility(GONE);
					ExceptionHandler.handle(error, AccountCenterView.this);
				}
			});
			sendRequest(allAssets);
			Context ctx = getContext();
			// For example, a cached 0 and a site value of 1 rewrite both labels once; later
			// resumes on the same site leave them alone.
			if (currencyType != SiteSettings.getSite(ctx)) {
				currencyType = SiteSettings.getSite(ctx);
				if (SiteSettings.isDefaultSite(ctx)) {
					totalAssetsCnyLabel.setText("¥");
					netAssetsCnyLabel.setText("¥");
				}
				else {
					totalAssetsCnyLabel.setText("$");
					netAssetsCnyLabel.setText("$");
				}
			}
			// The default site shows the bank card row, hides transfer and futures assets, and
			// alone asks for the sign-in state; other sites reverse the rows and skip that
			// request.
			if (SiteSettings.isDefaultSite(getContext())) {
				bankcard.setVisibility(VISIBLE);
				transfer.setVisibility(GONE);
				futuresAssets.setVisibility(GONE);
				SignInActiveRequest signInActiveRequest = new SignInActiveRequest();
				signInActiveRequest.addListener(new AbstractNetTask() {
					@Override
					public void onComplete(NetTask task, Object result) {
						SignInActiveRequest.SignInActiveRes response = (SignInActiveRequest.SignInActiveRes)result;
						// A false result flag is handled like a failure and clears both sign-in
						// marks.
						if (response.result) {
							accountInfo.updateSignIcon(response.isActive, response.isSignInToday);
						} else {
							accountInfo.updateSignIcon(false, false);
						}

					}

					@Override
					public void onException(QueueItem task, Exception error) {
						ExceptionHandler.handle(error, AccountCenterView.this);
						accountInfo.updateSignIcon(false, false);
					}
				});
				sendRequest(signInActiveRequest);
			} else {
				bankcard.setVisibility(GONE);
				transfer.setVisibility(VISIBLE);
				futuresAssets.setVisibility(VISIBLE);
			}
			// Load the nickname only when none is stored yet
			if (LoginManager.isLoggedIn(getContext()) && StringUtil.isEmpty(GlobalSettings.getNickName(getContext()))) {
				UserInfoRequest userInfoReq = new UserInfoRequest();
				userInfoReq.addListener(new AbstractNetTask() {
					@Override
					public void onComplete(NetTask rawReq, Object result) {
						UserInfoRequest req = (UserInfoRequest) rawReq;
						UserInfoRequest.UserInfo info = req.getResponseConverted();
						// The nickname is saved under the "nickName" key before refresh, so the
						// header reads the new name.
						GlobalSettings.setAccountPref(getContext(), "nickName", info.mNickname);
						accountInfo.refresh();
					}

					@Override
					public void onException(QueueItem task, Exception error) {
						ExceptionHandler.handle(error, AccountCenterView.this);
					}
				});
				sendRequest(userInfoReq);
			} else {
				// With a stored nickname, the header only needs a redraw.
				accountInfo.refresh();
			}

			// Page timing starts only on logged-in visits; onPause ends it on every pause.
			MobclickAgent.onPageStart("AccountCenterView");
		}
	}

	/**
	 * Switches the same group of views between two states: logged in shows the account panels,
	 * security entry, dividers and logout button and hides the login entry; logged out does the
	 * exact reverse. It is called from onResume, after an API maintenance error and right after
	 * logout.
	 */
	final void refreshLoginState() {
		if (LoginManager.isLoggedIn(getContext())) {
            logoutButton.setVisibility(VISIBLE);
			accountInfo.setVisibility(VISIBLE);
			accountInfoAssets.setVisibility(VISIBLE);
            rechargeAndWithdraw.setVisibility(VISIBLE);
			tradingLayout.setVisibility(VISIBLE);
			futuresLayout.setVisibility(VISIBLE);
			securityCenter.setVisibility(VISIBLE);
			securityCenterLine.setVisibility(VISIBLE);
			logoutLine.setVisibility(VISIBLE);
			loginLayout.setVisibility(GONE);
		} else {
		    logoutButton.setVisibility(GONE);
            accountInfo.setVisibility(GONE);
			accountInfoAssets.setVisibility(GONE);
            rechargeAndWithdraw.setVisibility(GONE);
            tradingLayout.setVisibility(GONE);
            futuresLayout.setVisibility(GONE);
            securityCenter.setVisibility(GONE);
			securityCenterLine.setVisibility(GONE);
			logoutLine.setVisibility(GONE);
			loginLayout.setVisibility(VISIBLE);
		}
	}

	private OnClickListener tradingAccountClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Spot_Account", "USD_Mine_Spot_Account");

			BaseActivity.start(getContext(), MyAssetsActivity.class);
		}
	};
	private OnClickListener statementClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Spot_Transactions", "USD_Mine_Spot_Transactions");

			BaseActivity.start(getContext(), AccountStatementActivity.class);
		}
	};
	private OnClickListener rechargeClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Recharge", "USD_Mine_Recharge");

			// When still unverified after the refresh, users without user details get the approve
			// dialog and those with details get the bind-phone dialog; verified users go straight
			// to RechargeActivity.
			if (!UserInfoManager.getUserInfo(getContext()).isBindIdentity) {
				GetAssetsRequest request = GetAssetsRequest.getUpdateUserInfoRequest();
				request.addListener(new AbstractNetTask() {
					@Override
					public void onComplete(NetTask task, Object result) {
						UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
						if (!userInfo.isBindIdentity) {
							if (!userInfo.isUserDetail) {
								showApproveDialog();
							} else {
								showBindPhoneDialog();
							}

						} else {
							BaseActivity.start(getContext(), RechargeActivity.class);
						}
					}

					@Override
					public void onException(QueueItem task, Exception error) {
						ExceptionHandler.handle(error, AccountCenterView.this);
					}
				});
				sendRequest(request);
			} else {
				BaseActivity.start(getContext(), RechargeActivity.class);
			}
		}
	};
	private OnClickListener withdrawalClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Withdraw", "USD_Mine_Withdraw");

			UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
			// The refresh is skipped when the cached info already looks enough: on the alt site
			// identity and trade password, elsewhere only the trade password. Every other case
			// refreshes first, and checkWithdrawal makes the final choice on either path.
			if (SiteSettings.isAltSite(getContext()) && userInfo.isBindIdentity && userInfo.isSetTradePwd) {
				checkWithdrawal();
			} else if (!SiteSettings.isAltSite(getContext()) && userInfo.isSetTradePwd) {
				checkWithdrawal();
			} else {
				// Refresh the user info first, then decide
				GetAssetsRequest request = GetAssetsRequest.getUpdateUserInfoRequest();
				request.addListener(new AbstractNetTask() {
					@Override
					public void onComplete(NetTask task, Object result) {
						// checkWithdrawal is called on completion without looking at the result,
						// relying on the stored user info it reads.
						checkWithdrawal();
					}

                    @Override
                    public void onException(QueueItem task, Exception error) {
						ExceptionHandler.handle(error, AccountCenterView.this);
                    }
                });
                sendRequest(request);
			}
		}
	};

	// Opens the withdrawal page or asks for the missing verification step
	private void checkWithdrawal() {
		// On the alt site a bound user needs a trade password; without one, authTrade above 0
		// gives the pending dialog, else bind-phone, while unbound users get approve or bind-phone
		// by isUserDetail. Other sites check identity, then authTrade, then the trade password.
		// E.g. default site, bound, authTrade 1 and no trade password shows the pending dialog;
		// authTrade 0 shows bind-phone whatever the password.
		UserInfoManager.UserInfo userInfo = UserInfoManager.getUserInfo(getContext());
		if (SiteSettings.isAltSite(getContext())) {
			if (userInfo.isBindIdentity) {
				if (userInfo.isSetTradePwd) {
					BaseActivity.start(getContext(), WithdrawalActivity.class);
				} else {
					if (userInfo.authTrade > 0) {
						showPendingDialog();
					} else {
						showBindPhoneDialog();
					}
				}
			} else {
				if (!userInfo.isUserDetail) {
					showApproveDialog();
				} else {
					showBindPhoneDialog();
				}
			}
		} else {
			if (userInfo.isBindIdentity) {
				if (userInfo.authTrade > 0) {
					if (userInfo.isSetTradePwd) {
						BaseActivity.start(getContext(), WithdrawalActivity.class);
					} else {
						showPendingDialog();
					}
				} else {
					showBindPhoneDialog();
				}
			} else {
				showApproveDialog();
			}
		}
	}

	private OnClickListener marginClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Mine_Margin", "USD_Mine_Mine_Margin");

			MarginActivity.start(getContext());
		}
	};

    private OnClickListener transferClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
		    AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Transfer", "USD_Mine_Transfer");

			// Uses the inherited activity field to start the screen rather than getContext, unlike
			// the other entries.
			Intent intent = new Intent(activity, TransferActivity.class);
			activity.startActivity(intent);
        }
    };

	private OnClickListener addressClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Address_Manage", "USD_Mine_Address_Manage");

			AddressManageActivity.start(getContext());
		}
	};
	private  OnClickListener securityClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AnalyticsEvents.trackEvent(getContext(), "CNY_Mine_Security", "USD_Mine_Security");

			BaseActivity.start(getContext(), SecurityCenterActivity.class);
		}
	};
    private OnClickListener individuationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity.start(getContext(), IndividuationSettingActivity.class);
        }
    };
	private OnClickListener updateClickListener= new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The callback is set before the check starts so its no-update and error toasts apply
			// to this manual check.
			UpdateChecker.setCallback(new UpdateChecker.UpdateCallback() {
				@Override
				public void onNoUpdate() {
					toast.showResource(R.string.new_version_not_found, 2000);
				}

				@Override
				public void onCheckError() {
					toast.showResource(R.string.okcoin_on_exception_socket_timeout, 2000);
				}
			});
			// The cast requires the context to be an Activity, or a ClassCastException is thrown.
			UpdateChecker. checkManualUpdate((Activity) getContext());
		}
	};

	private OnClickListener feedbackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			((BaseActivity) getContext()).setLockDelay(300000L);
			FeedbackAPI.openFeedbackActivity(activity);
		}
	};

	private OnClickListener aboutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity.start(getContext(), AboutUsActivity.class);
		}
	};

	private OnClickListener logoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogBuilder b = new DialogBuilder(getContext());
			b.setPositiveText(R.string.ok);
			b.setNegativeText(R.string.cancel);
			b.setMessage(R.string.logout_message);
			b.setListener(new DialogBuilder.DialogListener() {
				@Override
				public boolean onPositive(DialogBuilder builder) {
					// The figures are cleared before logging out so old numbers are not shown when
					// the next account logs in and before its requests return.
					totalAssetsCny.setText("");
					netAssetsCny.setText("");
					futuresTotalAssetsCny.setText("");
					LoginManager.logout(getContext());
					// Switches to the logged-out layout at once instead of waiting for the next
					// onResume.
					refreshLoginState();
					return false;
				}

				@Override
				public boolean onNegative() {
					return false;
				}
			});
			b.show();
		}
	};

	private OnClickListener loginClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Login happens in its own screen; the next onResume picks up the new login state.
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
		}
	};

	/**
	 * Each call replaces this reference with a new dialog, so onPause dismisses only the most
	 * recent one.
	 */
	private DialogBuilder approveDialog;
	final void showApproveDialog() {
		approveDialog = new DialogBuilder(getContext());
		approveDialog.setPositiveText(R.string.approve_ok);
		approveDialog.setNegativeText(R.string.approve_cancel);
		approveDialog.setMessage(R.string.approve_dialog_title);
		approveDialog.setListener(new DialogBuilder.DialogListener() {
			@Override
			public boolean onPositive(DialogBuilder builder) {
				// Both dialog buttons return false from their listener; only the positive one
				// navigates.
				ApproveActivity.startApprove(false, getContext());
				return false;
			}

			@Override
			public boolean onNegative() {
				return false;
			}
		});
		approveDialog.show();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The dialogs are created only on demand, so each reference can still be null here.
		if (approveDialog != null) {
			approveDialog.dismiss();
		}
		if (bindPhoneDialog != null) {
			bindPhoneDialog.dismiss();
		}
		if (pendingDialog != null) {
			pendingDialog.dismiss();
		}
		// Closes the page timing begun in onResume.
		MobclickAgent.onPageEnd("AccountCenterView");
	}

	/**
	 * Kept, like the approve dialog, so onPause can dismiss it.
	 */
	private DialogBuilder bindPhoneDialog;
	final void showBindPhoneDialog() {
		bindPhoneDialog = new DialogBuilder(getContext());
		bindPhoneDialog.setMessage(R.string.SetBindPhoneDialog_msg);
		bindPhoneDialog.setPositiveText(R.string.SetAdminPwdDialog_ok);
		bindPhoneDialog.setNegativeText(R.string.SetAdminPwdDialog_cancel);
		bindPhoneDialog.setListener(new DialogBuilder.DialogListener() {
			@Override
			public boolean onPositive(DialogBuilder builder) {
				// The positive button leads to the security center, where the missing phone or
				// trade password step is handled.
				Intent intent = new Intent(getContext(), SecurityCenterActivity.class);
				getContext().startActivity(intent);
				return false;
			}

			@Override
			public boolean onNegative() {
				return false;
			}
		});
		bindPhoneDialog.show();
	}

	/**
	 * Kept so onPause can dismiss it; replaced on each showPendingDialog call.
	 */
	private AdminPasswordDialog pendingDialog;
	final void showPendingDialog() {
		// Shown with no listener attached here, so any button handling stays inside
		// AdminPasswordDialog.
		pendingDialog = new AdminPasswordDialog(getContext());
		pendingDialog.show();
	}
}
