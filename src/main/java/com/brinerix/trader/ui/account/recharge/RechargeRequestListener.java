/*
 * The completion callback for the recharge request sent by RechargeCNYContent. On success it
 * caches the typed phone, opens RechargeCNYCompActivity with the response as the "recharge" extra,
 * marks the form for reset and logs an analytics event.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.o.android.codec.AppUtils;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.request.RechargeCNY;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.StringUtil;

final class RechargeRequestListener extends AbstractNetTask {

    final RechargeCNYContent content;

    RechargeRequestListener(RechargeCNYContent content) {
        this.content = content;
    }

    @Override
    public void onComplete(NetTask task, Object result) {
        RechargeCNY.Resp resp = (RechargeCNY.Resp) result;
        // A failed result stops here, with its error message when it carries one.
        if (!resp.result) {
            if (!StringUtil.isEmpty(resp.errorMsg)) {
                content.toast.show(resp.errorMsg, 3000);
            }
            return;
        }
        Context context = content.getContext();
        // Saved under the same preference name and key that loadPreInfo reads when the server
        // sends no phone. An empty phone leaves the cached value unchanged.
        String phone = content.phoneEdit.getText().toString();
        if (!StringUtil.isEmpty(phone)) {
            AppUtils.putStringPref(context, "RechargePhoneCache", "recharge_phone", phone);
        }
        Intent intent = new Intent(content.getContext(), RechargeCNYCompActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("recharge", resp);
        intent.putExtras(bundle);
        content.getContext().startActivity(intent);
        // Makes the next onShow clear the amount and card once the user returns from the details
        // screen.
        content.needReset = true;
        content.toast.hide();
        AnalyticsEvents.trackEvent(content.getContext(), "CNY_Spot_Recharge_Page_OKButton", "USD_Spot_Recharge_Page_OKButton");
    }

    @Override
    public void onException(QueueItem item, Exception e) {
        // Exceptions are only printed. No toast or view change happens here.
        e.printStackTrace();
    }
}
