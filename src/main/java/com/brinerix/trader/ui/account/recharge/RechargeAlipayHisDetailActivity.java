/*
 * Shows the details of one past Alipay recharge by reusing RechargeAliPayContent in its second
 * stage. onCreate fetches the record named by the "id" extra. For an Alipay trade, it fills the
 * content through showInfo and passes on the reply's URL scheme. onResume forces the content's
 * result part to be visible and its input part hidden. The pending request is stopped when the
 * screen is destroyed.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.R;
import com.brinerix.trader.request.RechargeCNYDetail;
import com.brinerix.trader.ui.base.LoginRequiredActivity;

public class RechargeAlipayHisDetailActivity extends LoginRequiredActivity {

    RechargeAliPayContent aliPayContent;
    protected RechargeCNYDetail detail;

    public static void start(Context context, int transctionId) {
        Intent intent = new Intent(context, RechargeAlipayHisDetailActivity.class);
        intent.putExtra("id", transctionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_alipay_detail);
        aliPayContent = (RechargeAliPayContent) findViewById(R.id.alipay_content);
        toast = (OToast) findViewById(R.id.toast);

        // A missing extra reads as 0, which is still sent as the id.
        int id = getIntent().getIntExtra("id", 0);
        if (detail != null) {
            detail.stop();
        }
        detail = new RechargeCNYDetail();
        detail.addListener(new AbstractNetTask() {
            @Override
            public final void onComplete(NetTask task, Object result) {
                RechargeCNYDetail.Resp resp = (RechargeCNYDetail.Resp) result;
                // A false result, or any trade type other than 114, leaves the content's result
                // part unfilled.
                if (resp.result) {
                    // 114 marks an Alipay recharge
                    if (resp.tradeType == 114) {
                        aliPayContent.showInfo(resp.money, resp.alipay_qr_account, resp.alipay_qr_account_name, resp.alipay_qr_path);
                        if (resp.alipayURLScheme != null) {
                            aliPayContent.setAlipayURLScheme(resp.alipayURLScheme);
                        }
                    }
                }
            }

            @Override
            public final void onException(QueueItem item, Exception e) {
                // Failures are only printed; the user sees no message.
                e.printStackTrace();
            }
        });
        RechargeCNYDetail.Req req = new RechargeCNYDetail.Req(id);
        detail.setRequest(req);
        detail.setRunInBackground(false);
        detail.setBlockUI(true);
        sendRequest(detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so the content's input stage stays hidden on this screen.
        aliPayContent.part1Layout.setVisibility(View.GONE);
        aliPayContent.part2Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        if (detail != null) {
            detail.stop();
            detail = null;
        }
        super.onDestroy();
    }
}
