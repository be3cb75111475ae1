/*
 * Shows one of four bundled HTML agreements from the app's assets in a WebView, chosen by the
 * integer "type" extra that start() sets. Only type 1 shows the start button. Tapping it sends a
 * confirm request; on completion the screen updates the cached user info, saves it and closes. A
 * type outside 0 to 3 leaves the title and the WebView as the layout provides them.
 */
package com.brinerix.trader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.ConfirmFutureRequest;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.UserInfoManager;
import com.brinerix.trader.widget.OToast;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

	TextView titleView;
	Button startButton;
	WebView webView;

	/**
	 * onCreate reads the type back with 0 as the default, so an intent without this extra shows
	 * the register agreement.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent(context, AgreementActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		titleView = (TextView) this.findViewById(R.id.navigation_title);
		startButton = (Button) this.findViewById(R.id.start_button);
		startButton.setOnClickListener(this);
		toast = (OToast) findViewById(R.id.info);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// Wide viewport lets the asset pages use the viewport width they declare instead of the
		// WebView's own width.
		settings.setUseWideViewPort(true);

		switch (type) {
		case 0: // 注册协议
			startButton.setVisibility(View.GONE);
			titleView.setText(R.string.Register_agreement);
			webView.loadUrl("file:///android_asset/"
					+ getString(R.string.Register_agreement_url));
			break;
		case 1: // 合约 开始交易
			startButton.setVisibility(View.VISIBLE);
			titleView.setText(R.string.futures_trade);
			webView.loadUrl("file:///android_asset/"
					+ getString(R.string.user_deal_url));
			break;
		case 2: // 杠杆协议
			startButton.setVisibility(View.GONE);
			titleView.setText(R.string.margin_agreement);
			// The margin agreement has two asset files, and the current site setting picks which
			// one loads.
			if (SiteSettings.isAltSite(this)) {
				webView.loadUrl("file:///android_asset/"
						+ getString(R.string.margin_com_agreement_url));
			} else {
				webView.loadUrl("file:///android_asset/"
						+ getString(R.string.margin_cn_agreement_url));
			}
			break;
		case 3: // 策略广场使用协议
			startButton.setVisibility(View.GONE);
			titleView.setText(R.string.trading_strategy_agreement);
			webView.loadUrl("file:///android_asset/"
					+ getString(R.string.trading_strategy_agreement_url));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		ConfirmFutureRequest request = new ConfirmFutureRequest();
		ConfirmFutureRequest.ConfirmFutureReq req = new ConfirmFutureRequest.ConfirmFutureReq();
		request.setRequest(req);
		// The completed state is cast to ConfirmFutureRes, so this request must deliver that type
		// to onComplete.
		request.addListener(new AbstractNetTask() {

			@Override
			public void onComplete(NetTask task, Object state) {
				ConfirmFutureRequest.ConfirmFutureRes res = (ConfirmFutureRequest.ConfirmFutureRes) state;
				UserInfoManager.UserInfo userInfo = UserInfoManager
						.getUserInfo(AgreementActivity.this);
				// Result codes 0 and 1 both set isFuture, and any other code leaves the flag as it
				// was. In every case the user info is saved and the activity finishes.
				if (res.resultCode == 0) {
					userInfo.isFuture = true;
				} else if (res.resultCode == 1) {
					userInfo.isFuture = true;
				}
				UserInfoManager.setUserInfo(AgreementActivity.this, userInfo);
				AgreementActivity.this.finish();
			}

			@Override
			public void onException(QueueItem item, Exception e) {
				// Errors go to the shared handler with 2000 as its extra argument. The activity is
				// not finished, so the button can be tapped again.
				ExceptionHandler.handle(e, AgreementActivity.this, 2000);
			}
		});
		request.setRunInBackground(false);
		request.setBlockUI(true);
		sendRequest(request);
	}
}
