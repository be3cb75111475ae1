/*
 * Tests the CNY recharge routes, their history and detail screens, and the coin deposit page.
 * openRoute opens the recharge screen from Mine, waits for the given route button and returns the
 * RechargeAlipayActivity that the click starts. The bank route and the Alipay route both land
 * there, and the button chooses which form shows. Both routes add a .19 tail to the typed whole
 * amount, so each expected total is the typed figure plus 0.19. The bank tests wait for that tail
 * and the card ending 3445 to load before typing.
 */
package com.brinerix.trader.ui.account.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.MoneyTestBase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CNY recharge by bank and Alipay, its history and detail, coin deposit address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RechargeTest extends MoneyTestBase {

    /** The CNY page's route choice opens the bank form with the given type. */
    private RechargeAlipayActivity openRoute(int button) {
        RechargeActivity recharge = fromMine(R.id.recharge, RechargeActivity.class);
        waitFor(() -> recharge.findViewById(button).isShown());
        recharge.findViewById(button).performClick();
        return next(recharge, RechargeAlipayActivity.class);
    }

    @Test
    public void bankRechargeIsRecordedAndListedWithDetail() {
        RechargeAlipayActivity form = openRoute(R.id.tv_cny_recharge);
        // The tail and the card's last digits are loaded from the server, so both must be present
        // before the amount is typed.
        waitFor(() -> text(form, R.id.recharge_amount_tail).equals(".19") && text(form, R.id.tail_number).endsWith("3445"));
        ((TextView) form.findViewById(R.id.recharge_amount)).setText("1000");
        form.findViewById(R.id.recharge_cny_commit).performClick();
        // The summary shows the typed amount plus the tail: 1000 + 0.19 = 1000.19.
        RechargeCNYCompActivity comp = nextWhenAsked(form, RechargeCNYCompActivity.class);
        assertEquals("1000.19", text(comp, R.id.recharge_amount));
        assertEquals("6212260200000000001", text(comp, R.id.recharge_bank_id));
        // The payment note is kept so the same record can be recognised on the detail screen.
        String note = text(comp, R.id.recharge_note);

        // Built directly; the history reads the records the server now holds.
        RechargeCNYHisActivity his = Robolectric.buildActivity(RechargeCNYHisActivity.class).setup().get();
        ListView list = his.findViewById(R.id.list_view);
        waitFor(() -> list.getCount() > 0);
        shadowOf(list).populateItems();
        // The list writes the amount after a full-width yuan sign.
        assertTrue(texts(list).toString(), texts(list).contains("￥1000.19"));
        // The first row is opened, and its detail must show the note saved above.
        shadowOf(list).performItemClick(0);
        RechargeCNYHisDetailActivity detail = next(his, RechargeCNYHisDetailActivity.class);
        waitFor(() -> text(detail, R.id.recharge_note).equals(note));
        assertEquals("1000.19", text(detail, R.id.recharge_amount));
    }

    @Test
    public void bankRechargeUnderDecimalCommaLocaleSendsTheAmount() {
        // The default locale is saved and restored in finally so later tests keep their own
        // locale.
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under the German locale a decimal comma is the default, so an amount formatted with the
        // default locale would read "2000,19". The assertion expects a decimal point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            RechargeAlipayActivity form = openRoute(R.id.tv_cny_recharge);
            waitFor(() -> text(form, R.id.recharge_amount_tail).equals(".19") && text(form, R.id.tail_number).endsWith("3445"));
            ((TextView) form.findViewById(R.id.recharge_amount)).setText("2000");
            form.findViewById(R.id.recharge_cny_commit).performClick();
            assertEquals("2000.19", text(nextWhenAsked(form, RechargeCNYCompActivity.class), R.id.recharge_amount));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void alipayRechargeShowsPayeeForAmountWithTail() throws Exception {
        RechargeAlipayActivity form = openRoute(R.id.tv_alipay_recharge);
        ((TextView) form.findViewById(R.id.et_alipay)).setText("13800000001");
        ((TextView) form.findViewById(R.id.et_alipay_amount)).setText("200");
        form.findViewById(R.id.alipay_commit).performClick();
        // part_2 becomes visible once the commit is accepted, carrying the total and the payee.
        waitFor(() -> form.findViewById(R.id.part_2).isShown());
        assertEquals("200.19", text(form, R.id.alipay_recharge_amount));
        // contains is used because the view may add a label around the account.
        assertTrue(text(form, R.id.alipay_account).contains("pay@example.com"));
        // the payee QR, fetched from the stand-in, holds the payee account
        ImageView qr = form.findViewById(R.id.iv_alipay_picture);
        // The QR image arrives asynchronously, so frames run until the ImageView holds a
        // BitmapDrawable.
        waitForFrames(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap is copied into an ARGB int array with a row stride equal to its width, the
        // layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource image = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes the
        // text held in the code.
        assertEquals("pay@example.com", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(image))).getText());
        form.findViewById(R.id.alipay_go).performClick();
        // Go asks for confirmation and quotes the exact total including the tail.
        assertTrue(texts(dialogView()).toString(), texts(dialogView()).contains("Pay exactly 200.19 CNY in Alipay. Continue?"));
    }

    @Test
    public void coinPageShowsDepositAddressAndHistory() {
        RechargeActivity recharge = fromMine(R.id.recharge, RechargeActivity.class);
        android.view.ViewGroup tabs = recharge.findViewById(R.id.tab_bar);
        // Tab index 1 is the coin page.
        tabs.getChildAt(1).performClick();
        RechargeContent btc = recharge.findViewById(R.id.btc_recharge);
        // getAddr is empty until the deposit address loads, so the wait also checks the address's
        // leading characters.
        waitFor(() -> btc.isShown() && btc.getAddr().startsWith("1Dep"));
        assertTrue(btc.findViewById(R.id.addr_image).isShown());
        recharge.findViewById(R.id.tv_recharge_his).performClick();
        RechargeBTCLTCHisActivity his = next(recharge, RechargeBTCLTCHisActivity.class);
        // The coin history writes amounts to eight decimals.
        waitFor(() -> texts(his.findViewById(R.id.history_list)).contains("1.50000000"));
    }

    @Test
    public void bankFormRefusesBadPhoneAndTooLargeAmount_alipayFormRefusesSmallAmount() {
        RechargeAlipayActivity form = openRoute(R.id.tv_cny_recharge);
        waitFor(() -> text(form, R.id.tail_number).endsWith("3445"));
        TextView toast = form.findViewById(R.id.toast);
        ((TextView) form.findViewById(R.id.recharge_phone)).setText("12345");
        ((TextView) form.findViewById(R.id.recharge_amount)).setText("1000");
        // With a five-digit phone number the phone rule fails before the amount is judged.
        form.findViewById(R.id.recharge_cny_commit).performClick();
        assertEquals(form.getString(R.string.recharge_phone_error), toast.getText().toString());
        ((TextView) form.findViewById(R.id.recharge_phone)).setText("13800000001");
        ((TextView) form.findViewById(R.id.recharge_amount)).setText("5000001");
        form.findViewById(R.id.recharge_cny_commit).performClick();
        // 5000001 exceeds the bank form's limit and gives the 705 message.
        assertEquals(form.getString(R.string.recharge_alipay_error_705), toast.getText().toString());
        // No queued activity shows that no summary screen was started.
        assertEquals(null, shadowOf(form).peekNextStartedActivity());

        // A new route is opened so the Alipay form starts from fresh fields.
        RechargeAlipayActivity alipay = openRoute(R.id.tv_alipay_recharge);
        ((TextView) alipay.findViewById(R.id.et_alipay)).setText("13800000001");
        ((TextView) alipay.findViewById(R.id.et_alipay_amount)).setText("99");
        alipay.findViewById(R.id.alipay_commit).performClick();
        // The toast is looked up inside the alipay_recharge container so that the Alipay form's
        // own message view is read; 99 is below its minimum.
        assertEquals(alipay.getString(R.string.recharge_alipay_volume_hint),
                ((TextView) alipay.findViewById(R.id.alipay_recharge).findViewById(R.id.toast)).getText().toString());
    }
}
