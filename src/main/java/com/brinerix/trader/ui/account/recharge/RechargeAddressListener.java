/*
 * Handles the reply to the recharge-address request made by RechargeContent.loadData and writes
 * the outcome straight into that view's widgets and address fields. An empty main address switches
 * the view to its not-supported state. Otherwise the addresses are stored and one of them is
 * displayed through setAddr. Request exceptions are passed to ExceptionHandler with the view as
 * the context.
 */
package com.brinerix.trader.ui.account.recharge;

import android.text.TextUtils;
import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.RechargeAddressService;

final class RechargeAddressListener extends AbstractNetTask {
    final RechargeContent rechargeContent;

    RechargeAddressListener(RechargeContent rechargeContent) {
        this.rechargeContent = rechargeContent;
    }

    @Override
    public void onComplete(NetTask task, Object result) {
        RechargeAddressService.RechargeAddressRes res = (RechargeAddressService.RechargeAddressRes) result;
        // TextUtils.isEmpty treats null and "" alike, so either value shows the not-supported
        // text. INVISIBLE keeps the address block's space in the layout, while GONE removes the
        // copy button entirely.
        if (TextUtils.isEmpty(res.finAddress)) {
            rechargeContent.addrLayout.setVisibility(View.INVISIBLE);
            rechargeContent.notSupportView.setVisibility(View.VISIBLE);
            rechargeContent.copyButton.setVisibility(View.GONE);
        } else {
            rechargeContent.addrLayout.setVisibility(View.VISIBLE);
            rechargeContent.notSupportView.setVisibility(View.INVISIBLE);
            rechargeContent.copyButton.setVisibility(View.VISIBLE);
            rechargeContent.primaryAddr = res.finAddress;
            // When the reply has no newBtcAddress, any backupAddr stored by an earlier load is
            // kept rather than cleared.
            if (res.newBtcAddress != null)
                rechargeContent.backupAddr = res.newBtcAddress;

            // Symbol 1 gets no switch button and shows the primary address. Any other symbol shows
            // the backup address first and sets showingBackup, so the first tap on the change
            // button moves to primaryAddr.
            if (rechargeContent.symbol == 1) {
                rechargeContent.changeButton.setVisibility(View.GONE);
                rechargeContent.setAddr(rechargeContent.primaryAddr);
            } else {
                rechargeContent.changeButton.setVisibility(View.VISIBLE);
                rechargeContent.showingBackup = true;
                rechargeContent.changeButton.setText(rechargeContent.getResources().getString(R.string.recharge_address_backup));
                rechargeContent.setAddr(rechargeContent.backupAddr);
            }
        }
    }

    @Override
    public void onException(QueueItem item, Exception e) {
        ExceptionHandler.handle(e, rechargeContent);
    }

}
