/*
 * The failure callback for a RechargeCNY request. It posts the message to the form's handler, so
 * the toast shows on that handler's thread for a duration argument of 3000.
 */
package com.brinerix.trader.ui.account.recharge;

import com.brinerix.trader.request.RechargeCNY;

final class RechargeFailListener implements RechargeCNY.FailListener {

    final RechargeCNYContent content;

    RechargeFailListener(RechargeCNYContent content) {
        this.content = content;
    }

    @Override
    public void onFail(final String msg) {
        content.handler.post(new Runnable() {
            @Override
            public void run() {
                content.toast.show(msg, 3000);
            }
        });
    }
}
