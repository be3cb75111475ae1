/*
 * Hosts three calculator views and shows one at a time based on the top tab: index 0 shows the
 * profit-and-loss view, 1 the close-price view and any other index the liquidation view. The
 * symbol, per-contract amount and last price are read from the launching intent into
 * FuturesCalculatorExtra and passed unchanged to all three views.
 */
package com.brinerix.trader.ui.futures.menu.calculator;

import android.os.Bundle;
import android.view.View;

import com.o.android.io.IntentExtra;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.widget.TabControl;

public class FuturesCalculatorV2Activity extends BaseActivity {
    private CalculatorRPLView rplView;
    private CalculatorClosePriceView closePriceView;
    private CalculatorLiquidationView liquidationView;
    private TabControl tabControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_futures_calculator_v2);
        rplView = (CalculatorRPLView) findViewById(R.id.view_rpl);
        closePriceView = (CalculatorClosePriceView) findViewById(R.id.view_close_price);
        liquidationView = (CalculatorLiquidationView) findViewById(R.id.view_liquidation_price);

        tabControl = (TabControl) findViewById(R.id.tab);
        tabControl.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
            @Override
            public void onIndexChanged(int index) {
                if (index == 0) {
                    rplView.setVisibility(View.VISIBLE);
                    closePriceView.setVisibility(View.GONE);
                    liquidationView.setVisibility(View.GONE);
                } else if (index == 1) {
                    rplView.setVisibility(View.GONE);
                    closePriceView.setVisibility(View.VISIBLE);
                    liquidationView.setVisibility(View.GONE);
                } else {
                    rplView.setVisibility(View.GONE);
                    closePriceView.setVisibility(View.GONE);
                    liquidationView.setVisibility(View.VISIBLE);
                }

            }
        });

        // getFrom fills the public fields of the extra from the intent, and the same three values
        // then go to every view.
        FuturesCalculatorExtra extra = new FuturesCalculatorExtra();
        extra.getFrom(getIntent());

        rplView.setTradeParams(extra.symbol, extra.unitAmount, extra.last);
        closePriceView.setParams(extra.symbol, extra.unitAmount, extra.last);
        liquidationView.setParams(extra.symbol, extra.unitAmount, extra.last);
    }

    /**
     * Intent payload for this screen; its public fields are filled by getFrom and consumed in
     * onCreate.
     */
    public static class FuturesCalculatorExtra extends IntentExtra {

        public int symbol;
        //单方头寸
        public double unitAmount;
        //最新成交价
        public double last;
    }
}
