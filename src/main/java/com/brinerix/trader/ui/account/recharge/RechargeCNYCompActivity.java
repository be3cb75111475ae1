/*
 * Shows the bank transfer details from a successful CNY recharge request and lets the user copy
 * each one. onCreate reads the RechargeCNY.Resp passed in the "recharge" intent extra, fills the
 * five value views and the bottom prompt, and points every copy button and the commit button at
 * one shared click listener. A copy press plays a short bounce built from createScaleAnimator,
 * puts the matching view's text on the clipboard and shows a confirmation toast. The commit button
 * just closes the screen. The views must be bound in onCreate before any click arrives, because
 * the listener reads them.
 */
package com.brinerix.trader.ui.account.recharge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeCNY;
import com.brinerix.trader.ui.base.LoginRequiredActivity;
import com.brinerix.trader.util.RechargePromptSettings;

public class RechargeCNYCompActivity extends LoginRequiredActivity {

    /**
     * The five value views are filled once in onCreate. The click listener copies the text these
     * views show, not the response fields directly.
     */
    protected TextView bankView;
    protected TextView bankIdView;
    protected TextView holderView;
    protected TextView amountView;
    protected TextView noteView;
    protected TextView promptBottomView;

    /**
     * One listener serves all six buttons and dispatches on the view id. An id not listed falls
     * through the switch and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bank_copy:
                    TextView bankCopyView  = (TextView) v;
                    AnimatorSet copySet = new AnimatorSet();
                    // Three sequential scale steps make a bounce. The button grows to 1.2 over 100
                    // ms, shrinks to 0.8 over 100 ms, then settles back at 1.0 over 80 ms, for 280
                    // ms in total. playSequentially starts each step only after the previous one
                    // ends.
                    copySet.playSequentially(
                            createScaleAnimator(bankCopyView, 1f, 1.2f, 100),
                            createScaleAnimator(bankCopyView, 1.2f, 0.8f, 100),
                            createScaleAnimator(bankCopyView, 0.8f, 1f, 80));
                    copySet.start();
                    // The clip label "recharge" is the same for every copy button, and the copied
                    // text is exactly what bankView currently displays.
                    ClipboardManager bankBM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData bankClip = ClipData.newPlainText("recharge", bankView.getText().toString());
                    bankBM.setPrimaryClip(bankClip);
                    toast.show(getResources().getString(R.string.recharge_copied), 3000);
                    break;
                // Same bounce, copy and toast as the bank case, applied to the account number
                // view.
                case R.id.bank_id_copy:
                    TextView bankIdCopyView  = (TextView) v;
                    copySet = new AnimatorSet();
                    copySet.playSequentially(
                            createScaleAnimator(bankIdCopyView, 1f, 1.2f, 100),
                            createScaleAnimator(bankIdCopyView, 1.2f, 0.8f, 100),
                            createScaleAnimator(bankIdCopyView, 0.8f, 1f, 80));
                    copySet.start();
                    ClipboardManager bankIdBM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData bankIdClip = ClipData.newPlainText("recharge", bankIdView.getText().toString());
                    bankIdBM.setPrimaryClip(bankIdClip);
                    toast.show(getResources().getString(R.string.recharge_copied), 3000);
                    break;
                // Same bounce, copy and toast, applied to the holder view.
                case R.id.holder_copy:
                    TextView holderCopyView  = (TextView) v;
                    copySet = new AnimatorSet();
                    copySet.playSequentially(
                            createScaleAnimator(holderCopyView, 1f, 1.2f, 100),
                            createScaleAnimator(holderCopyView, 1.2f, 0.8f, 100),
                            createScaleAnimator(holderCopyView, 0.8f, 1f, 80));
                    copySet.start();
                    ClipboardManager holderBM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData holderClip = ClipData.newPlainText("recharge", holderView.getText().toString());
                    holderBM.setPrimaryClip(holderClip);
                    toast.show(getResources().getString(R.string.recharge_copied), 3000);
                    break;
                // Same bounce, copy and toast, applied to the amount view.
                case R.id.amount_copy:
                    TextView amountCopyView  = (TextView) v;
                    copySet = new AnimatorSet();
                    copySet.playSequentially(
                            createScaleAnimator(amountCopyView, 1f, 1.2f, 100),
                            createScaleAnimator(amountCopyView, 1.2f, 0.8f, 100),
                            createScaleAnimator(amountCopyView, 0.8f, 1f, 80));
                    copySet.start();
                    ClipboardManager amountBM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData amountClip = ClipData.newPlainText("recharge", amountView.getText().toString());
                    amountBM.setPrimaryClip(amountClip);
                    toast.show(getResources().getString(R.string.recharge_copied), 3000);
                    break;
                // Same bounce, copy and toast, applied to the note view.
                case R.id.note_copy:
                    TextView noteCopyView  = (TextView) v;
                    copySet = new AnimatorSet();
                    copySet.playSequentially(
                            createScaleAnimator(noteCopyView, 1f, 1.2f, 100),
                            createScaleAnimator(noteCopyView, 1.2f, 0.8f, 100),
                            createScaleAnimator(noteCopyView, 0.8f, 1f, 80));
                    copySet.start();
                    ClipboardManager noteBM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData noteClip = ClipData.newPlainText("recharge", noteView.getText().toString());
                    noteBM.setPrimaryClip(noteClip);
                    toast.show(getResources().getString(R.string.recharge_copied), 3000);
                    break;
                // Commit only closes this screen; nothing further is sent from here.
                case R.id.recharge_commit:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_cny_comp);

        bankView = (TextView) findViewById(R.id.recharge_bank);
        bankIdView = (TextView) findViewById(R.id.recharge_bank_id);
        holderView = (TextView) findViewById(R.id.recharge_holder);
        amountView = (TextView) findViewById(R.id.recharge_amount);
        noteView = (TextView) findViewById(R.id.recharge_note);
        toast = (OToast) findViewById(R.id.toast);

        // RechargeRequestListener puts the response here as a Serializable under the key
        // "recharge", and this cast expects that type.
        RechargeCNY.Resp resp = (RechargeCNY.Resp) getIntent().getSerializableExtra("recharge");
        // The fields map as written: the bank view gets CompanyAccountBankAddr, the id view gets
        // CompanyAccountBankNo, and the holder view gets CompanyAccountBankName.
        bankView.setText(resp.CompanyAccountBankAddr);
        bankIdView.setText(resp.CompanyAccountBankNo);
        holderView.setText(resp.CompanyAccountBankName);
        amountView.setText(resp.money);
        noteView.setText(resp.desc);

        promptBottomView = (TextView) findViewById(R.id.recharge_prompt_bottom);
        // resp.desc is formatted into the HTML prompt string, so the same note appears both here
        // and in noteView.
        promptBottomView.setText(Html.fromHtml(getResources().getString(R.string.recharge_prompt_bottom2, resp.desc)));

        findViewById(R.id.bank_copy).setOnClickListener(clickListener);
        findViewById(R.id.bank_id_copy).setOnClickListener(clickListener);
        findViewById(R.id.holder_copy).setOnClickListener(clickListener);
        findViewById(R.id.amount_copy).setOnClickListener(clickListener);
        findViewById(R.id.note_copy).setOnClickListener(clickListener);
        findViewById(R.id.recharge_commit).setOnClickListener(clickListener);

        // The prompt dialog opens only when RechargePromptSettings.isShowDialog says so. It is
        // shown after all views and listeners are in place.
        if (RechargePromptSettings.isShowDialog(this)) {
            new RechargePromptDialog(this).show();
        }
    }

    /**
     * Builds one bounce step. scaleX and scaleY animate together from scaleF to scaleT over during
     * milliseconds, so the view scales evenly. For example, (v, 1f, 1.2f, 100) enlarges v by 20%
     * in 100 ms.
     */
    private static AnimatorSet createScaleAnimator(View v, float scaleF, float scaleT, int during) {
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(v, "scaleX", scaleF, scaleT);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(v, "scaleY", scaleF, scaleT);
        scaleAnimX.setDuration(during);
        scaleAnimY.setDuration(during);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimX).with(scaleAnimY);
        return animatorSet;
    }
}
