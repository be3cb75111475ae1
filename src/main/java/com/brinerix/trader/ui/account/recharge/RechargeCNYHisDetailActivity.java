/*
 * Shows the bank transfer details of one recharge and lets the user copy each value. start passes
 * the record id as the "id" extra. onCreate reads it and sends one RechargeCNYDetail request,
 * whose DetailListener calls showDetail on completion. showDetail fills five labels and the bottom
 * prompt, and only then attaches the copy handler. That handler pulses the tapped button, copies
 * the matching label to the clipboard and shows a toast.
 */
package com.brinerix.trader.ui.account.recharge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeCNYDetail;
import com.brinerix.trader.ui.base.LoginRequiredActivity;

public class RechargeCNYHisDetailActivity extends LoginRequiredActivity {

    protected TextView bankView;
    protected TextView bankIdView;
    protected TextView holderView;
    protected TextView amountView;
    protected TextView noteView;
    protected TextView promptBottomView;
    /**
     * Held so onDestroy can stop it. It is set once in onCreate.
     */
    protected RechargeCNYDetail detailRequest;

    /**
     * Entry point used by the history list, which passes the row's finTransactionId as id.
     */
    public static void start(Context context, int id) {
        final Intent intent = new Intent(context, RechargeCNYHisDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_cny_detail);
        bankView = (TextView) findViewById(R.id.recharge_bank);
        bankIdView = (TextView) findViewById(R.id.recharge_bank_id);
        holderView = (TextView) findViewById(R.id.recharge_holder);
        amountView = (TextView) findViewById(R.id.recharge_amount);
        noteView = (TextView) findViewById(R.id.recharge_note);
        promptBottomView = (TextView) findViewById(R.id.recharge_prompt_bottom);
        // toast is not declared in this class, so it is an inherited field. The copy handler
        // depends on it being set here.
        toast = (OToast) findViewById(R.id.toast);
        // The recharge_comp view simply closes this screen.
        findViewById(R.id.recharge_comp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                RechargeCNYHisDetailActivity.this.finish();
            }
        });

        // A missing extra yields id 0, which is still sent as the request id.
        final int id = getIntent().getIntExtra("id", 0);

        if (detailRequest != null) {
            detailRequest.stop();
        }
        detailRequest = new RechargeCNYDetail();
        detailRequest.addListener(new DetailListener(this));
        final RechargeCNYDetail.Req req = new RechargeCNYDetail.Req(id);
        detailRequest.setRequest(req);
        detailRequest.setRunInBackground(false);
        detailRequest.setBlockUI(true);
        sendRequest(detailRequest);
    }

    /**
     * Fills the labels from the response, then attaches the copy handler. Until then the copy
     * buttons have no listener, so taps before the detail arrives do nothing.
     */
    public final void showDetail(final RechargeCNYDetail.Resp resp) {
        bankView.setText(resp.CompanyAccountBankAddr);
        bankIdView.setText(resp.CompanyAccountBankNo);
        holderView.setText(resp.CompanyAccountBankName);
        amountView.setText(resp.money);
        noteView.setText(resp.desc);
        // The bottom prompt is a string resource with desc substituted in, then parsed as HTML so
        // its markup renders as styled text.
        promptBottomView.setText(Html.fromHtml(getResources().getString(
                R.string.recharge_prompt_bottom2, resp.desc)));
        findViewById(R.id.bank_copy).setOnClickListener(copyClickListener);
        findViewById(R.id.bank_id_copy).setOnClickListener(copyClickListener);
        findViewById(R.id.holder_copy).setOnClickListener(copyClickListener);
        findViewById(R.id.amount_copy).setOnClickListener(copyClickListener);
        findViewById(R.id.note_copy).setOnClickListener(copyClickListener);
    }

    // pulses the tapped copy button, copies the matching value and shows a toast
    private View.OnClickListener copyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            AnimatorSet right;
            AnimatorSet left;
            ClipboardManager c;
            // Every case runs the same steps and differs only in which label is copied, and any
            // other view id does nothing. v is cast to TextView, so each copy button must be a
            // TextView in the layout.
            switch (v.getId()) {
            case R.id.bank_copy:
                // The pulse is three scale steps played in sequence: 1.0 to 1.2 and 1.2 to 0.8 at
                // 100 ms each, then 0.8 back to 1.0 at 80 ms. That totals 280 ms and ends at
                // normal size.
                right = createPulseAnimator((TextView) v, 1.0f, 1.2f, 100);
                left = createPulseAnimator((TextView) v, 1.2f, 0.8f, 100);
                final AnimatorSet right2 = createPulseAnimator((TextView) v, 0.8f, 1.0f, 80);
                final AnimatorSet bouncer = new AnimatorSet();
                bouncer.playSequentially(right, left, right2);
                bouncer.start();

                c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text the label currently shows, under the clip label "recharge",
                // rather than reading the response again.
                c.setPrimaryClip(ClipData.newPlainText("recharge", bankView.getText().toString()));
                toast.show(getResources().getString(R.string.recharge_copied), 3000);

                break;
            case R.id.bank_id_copy:
                right = createPulseAnimator((TextView) v, 1.0f, 1.2f, 100);
                left = createPulseAnimator((TextView) v, 1.2f, 0.8f, 100);
                final AnimatorSet right3 = createPulseAnimator((TextView) v, 0.8f, 1.0f, 80);
                final AnimatorSet bouncer2 = new AnimatorSet();
                bouncer2.playSequentially(right, left, right3);
                bouncer2.start();

                c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData
                        .newPlainText("recharge", bankIdView.getText().toString()));
                toast.show(getResources().getString(R.string.recharge_copied), 3000);
                break;
            case R.id.holder_copy:
                right = createPulseAnimator((TextView) v, 1.0f, 1.2f, 100);
                left = createPulseAnimator((TextView) v, 1.2f, 0.8f, 100);
                final AnimatorSet right4 = createPulseAnimator((TextView) v, 0.8f, 1.0f, 80);
                final AnimatorSet bouncer3 = new AnimatorSet();
                bouncer3.playSequentially(right, left, right4);
                bouncer3.start();

                c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("recharge", holderView.getText().toString()));
                toast.show(getResources().getString(R.string.recharge_copied), 3000);
                break;
            case R.id.amount_copy:
                right = createPulseAnimator((TextView) v, 1.0f, 1.2f, 100);
                left = createPulseAnimator((TextView) v, 1.2f, 0.8f, 100);
                final AnimatorSet right5 = createPulseAnimator((TextView) v, 0.8f, 1.0f, 80);
                final AnimatorSet bouncer4 = new AnimatorSet();
                bouncer4.playSequentially(right, left, right5);
                bouncer4.start();

                c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("recharge", amountView.getText().toString()));
                toast.show(getResources().getString(R.string.recharge_copied), 3000);
                break;
            case R.id.note_copy:
                right = createPulseAnimator((TextView) v, 1.0f, 1.2f, 100);
                left = createPulseAnimator((TextView) v, 1.2f, 0.8f, 100);
                final AnimatorSet right6 = createPulseAnimator((TextView) v, 0.8f, 1.0f, 80);
                final AnimatorSet bouncer5 = new AnimatorSet();
                bouncer5.playSequentially(right, left, right6);
                bouncer5.start();

                c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                c.setPrimaryClip(ClipData.newPlainText("recharge", noteView.getText().toString()));
                toast.show(getResources().getString(R.string.recharge_copied), 3000);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds one scale step. The X and Y animators share range and duration and are played
     * together, so the view scales uniformly.
     */
    private static AnimatorSet createPulseAnimator(final View target, final float startScale,
            final float endScale, final int duration) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", startScale, endScale);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", startScale, endScale);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        return animatorSet;
    }

    @Override
    public void onDestroy() {
        if (detailRequest != null) {
            detailRequest.stop();
            detailRequest = null;
        }
        super.onDestroy();
    }

}
