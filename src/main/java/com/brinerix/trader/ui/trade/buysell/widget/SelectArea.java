/*
 * Title view for choosing an order strategy type. Tapping it opens a popup listing the types, and
 * picking an unselected entry stores its value, shows its label and notifies the
 * StrategyTypeListener. The OCO entry is offered only while setTrading(true) is in effect, and
 * this flag is read each time the menu opens. applyStrategyType sets the type and title directly
 * without notifying, and all three constructors perform the same inflation and click setup.
 */
package com.brinerix.trader.ui.trade.buysell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.adapter.OItemView;
import com.o.android.adapter.PopupMenuAdapter;
import com.o.android.ui.OPopupMenu;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.R;

import java.util.ArrayList;
import java.util.List;

public class SelectArea extends RelativeLayout {

	/**
	 * Integer constants for strategy types, 1 through 6; the popup menu lists OCO before TRAILING,
	 * unlike the order in VALUES.
	 */
	public static final class StrategyType {

		public static final int LIMIT = 1;

		public static final int TRIGGER = 2;

		public static final int TRAILING = 3;

		public static final int OCO = 4;

		public static final int ICEBERG = 5;

		public static final int TWAP = 6;

		private static final int[] VALUES = new int[] { LIMIT, TRIGGER, TRAILING, OCO, ICEBERG, TWAP };

		/**
		 * Returns a copy, so callers cannot change the shared VALUES array.
		 */
		public static int[] values() {
			return VALUES.clone();
		}

		/**
		 * Protected, so instances can only be made within the package or by subclasses.
		 */
		protected StrategyType() { }
	}

	public interface StrategyTypeListener {

		public void onStrategyTypeChanged(int type);
	}

	class MenuItemView extends OItemView<StrategyTypeItem> {

		protected TextView titleView;

		public MenuItemView(Context context) {
			super(context);
		}

		/**
		 * Applies the adapter's minWidth only when it is positive, so an anchor that yields zero
		 * or less after the 10dp subtraction keeps the default width. A click first dismisses the
		 * menu, then applies the type only if this row is not already selected.
		 */
		@Override
		public void onCreate() {
			setContentView(R.layout.menu_item_trade_strategy_type);
			int w = ((MenuAdapter) getAdapter()).minWidth;
			if (w > 0) {
				setMinimumWidth(w);
			}
			titleView = (TextView) getViewById(R.id.txt_title);
			setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					((PopupMenuAdapter) getAdapter()).getMenu().dismiss();
					if (!v.isSelected()) {
						setStrategyType(mDataProvider);
					}
				}
			});
		}

		/**
		 * Marks the row of the current type with the check drawable and with the selected state
		 * that the click handler tests.
		 */
		@Override
		public void onResume() {
			titleView.setText(mDataProvider.label);
			if (mDataProvider.value == SelectArea.this.strategyType) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
				setSelected(true);
			} else {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				setSelected(false);
			}
		}
	}

	final class MenuAdapter extends PopupMenuAdapter<StrategyTypeItem> {

		/**
		 * Anchor width minus the pixel value DensityUtil.dpToPx returns for 10dp, set before the
		 * menu is shown; for example, a 300px anchor with dpToPx returning 20 gives 280.
		 */
		int minWidth;

		@Override
		public final OItemView<StrategyTypeItem> createItemView() {
			return new MenuItemView(getContext());
		}

	}

	final class StrategyTypeItem {

		public int value;

		public String label;

		/**
		 * The label is resolved from the string resource once, at construction, through the
		 * enclosing view's context.
		 */
		public StrategyTypeItem(int type, int label) {
			super();
			this.value = type;
			this.label = getContext().getString(label);
		}
	}

	TextView titleView;
	StrategyTypeListener strategyListener;
	int strategyType;
	/**
	 * Decides whether the OCO entry is offered; false until setTrading is called.
	 */
	private boolean tradingEnabled;

	public int getStrategyType() {
		return strategyType;
	}

	/**
	 * Does nothing when the item's value equals the current type, so the listener fires only on an
	 * actual change.
	 */
	public void setStrategyType(StrategyTypeItem item) {
		if (strategyType != item.value) {
			strategyType = item.value;
			titleView.setText(item.label);
			if (strategyListener != null) {
				strategyListener.onStrategyTypeChanged(item.value);
			}
		}
	}

	public void setTrading(boolean enabled) {
		this.tradingEnabled = enabled;
	}

	public void setOnChangeStrategyTypeListener(StrategyTypeListener strategyListener) {
		this.strategyListener = strategyListener;
	}

	/**
	 * Unlike setStrategyType, this never notifies the listener; a value outside the known
	 * constants is stored but leaves the title text unchanged.
	 */
	public final void applyStrategyType(int type) {
		this.strategyType = type;
		switch (type) {
		case StrategyType.LIMIT:
			titleView.setText(R.string.title_limit_order);
			break;
		case StrategyType.TRIGGER:
			titleView.setText(R.string.title_trigger_order);
			break;
		case StrategyType.OCO:
			titleView.setText(R.string.trading_oco);
			break;
		case StrategyType.TRAILING:
			titleView.setText(R.string.trading_trail);
			break;
		case StrategyType.ICEBERG:
			titleView.setText(R.string.title_iceberg_order);
			break;
		case StrategyType.TWAP:
			titleView.setText(R.string.title_twap_order);
			break;
		}
	}

	/**
	 * Inflates the layout into this view and builds a fresh item list and adapter on every tap, so
	 * the OCO entry follows the tradingEnabled value at that moment.
	 */
	public SelectArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.layout_trade_selectarea, this);
		titleView = (TextView) findViewById(R.id.txt_select);
		
		titleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				List<StrategyTypeItem> itemList = new ArrayList<StrategyTypeItem>();
				itemList.add(new StrategyTypeItem(StrategyType.LIMIT, R.string.title_limit_order));
				itemList.add(new StrategyTypeItem(StrategyType.TRIGGER, R.string.title_trigger_order));
				if (tradingEnabled) {
					itemList.add(new StrategyTypeItem(StrategyType.OCO, R.string.trading_oco));
				}
				itemList.add(new StrategyTypeItem(StrategyType.TRAILING, R.string.trading_trail));
				itemList.add(new StrategyTypeItem(StrategyType.ICEBERG, R.string.title_iceberg_order));
				itemList.add(new StrategyTypeItem(StrategyType.TWAP, R.string.title_twap_order));
				MenuAdapter adapter = new MenuAdapter();
				adapter.setItems(itemList);
				adapter.minWidth = view.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10.0F);
				OPopupMenu menu = new OPopupMenu<>(view);
				menu.prepare();
				menu.setAdapter(adapter);
				menu.setBackgroundResource(R.drawable.popup_margin_shade);
				menu.show();
			}
		});
	}

	/**
	 * Same setup as the attribute-set constructor.
	 */
	public SelectArea(Context context) {
		super(context);
		inflate(getContext(), R.layout.layout_trade_selectarea, this);
		titleView = (TextView) findViewById(R.id.txt_select);
		
		titleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				List<StrategyTypeItem> itemList = new ArrayList<StrategyTypeItem>();
				itemList.add(new StrategyTypeItem(StrategyType.LIMIT, R.string.title_limit_order));
				itemList.add(new StrategyTypeItem(StrategyType.TRIGGER, R.string.title_trigger_order));
				if (tradingEnabled) {
					itemList.add(new StrategyTypeItem(StrategyType.OCO, R.string.trading_oco));
				}
				itemList.add(new StrategyTypeItem(StrategyType.TRAILING, R.string.trading_trail));
				itemList.add(new StrategyTypeItem(StrategyType.ICEBERG, R.string.title_iceberg_order));
				itemList.add(new StrategyTypeItem(StrategyType.TWAP, R.string.title_twap_order));
				MenuAdapter adapter = new MenuAdapter();
				adapter.setItems(itemList);
				adapter.minWidth = view.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10.0F);
				OPopupMenu menu = new OPopupMenu<>(view);
				menu.prepare();
				menu.setAdapter(adapter);
				menu.setBackgroundResource(R.drawable.popup_margin_shade);
				menu.show();
			}
		});
	}

	/**
	 * Same setup again, with the given default style passed to the parent.
	 */
	public SelectArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.layout_trade_selectarea, this);
		titleView = (TextView) findViewById(R.id.txt_select);
		
		titleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				List<StrategyTypeItem> itemList = new ArrayList<StrategyTypeItem>();
				itemList.add(new StrategyTypeItem(StrategyType.LIMIT, R.string.title_limit_order));
				itemList.add(new StrategyTypeItem(StrategyType.TRIGGER, R.string.title_trigger_order));
				if (tradingEnabled) {
					itemList.add(new StrategyTypeItem(StrategyType.OCO, R.string.trading_oco));
				}
				itemList.add(new StrategyTypeItem(StrategyType.TRAILING, R.string.trading_trail));
				itemList.add(new StrategyTypeItem(StrategyType.ICEBERG, R.string.title_iceberg_order));
				itemList.add(new StrategyTypeItem(StrategyType.TWAP, R.string.title_twap_order));
				MenuAdapter adapter = new MenuAdapter();
				adapter.setItems(itemList);
				adapter.minWidth = view.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10.0F);
				OPopupMenu menu = new OPopupMenu<>(view);
				menu.prepare();
				menu.setAdapter(adapter);
				menu.setBackgroundResource(R.drawable.popup_margin_shade);
				menu.show();
			}
		});
	}
}
