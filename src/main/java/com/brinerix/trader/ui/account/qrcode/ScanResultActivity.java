/*
 * Takes the scanned text from QrcodeScanActivity and, if it is a login URL for the site the app is
 * set to, runs a two-step scan login. First a submit request registers the scan code, then a
 * confirm request carries the user's accept or decline. The confirm button's Integer tag switches
 * it between closing the screen and confirming, and the scanCode field is set only once submit
 * succeeds, so that button only sends a code the server accepted. A successful confirm returns
 * RESULT_OK, which also closes the scanner; unrecognised codes, wrong sites and failed requests
 * show errorText.
 */
package com.brinerix.trader.ui.account.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.scanlogin.AppScanLoginConfirmRequest;
import com.brinerix.trader.request.scanlogin.AppScanLoginSubmitRequest;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.OToast;

import java.net.URL;
import java.util.Map;

/**
 * This class handles the user intention and shows the scan result.
 * <p/>
 * This activity will take the qrcode content as input.
 */
public class ScanResultActivity extends LoginRequiredActivity {

    /**
     * The extra key and request code 1000 are what onCreate and
     * QrcodeScanActivity.onActivityResult read back.
     */
    public static void startForResult(Activity activity, String qrcode) {
        Intent intent = new Intent(activity, ScanResultActivity.class);
        intent.putExtra("com.brinerix.trader.ui.account.qrcode.ScanResultActivity.QRCODE", qrcode);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Null until submitLogin succeeds. It is set from the accepted code, not from the local value
     * parsed in onCreate, which shadows this name.
     */
    String scanCode;

    TextView descText;

    TextView errorText;

    TextView tipsText;

    TextView confirmButton;

    TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_scan_result);

        Intent intent = getIntent();
        String qrcode = intent.getStringExtra("com.brinerix.trader.ui.account.qrcode.ScanResultActivity.QRCODE");

        toast = (OToast) findViewById(R.id.toast);

        descText = (TextView) findViewById(R.id.txt_desc);
        errorText = (TextView) findViewById(R.id.txt_error);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        confirmButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);

        // Tag 0: close the page, tag 1: confirm the login
        confirmButton.setTag(Integer.valueOf(0));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag, so it has to be a non-null Integer; it starts at 0, and only a
                // successful submit sets it to 1.
                switch ((Integer) v.getTag()) {
                    case 0:
                        ScanResultActivity.this.finish();
                        break;
                    case 1:
                        confirmLogin(scanCode, true);
                        break;
                }
            }
        });
        // Declining still goes to the server, with confirm false. If that call succeeds, the
        // screen returns RESULT_OK just as an accepted login does.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogin(scanCode, false);
            }
        });

        // An exact match on one fixed official-account code shows a cannot-login error with a tip,
        // and the code is not parsed.
        if ("http://weixin.qq.com/r/OFFICIAL_ACCOUNT_ID".equals(qrcode)) {
            errorText.setText(R.string.ScanResult_error_cannot_login);
            errorText.setVisibility(View.VISIBLE);

            tipsText.setText(R.string.ScanResult_tips_wechat_official_account);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            // The do/while(false) runs once and exists for its breaks. A recognised host breaks
            // out before the invalid-code error. A missing scanCode, any other host, or any
            // exception while parsing falls through to that error; for example, a null or
            // malformed string makes new URL throw.
            do {
                try {
                    URL url = new URL(qrcode);
                    String host = url.getHost();
                    Map<String, Object> m = QueryParser.parse(url.getQuery());
                    if (m.containsKey("scanCode")) {
                        String siteCn = getString(R.string.site_cn);
                        String siteCom = getString(R.string.site_com);
                        String scanCode = (String) m.get("scanCode");

                        if (host.endsWith("site-cn.example")) {
                            if (SiteSettings.isDefaultSite(this)) {
                                descText.setText(getString(R.string.ScanResult_desc_login,
                                        siteCn));
                                descText.setVisibility(View.VISIBLE);

                                submitLogin(scanCode);
                            } else {
                                errorText.setText(getString(R.string.ScanResult_error_wrong_site,
                                        siteCom, siteCn));
                                errorText.setVisibility(View.VISIBLE);
                            }
                            break;
                        } else if (host.endsWith("site-com.example")) {
                            if (SiteSettings.isAltSite(this)) {
                                descText.setText(getString(R.string.ScanResult_desc_login,
                                        siteCom));
                                descText.setVisibility(View.VISIBLE);

                                submitLogin(scanCode);
                            } else {
                                errorText.setText(getString(R.string.ScanResult_error_wrong_site,
                                        siteCn, siteCom));
                                errorText.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                }

                errorText.setText(R.string.ScanResult_error_invalid_qrcode);
                errorText.setVisibility(View.VISIBLE);
            } while (false);
        }

    }

    /**
     * Sends the scan code as a blocking foreground request. On result code 0 it stores the code,
     * turns the confirm button into a confirm action with tag 1, shows the cancel button and hides
     * the back view. Any other code shows the session-expired error and leaves the button closing
     * the page.
     */
    private void submitLogin(final String scanCode) {
        AppScanLoginSubmitRequest.AppScanLoginSubmitReq req = new AppScanLoginSubmitRequest.AppScanLoginSubmitReq();
        req.scanCode = scanCode;

        AppScanLoginSubmitRequest netTask = new AppScanLoginSubmitRequest();
        netTask.setRequest(req);
        netTask.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask netTask, Object obj) {
                AppScanLoginSubmitRequest.AppScanLoginSubmitRes res = (AppScanLoginSubmitRequest.AppScanLoginSubmitRes) obj;
                switch (res.resultCode) {
                    case 0:
                        ScanResultActivity.this.scanCode = scanCode;
                        confirmButton.setTag(Integer.valueOf(1));
                        confirmButton.setText(R.string.ScanResult_confirm);
                        cancelButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.back).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        errorText.setText(R.string.ScanResult_error_session_expired);
                        errorText.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                // Exceptions go to ExceptionHandler with this activity, and the buttons keep their
                // current state.
                ExceptionHandler.handle(e, ScanResultActivity.this);
            }
        });
        netTask.setRunInBackground(false);
        netTask.setBlockUI(true);

        sendRequest(netTask);
    }

    /**
     * Reached from the confirm button with tag 1 (confirm true) or from the cancel button (confirm
     * false). Success in either case sets RESULT_OK and finishes, so QrcodeScanActivity closes
     * too. Failure shows the session-expired error, resets the confirm button to tag 0 with rescan
     * text and hides cancel. The next press then finishes without setting a result, and the
     * scanner stays open.
     */
    void confirmLogin(final String scanCode, boolean confirm) {
        AppScanLoginConfirmRequest.AppScanLoginConfirmReq req = new AppScanLoginConfirmRequest.AppScanLoginConfirmReq();
        req.scanCode = scanCode;
        req.confirm = confirm ? 1 : 0;

        AppScanLoginConfirmRequest netTask = new AppScanLoginConfirmRequest();
        netTask.setRequest(req);
        netTask.addListener(new AbstractNetTask() {
            @Override
            public void onComplete(NetTask netTask, Object obj) {
                AppScanLoginConfirmRequest.AppScanLoginConfirmRes res = (AppScanLoginConfirmRequest.AppScanLoginConfirmRes) obj;
                switch (res.resultCode) {
                    case 0:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        errorText.setText(R.string.ScanResult_error_session_expired);
                        errorText.setVisibility(View.VISIBLE);
                        confirmButton.setTag(Integer.valueOf(0));
                        confirmButton.setText(R.string.ScanResult_rescan);
                        cancelButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onException(QueueItem queueItem, Exception e) {
                ExceptionHandler.handle(e, ScanResultActivity.this);
            }
        });
        netTask.setRunInBackground(false);
        netTask.setBlockUI(true);

        sendRequest(netTask);
    }
}
