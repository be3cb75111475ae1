/*
 * Shows one of two recharge forms in a single screen, chosen by the "type" extra. "cny" shows the
 * bank form; any other value, including a missing one, shows the Alipay form. For Alipay, the
 * extras passed by startWithDetail are copied straight into the content's amountUnit and
 * boundAccount fields.
 */
package com.brinerix.trader.ui.account.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.LoginRequiredActivity;

public class RechargeAlipayActivity extends LoginRequiredActivity {

    private TextView titleView;

    private RechargeAliPayContent aliPayContent;
    private RechargeCNYContent cnyContent;

    private String type;

    /**
     * Passes no unit or bound account, so on the Alipay path both content fields are set to null.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, RechargeAlipayActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The unit travels under the "random" key and the bound account under "lastAddress"; onCreate
     * reads back the same keys.
     */
    public static void startWithDetail(Context context, String type, String amountUnit, String boundAccount) {
        Intent intent = new Intent(context, RechargeAlipayActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("random", amountUnit);
        intent.putExtra("lastAddress", boundAccount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_recharge);
        titleView = (TextView) findViewById(R.id.tv_title);
        cnyContent = (RechargeCNYContent) findViewById(R.id.cny_recharge);
        aliPayContent = (RechargeAliPayContent) findViewById(R.id.alipay_recharge);
        type = getIntent().getStringExtra("type");

        if ("cny".equals(type)) {
            cnyContent.setVisibility(View.VISIBLE);
            aliPayContent.setVisibility(View.GONE);
            titleView.setText(R.string.recharge_from_bank);
        } else {
            cnyContent.setVisibility(View.GONE);
            aliPayContent.setVisibility(View.VISIBLE);
            titleView.setText(R.string.recharge_from_alipay);

            // The content's onResume reads these to show the unit tail and to either prefill or
            // prompt for the account.
            String amount = getIntent().getStringExtra("random");
            String account = getIntent().getStringExtra("lastAddress");
            aliPayContent.amountUnit = amount;
            aliPayContent.boundAccount = account;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
