/*
 * Tests QR login scanning. Each test renders a code into a bitmap with ZXing and hands it to the
 * scanner as a camera frame. It then builds the result screen, which the scanner starts for a
 * result, from that same intent. Confirming a code for the logged-in user's site finishes with
 * RESULT_OK. A code for the other site, or plain text, only shows an error.
 */
package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.qrcode.QrcodeScanActivity;
import com.brinerix.trader.ui.account.qrcode.ScanResultActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.o.android.qrcode.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanLoginTest extends AppTestBase {

    /** A camera frame showing the QR code of the given text. */
    private static Bitmap qrFrame(String text) throws Exception {
        // Encodes the text into a 240 by 240 matrix; each set module becomes an opaque black pixel
        // and each clear one an opaque white pixel in ARGB_8888.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                frame.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return frame;
    }

    /** Scans a code with the camera from the Mine header; returns the result screen it opens. */
    private static ScanResultActivity scan(String code) throws Exception {
        // Granted before the scanner opens, so the permission is already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        logIn("alice@example.com", "alice123");
        AccountCenterView mine = showMineTab();
        mine.findViewById(R.id.txt_scan).performClick();
        QrcodeScanActivity scanner = next((Activity) mine.getContext(), QrcodeScanActivity.class);
        // Hands the generated bitmap to the scanner as if the camera had captured it.
        CameraManager.getInstance().deliverFrame(qrFrame(code));
        // Decoding runs asynchronously, and the scanner only records the activity it wants a
        // result from, which Robolectric does not launch. The test therefore builds
        // ScanResultActivity from the recorded intent.
        waitFor(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ScanResultActivity.class, started.intent).setup().get();
    }

    /** A web login code scanned with the camera is registered and then confirmed. */
    @Test
    public void scannedCodeConfirmed() throws Exception {
        // A code for the site-cn host, which the refusal test shows to be this account's site.
        ScanResultActivity result = scan("https://www.site-cn.example/scanLogin.do?scanCode=WEB42");
        TextView ok = (TextView) result.findViewById(R.id.btn_ok);
        // Waits until the OK button reads the confirm label, with cancel shown beside it.
        waitFor(() -> result.getString(R.string.ScanResult_confirm).equals(ok.getText().toString()));
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_cancel).getVisibility());
        ok.performClick();
        waitFor(result::isFinishing);
        // Confirming finishes the result screen with RESULT_OK for the scanner.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    /** A code for the other site, or one that is no login code, sends nothing and says why. */
    @Test
    public void foreignCodesRefused() throws Exception {
        ScanResultActivity result = scan("https://www.site-com.example/scanLogin.do?scanCode=WEB43");
        // The wrong-site message is formatted with both site names, here CN and COM.
        assertEquals(result.getString(R.string.ScanResult_error_wrong_site, "CN", "COM"),
                ((TextView) result.findViewById(R.id.txt_error)).getText().toString());
        // A text that is not a URL is passed straight in the QRCODE extra, skipping the camera.
        Intent intent = new Intent(result, ScanResultActivity.class)
                .putExtra("com.brinerix.trader.ui.account.qrcode.ScanResultActivity.QRCODE", "hello");
        ScanResultActivity other = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        assertEquals(result.getString(R.string.ScanResult_error_invalid_qrcode),
                ((TextView) other.findViewById(R.id.txt_error)).getText().toString());
    }
}
