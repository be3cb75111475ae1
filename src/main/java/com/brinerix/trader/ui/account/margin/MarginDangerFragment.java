/*
 * Full-screen dialog that reports margin account risk from a lending ratio. newInstance classifies
 * the ratio (180 or more is safe, below that is at risk) and stores the level, the ratio and two
 * estimated values in the arguments. onCreateView reads them back and shows either the safe panel
 * with the ratio, or the risk panel with the ratio and the BTC and LTC estimates prefixed with "$"
 * or "¥" depending on the site.
 */
package com.brinerix.trader.ui.account.margin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerix.trader.R;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.widget.ODialogFragment;

public class MarginDangerFragment extends ODialogFragment {
    private LinearLayout safeLayout;
    private TextView safeDetailView;
    private LinearLayout dangerLayout;
    private TextView dangerDetailView;
    private TextView btcEstimatedView;
    private TextView ltcEstimatedView;


    /**
     * These fields are filled from the arguments in onCreateView and are used only to format the
     * texts.
     */
    private double lendScale;

    private double estimatedBtc;
    private double estimatedLtc;

    /**
     * This is static; newInstance copies it into the arguments, and the copy in the arguments
     * decides the layout for each instance.
     */
    private static int riskLevel;//1表示有风险，0表示安全


    public static MarginDangerFragment newInstance(double lendScale, double estimatedBtc, double estimatedLtc) {
        // Threshold examples: 180 and 250 give level 0 (safe), while 179.9 gives level 1.
        if (lendScale >= 180) {
            riskLevel = 0;
        } else {
            riskLevel = 1;
        }

        Bundle bundle = new Bundle();
        bundle.putDouble("lendScale", lendScale);
        bundle.putDouble("estimatedBtc", estimatedBtc);
        bundle.putDouble("estimatedLtc", estimatedLtc);
        bundle.putInt("riskLevel", riskLevel);

        MarginDangerFragment fragment = new MarginDangerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Window.requestFeature has to be called before the dialog's content is set, so the window
        // is configured before the layout is inflated.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Both dimensions are MATCH_PARENT, so the dialog covers the whole screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        View view = inflater.inflate(R.layout.dialog_margin_danger, container);

        view.findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        safeLayout = (LinearLayout) view.findViewById(R.id.ll_safe);
        safeDetailView = (TextView) view.findViewById(R.id.tv_safe_detail);

        dangerLayout = (LinearLayout) view.findViewById(R.id.ll_danger);
        dangerDetailView = (TextView) view.findViewById(R.id.tv_danger_detail);
        btcEstimatedView = (TextView) view.findViewById(R.id.tv_btc_estimated);
        ltcEstimatedView = (TextView) view.findViewById(R.id.tv_ltc_estimated);

        Context context = view.getContext();

        // Without arguments, for example when the fragment is built directly rather than through
        // newInstance, neither panel is touched and the layout defaults stay.
        if (getArguments() != null) {
            lendScale = getArguments().getDouble("lendScale");
            estimatedBtc = getArguments().getDouble("estimatedBtc");
            estimatedLtc = getArguments().getDouble("estimatedLtc");
            // A level other than 0 or 1 leaves both panels as inflated.
            switch (getArguments().getInt("riskLevel")) {
                case 0:
                    //安全
                    safeLayout.setVisibility(View.VISIBLE);
                    dangerLayout.setVisibility(View.GONE);
                    safeDetailView.setText(getResources().getString(R.string.margin_danger_safe_detail, lendScale));
                    break;
                case 1:
                    safeLayout.setVisibility(View.GONE);
                    dangerLayout.setVisibility(View.VISIBLE);
                    dangerDetailView.setText(getResources().getString(R.string.margin_danger_detail, lendScale));
                    // The alternate site gets "$" and any other site gets "¥". The number is
                    // formatted the same way in both cases.
                    if (SiteSettings.isAltSite(context)) {//国际站
                        btcEstimatedView.setText(getResources().getString(R.string.margin_danger_btc_estimated, "$" + NumberFormats.formatCurrency(estimatedBtc)));
                        ltcEstimatedView.setText(getResources().getString(R.string.margin_danger_ltc_estimated, "$" + NumberFormats.formatCurrency(estimatedLtc)));
                    } else {//国内站
                        btcEstimatedView.setText(getResources().getString(R.string.margin_danger_btc_estimated, "¥" + NumberFormats.formatCurrency(estimatedBtc)));
                        ltcEstimatedView.setText(getResources().getString(R.string.margin_danger_ltc_estimated, "¥" + NumberFormats.formatCurrency(estimatedLtc)));
                    }

                    break;
            }

        }

        return view;
    }
}
