/*
 * Shows the chosen order strategy as a text label that opens a popup list of the five strategy
 * types when tapped. Picking an unselected row dismisses the popup and goes through setStrategy,
 * which asks the listener's confirmChange, stores the value, updates the label and calls
 * onChanged, while onBeforeChange runs on every tap before the list opens. Popup rows read the
 * outer strategy field to mark the current choice with a check and selected state.
 * setAgreeStrategy leaves agreedByAccount holding a flag for at most one user id.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.brinerix.trader.util.DensityUtil;
import com.o.android.ui.OPopupMenu;
import com.brinerix.trader.R;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyMenu extends RelativeLayout {

    public static final class StrategyType {
        /**
         * values() hands out a copy of this array, so callers can't change the shared order LIMIT
         * through TWAP.
         */
        private static final int[] VALUES = new int[]{StrategyType.LIMIT, StrategyType.TRIGGER,
                StrategyType.TRAIL, StrategyType.ICEBERG, StrategyType.TWAP};
        public static final int LIMIT = 1;
        public static final int TRIGGER = 2;
        public static final int TRAIL = 3;
        public static final int ICEBERG = 4;
        public static final int TWAP = 5;

        public static int[] values() {
            return VALUES.clone();
        }

        protected StrategyType() {
        }
    }

    class MenuItemView extends OItemView<MenuItem> {

        public MenuItemView(final Context context) {
            super(context);
        }

        protected TextView titleView;

        @Override
        public void onCreate() {
            setContentView(R.layout.menu_item_trade_strategy_type);
            // menuWidth is filled from the anchor before the popup shows; zero or less keeps the
            // row's default minimum width.
            int width = ((MenuAdapter) getAdapter()).menuWidth;
            if (width > 0) {
                setMinimumWidth(width);
            }

            titleView = (TextView) getViewById(R.id.txt_title);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    PopupMenuAdapter adapter = (PopupMenuAdapter) getAdapter();
                    adapter.getMenu().dismiss();
                    // The current strategy's row is marked selected in onResume, so tapping it
                    // only closes the popup and fires no callbacks.
                    if (!view.isSelected()) {
                        setStrategy(mDataProvider.type);
                    }
                }
            });
        }

        @Override
        public void onResume() {
            titleView.setText(mDataProvider.label);

            // Compares against the enclosing menu's strategy, so at most one row gets the check
            // mark and selected state.
            if (mDataProvider.type == strategy) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
                setSelected(true);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setSelected(false);
            }
        }
    }

    final class MenuAdapter extends PopupMenuAdapter<MenuItem> {

        /**
         * Stays 0 unless set; each popup sets it to the anchor's measured width minus 10dp.
         */
        int menuWidth;

        @Override
        public final OItemView<MenuItem> createItemView() {
            return new MenuItemView(getContext());
        }
    }

    final class MenuItem {

        public int type;
        public String label;

        public MenuItem(final int type, final int labelId) {
            this.type = type;
            // Resolves the label once, through the menu's context, when the item is built.
            this.label = getContext().getString(labelId);
        }
    }

    public Map<String, Boolean> agreedByAccount = new HashMap<>();
    /**
     * Starts at 0, which matches no StrategyType, so the label keeps its layout text and no popup
     * row is checked until setStrategy stores a value.
     */
    int strategy;
    TextView strategyText;

    public StrategyMenu(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public StrategyMenu(final Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public StrategyMenu(final Context context) {
        super(context);

        initView();
    }

    void initView() {
        inflate(getContext(), R.layout.layout_futures_stratety_menu, this);
        strategyText = (TextView) findViewById(R.id.txt_strategy);
        ImageView imgSpinner = (ImageView) findViewById(R.id.img_spinner);
        imgSpinner.setSelected(true);

        strategyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Runs on each tap, before the item list and popup are built.
                if (listener != null) {
                    listener.onBeforeChange();
                }

                // The list and adapter are rebuilt on every tap, so labels and width follow the
                // current context and anchor size.
                List<MenuItem> items = new ArrayList<>();
                items.add(new MenuItem(StrategyType.LIMIT, R.string.futures_limit));
                items.add(new MenuItem(StrategyType.TRIGGER, R.string.futures_trigger));
                items.add(new MenuItem(StrategyType.TRAIL, R.string.futures_trail));
                items.add(new MenuItem(StrategyType.ICEBERG, R.string.futures_iceberg));
                items.add(new MenuItem(StrategyType.TWAP, R.string.futures_twap));
                MenuAdapter adapter = new MenuAdapter();
                adapter.setItems(items);
                adapter.menuWidth = view.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10.0f);

                final OPopupMenu popupMenu = new OPopupMenu<>(view);
                popupMenu.prepare();
                popupMenu.setAdapter(adapter);
                popupMenu.setBackgroundResource(R.drawable.popup_margin_shade);
                popupMenu.show();
            }
        });
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(final int strategy) {
        // && binds tighter than ||, so this returns when a set listener vetoes or when the value
        // is unchanged, and confirmChange is asked first even for the current value: with 3
        // stored, setStrategy(3) still calls confirmChange(3), then returns without onChanged.
        if (listener != null && !listener.confirmChange(strategy) || this.strategy == strategy) {
            return;
        }

        this.strategy = strategy;
        // A value outside 1 to 5 is still stored and reported to onChanged, but leaves the label
        // text as it was.
        if (strategy == StrategyType.LIMIT) {
            strategyText.setText(R.string.futures_limit);
        } else if (strategy == StrategyType.TRIGGER) {
            strategyText.setText(R.string.futures_trigger);
        } else if (strategy == StrategyType.TRAIL) {
            strategyText.setText(R.string.futures_trail);
        } else if (strategy == StrategyType.ICEBERG) {
            strategyText.setText(R.string.futures_iceberg);
        } else if (strategy == StrategyType.TWAP) {
            strategyText.setText(R.string.futures_twap);
        }
        if (listener != null) {
            listener.onChanged(strategy);
        }
    }

    public void setAgreeStrategy(final boolean agree) {
        // While logged out the map is left untouched; when logged in it is cleared first so it
        // holds only the current user id's flag.
        if (LoginManager.isLoggedIn(getContext())) {
            this.agreedByAccount.clear();
            this.agreedByAccount.put(GlobalSettings.getUserId(getContext()), agree);
        }
    }

    // True when every bit of the mask is set in flags.
    public static boolean matchesFlagMask(final long flags) {
        // Only the mask bits are compared, so extra set bits in flags don't matter, and flags of 0
        // always give false.
        final long mask = 0xb10000L;
        return (flags & mask) == mask;
    }

    public void setOnChangeStrategyListener(final OnChangeStrategyListener listener) {
        this.listener = listener;
    }

    /**
     * One listener at most; setting null turns off the veto and every callback.
     */
    OnChangeStrategyListener listener;

    public interface OnChangeStrategyListener {

        void onChanged(int strategy);

        /**
         * Returning false cancels the change before the stored strategy or the label is touched.
         */
        boolean confirmChange(int strategy);

        void onBeforeChange();
    }
}
