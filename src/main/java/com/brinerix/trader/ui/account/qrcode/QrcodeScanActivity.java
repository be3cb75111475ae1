/*
 * Shows a camera capture view to a logged-in user and hands any decoded QR text to
 * ScanResultActivity, started for result with request code 1000. When that activity returns
 * RESULT_OK the scanner closes; any other result leaves it open for another scan. If the camera
 * permission is refused, a dialog explains this, and its positive button closes the screen.
 */
package com.brinerix.trader.ui.account.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.o.android.qrcode.CaptureView;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;

public class QrcodeScanActivity extends LoginRequiredActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, QrcodeScanActivity.class);
        context.startActivity(intent);
    }

    CaptureView captureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_scan);
        captureView = (CaptureView) findViewById(R.id.view_capture);
        captureView.setListener(new CaptureView.CaptureListener() {
            @Override
            public void onScanResult(String qrcode) {
                // The scanner stays underneath while the result screen runs; onActivityResult
                // closes it only after that screen reports success.
                ScanResultActivity.startForResult(QrcodeScanActivity.this, qrcode);
            }

            @Override
            public void onPermissionDenied() {
                DialogBuilder dialog = new DialogBuilder(QrcodeScanActivity.this);
                dialog.setMessage(R.string.QrcodeScan_permission_fail);
                dialog.setPositiveText(R.string.ok);
                dialog.setListener(new DialogBuilder.DialogListener() {
                    @Override
                    public boolean onPositive(DialogBuilder dialog) {
                        finish();
                        return false;
                    }

                    @Override
                    public boolean onNegative() {
                        return false;
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Applied in onPostCreate, after onCreate has assigned captureView.
        captureView.setChromeColor(0xFF2F82C7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 1000 must match the request code in ScanResultActivity.startForResult; any other
            // code goes to the superclass.
            case 1000:
                // A cancelled result does nothing, keeping the camera open for a rescan.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
}
