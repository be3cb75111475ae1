/*
 * Shows the user's open futures positions for the currently selected contract in a pull-to-refresh
 * list, and lets the user close a position or add margin to it. loadHoldings fetches all holdings,
 * splits each into a long item (side 1) and a short item (side 2), groups them by contract id, and
 * shows only the selected ticker's group. In fixed-margin mode it first calls loadUserInfo and
 * fills the adapter only after that succeeds. Each row renders its PositionItem using the shared
 * ticker map, bondType, userInfo and the formats built in onCreate and setSymbol, so onCreate must
 * run before onResume or refresh. The row buttons open dialogs whose callbacks send close, trade
 * or add-margin requests and then reload holdings.
 */
package com.brinerix.trader.ui.futures.order;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.LifecycleHelper;
import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.o.android.ui.OPullRefreshList;
import com.o.android.ui.pullrefresh.OPullRefreshListView;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.FutureAddFixedBondRequest;
import com.brinerix.trader.request.FutureAddFixedBondRequest.FutureAddFixedBondReq;
import com.brinerix.trader.request.FutureDealAllRequest;
import com.brinerix.trader.request.FutureDealAllRequest.FutureDealAllReq;
import com.brinerix.trader.request.FutureHoldingRequest;
import com.brinerix.trader.request.FutureHoldingRequest.FutureHoldingReq;
import com.brinerix.trader.request.FutureHoldingRequest.FutureHoldingRes;
import com.brinerix.trader.request.FutureHoldingRequest.Holding;
import com.brinerix.trader.request.FutureNetHelper;
import com.brinerix.trader.request.FutureTickerRequest.Ticker;
import com.brinerix.trader.request.FutureUserInfoRequest;
import com.brinerix.trader.request.FutureUserInfoRequest.FutureUserInfoReq;
import com.brinerix.trader.request.FutureUserInfoRequest.FutureUserInfoRes;
import com.brinerix.trader.request.futures.FutureTradeRequest;
import com.brinerix.trader.request.futures.FutureTradeRequest.FutureTradeReq;
import com.brinerix.trader.ui.futures.FuturesTickerHolder;
import com.brinerix.trader.ui.futures.Refreshable;
import com.brinerix.trader.ui.futures.menu.FuturesOpenPositionsView.PositionItem;
import com.brinerix.trader.util.AnalyticsEvents;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.MultiStateView;
import com.brinerix.trader.widget.ODialogFragment;
import com.brinerix.trader.widget.OToast;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FuturesOpenPositionsViewV2 extends MultiStateView implements Refreshable {

	protected OPullRefreshList listView;

	protected OpenPositionAdapter adapter;

	/**
	 * The selected contract's items from the latest holdings load, shared with loadUserInfo, which
	 * fills the adapter with them later; null when the response had no holding for that contract.
	 */
	protected List<PositionItem> positions;

	/**
	 * 0 selects the BTC symbol and BTC force price in rows; any other value selects LTC, and 1
	 * also switches the invalid-price dialog to three decimals.
	 */
	protected int symbolType = 0;
	protected String btcSymbol;
	protected String ltcSymbol;
	protected String availableContractSuffix;
	protected String usdSymbol;
	protected String cnySymbol;
	/**
	 * Starts as cross margin and is overwritten by the holdings response and again by the
	 * user-info response; every row reads it to choose between the cross and fixed layouts.
	 */
	protected int bondType = FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN;

	protected NumberFormat amountFormat;
	protected NumberFormat rateFormat;
	protected NumberFormat priceFormat;
	protected NumberFormat profitFormat;
	protected NumberFormat bondFormat;
	protected NumberFormat detailFormat;

	/**
	 * Non-null only after loadUserInfo succeeds; rows show the add-margin button, and its click
	 * does anything, only while this is set.
	 */
	protected FutureUserInfoRequest.Info	userInfo;

	public FuturesOpenPositionsViewV2 (Context context) {
		super (context);
	}
	
	public FuturesOpenPositionsViewV2 (Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	/**
	 * Rebuilds priceFormat and profitFormat for the given symbol; profitFormat is fixed to HALF_UP
	 * here, while priceFormat gets its rounding mode set before every use in the rows.
	 */
	public void setSymbol (int symbol) {
		symbolType = symbol;
		
		priceFormat = FuturesSettings.getNumberFormat(getContext(), symbolType);
		profitFormat = FuturesSettings.getNumberFormat(getContext(), symbolType);
		profitFormat.setRoundingMode(RoundingMode.HALF_UP);
	}
	
	/**
	 * Tickers keyed by contract id, used to derive contract value (unitAmount / last) and the
	 * close dialog's starting price; this class only adds or replaces entries, never removes them.
	 */
	protected LongSparseArray<Ticker> tickers = new LongSparseArray<Ticker>();
	/**
	 * A null list is ignored; a ticker whose contractId is already present replaces the stored
	 * one.
	 */
	public void setTickerList (List<Ticker> tickers) {
		if (tickers == null) return;

		for (Ticker t : tickers)
			this.tickers.put(t.contractId, t);
	}

	@Override
	public final void onCreate () {
		// The base onCreate runs first and the layout is set before any findView call, because
		// every lookup below depends on that content view.
		super.onCreate();
		setContentView(R.layout.view_list);

		Resources r = getResources();
		btcSymbol = r.getString(R.string.btc_symbol);
		ltcSymbol = r.getString(R.string.ltc_symbol);
		availableContractSuffix = r.getString(R.string.futures_available_cont);

		usdSymbol = "$";
		cnySymbol = "\uffe5";

		toast = (OToast) findView(R.id.toast);

		adapter = new OpenPositionAdapter();

		listView = (OPullRefreshList) findView(R.id.list_view);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The footer is added as non-selectable, so it takes no clicks.
		listView.addFooterView(View.inflate(getContext(), R.layout.view_list_footer, null), null, false);
		// A pull cancels any visible toast and reloads with refresh=true, the only caller that
		// asks for a background request.
		listView.setOnRefreshListener(new OPullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				toast.cancel();
				loadHoldings(true);
			}
		});
		listView.setAdapter(adapter);

		// All four formats use Locale.US so the decimal separator is a dot whatever the device
		// locale; with UP rounding and two digits, 0.123 shows as "0.13", while rateFormat with
		// one digit shows 2.51 as "2.6".
		amountFormat = NumberFormat.getNumberInstance(Locale.US);
		amountFormat.setRoundingMode(RoundingMode.UP);
		amountFormat.setMaximumFractionDigits(2);

		rateFormat = NumberFormat.getNumberInstance(Locale.US);
		rateFormat.setRoundingMode(RoundingMode.UP);
		rateFormat.setMaximumFractionDigits(1);

		bondFormat = NumberFormat.getNumberInstance(Locale.US);
		bondFormat.setRoundingMode(RoundingMode.UP);
		bondFormat.setMaximumFractionDigits(4);

		// detailFormat rounds HALF_UP to four digits, so 0.12345 shows as "0.1235"; bondFormat
		// rounds UP to four digits instead.
		detailFormat = NumberFormat.getNumberInstance(Locale.US);
		detailFormat.setRoundingMode(RoundingMode.HALF_UP);
		detailFormat.setMaximumFractionDigits(4);
	}
	
	@Override
	public final void onResume () {
		// The symbol and tickers are re-read from FuturesTickerHolder before loading, so rows
		// built from the new response format with current values.
		super.onResume();

		setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
		setTickerList(FuturesTickerHolder.getInstance().tickers);
		loadHoldings(false);
	}
	
	@Override
	public final void onPause () {
		// Dismisses the last close or add-margin dialog opened from a row and drops the reference,
		// so a paused view does not keep that dialog showing.
		super.onPause();
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Contract id to that contract's long and short items; cleared and rebuilt on each successful
	 * holdings load.
	 */
	HashMap<Long, List<PositionItem>> positionsByContract = new HashMap<Long, List<PositionItem>>();
	/**
	 * Calls LifecycleHelper.stopStopables on this view before building the new request; the
	 * refresh flag only controls whether the request runs in the background.
	 */
	protected final void loadHoldings (boolean refresh) {
		LifecycleHelper.stopStopables(this, false);
		FutureHoldingReq req = new FutureHoldingReq();
		FutureHoldingRequest request = new FutureHoldingRequest();
		request.setRequest(req);
		request.addListener(new AbstractNetTask() {

			@Override
			public void onComplete(NetTask task, Object result) {
				FutureHoldingRes res = (FutureHoldingRes)result;
				//显示最新的持仓信息
				listView.completeRefresh();
				positionsByContract.clear();
				// Each holding yields up to two items sharing the same Holding and the
				// response-wide BTC and LTC force prices, for example buy_amount 5 and sell_amount
				// 0 give only a long item.
				for (int i=0, isize=res.holding.size(); i<isize; ++i) {
					ArrayList<PositionItem> hi = new ArrayList<PositionItem>();
					Holding holding = res.holding.get(i);
					if (holding.buy_amount > 0.0) {
						PositionItem item = new PositionItem();
						item.side = 1;
						item.holding = holding;
						item.btcForcePrice = res.force_liqu_price_btc;
						item.ltcForcePrice = res.force_liqu_price_ltc;
						hi.add(item);
					}
					if (holding.sell_amount > 0.0) {
						PositionItem item = new PositionItem();
						item.side = 2;
						item.holding = holding;
						item.btcForcePrice = res.force_liqu_price_btc;
						item.ltcForcePrice = res.force_liqu_price_ltc;
						hi.add(item);
					}
					// When several holdings share a contract id, the newer holding's items come
					// first and the earlier ones follow, so holdings A (long) then B (short) on
					// one contract give [B short, A long].
					if(positionsByContract.containsKey(holding.contractId)){
						hi.addAll(positionsByContract.get(holding.contractId));
					}
					positionsByContract.put(holding.contractId, hi);
				}
				// With no selected ticker nothing below runs, so the adapter keeps whatever items
				// it had before.
				if (FuturesTickerHolder.getInstance().getSelectedTicker()!=null) {
					positions = positionsByContract.get(FuturesTickerHolder.getInstance().getSelectedTicker().contractId);
					// Null means the response had no holding for this contract; an empty list
					// means holdings existed but every buy and sell amount was zero, and both
					// cases show the no-positions message.
					if(positions == null){
						adapter.setItems(new ArrayList<PositionItem>());
						toast.showResource(R.string.futures_open_position_none);
					}else{
						if(positions.size() == 0){
							adapter.setItems(positions);
							toast.showResource(R.string.futures_open_position_none);
						}else{
							// bondType is taken from the response only when there are items to
							// show; in fixed-margin mode the adapter is filled by loadUserInfo, so
							// rows first render with userInfo already set.
							bondType = res.bondType;
							if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_FIXED_MARGIN) {
								// bondType 等于 2 时，得到用户信息
								userInfo = null;
								loadUserInfo();
							} else {
								adapter.setItems(positions);
							}
						}
                        // Scrolls to the top after every load in which the selected contract had
                        // an entry, empty or not.
                        listView.setSelection(0);
					}
				}
			}

			@Override
			public void onException(QueueItem item, Exception e) {
				// On failure the list is emptied rather than left with stale positions, and the
				// error goes to ExceptionHandler.
				listView.completeRefresh();
				adapter.setItems(new ArrayList<PositionItem>());
				ExceptionHandler.handle(e, FuturesOpenPositionsViewV2.this);
			}
		});
		request.setRunInBackground(refresh);
		sendRequest(request);
	}

	/**
	 * On success this overwrites bondType with the user-info value and fills the adapter with the
	 * positions captured by loadHoldings; on failure the adapter is not refilled, so the list
	 * keeps its previous items.
	 */
	protected final void loadUserInfo () {
		FutureUserInfoReq req = new FutureUserInfoReq();
        FutureUserInfoRequest request = new FutureUserInfoRequest();
        request.setRequest(req);
        request.addListener(new AbstractNetTask() {

            @Override
            public void onComplete(NetTask task, Object result) {
                FutureUserInfoRes res = (FutureUserInfoRes)result;
                bondType = res.info.bondType;
                userInfo = res.info;
                adapter.setItems(positions);
            }

            @Override
            public void onException(QueueItem item, Exception e) {
                listView.completeRefresh();
                ExceptionHandler.handle(e, FuturesOpenPositionsViewV2.this);
            }
        });

        sendRequest(request);
	}

	/**
	 * Rows report themselves as disabled, so the list does not treat them as clickable; only the
	 * buttons inside a row react to taps.
	 */
	final class OpenPositionAdapter extends ItemAdapter<PositionItem> {

		@Override
		public final boolean isEnabled(int position) {
			return false;
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public final OItemView<PositionItem> createItemView() {
			return new OpenPositionItemView(getContext());
		}
	}

	class OpenPositionItemView extends OItemView<PositionItem> {

		/**
		 * A format string that takes the lever rate formatted by NumberFormats.formatNumber as its
		 * only argument.
		 */
		final String leverageFormat	= getResources().getString(R.string.futures_leverage_value);
		final int greenColor	= getResources().getColor(R.color.futures_green);
		final int redColor		= getResources().getColor(R.color.futures_red);

		protected TextView sideText;
		protected TextView holdingText;
		protected TextView avgPriceText;
		protected TextView availableText;
		protected TextView marginText;		//仓位盈余保证金
		protected TextView flatPriceText;	//平仓均价
		protected TextView flatPriceTypeText;	//平仓均价类型
		protected TextView profitText;		//已实现盈亏
		protected TextView profitRateText;	//已实现盈亏百分比
		protected LinearLayout	itemLayout;
		protected LinearLayout marginLayout;
		protected View marginLine;
		protected LinearLayout flatPriceLayout;
		protected View flatPriceLine;
		protected TextView	addMarginButton;
		protected TextView	closeButton;

		protected TextView	estimatedText;	//强平价格

		public OpenPositionItemView(Context context) {
			super(context);
		}

		/**
		 * Views and button listeners are bound once per row view; onResume fills them for
		 * whichever item the view currently holds.
		 */
		@Override
		public void onCreate() {
			setContentView(R.layout.list_item_open_position_v2);

			sideText = (TextView) getViewById(R.id.side);
			holdingText = (TextView) getViewById(R.id.holding);
			avgPriceText = (TextView) getViewById(R.id.avg);
			availableText = (TextView) getViewById(R.id.avaiable);
			marginText = (TextView) getViewById(R.id.margin);
			flatPriceText = (TextView) getViewById(R.id.flat_price);
			flatPriceTypeText = (TextView) getViewById(R.id.tv_flat_price_type);
			profitRateText = (TextView) getViewById(R.id.profit_rate);
			profitText = (TextView) getViewById(R.id.profit);

			marginLine = getViewById(R.id.margin_line);
			marginLayout = (LinearLayout) getViewById(R.id.ll_margin);
			addMarginButton = (TextView) getViewById(R.id.fixed_add_margin);
			closeButton = (TextView) getViewById(R.id.fixed_close);
			itemLayout = (LinearLayout) getViewById(R.id.ll_item);

			flatPriceLayout = (LinearLayout) getViewById(R.id.ll_flat_price);
			flatPriceLine = getViewById(R.id.line_flat_price);

			//获取强平价格view
			estimatedText = (TextView) getViewById(R.id.futures_estimated);

			// close 按钮
			closeButton.setOnClickListener(closeClickListener);

			// 追加保证金
			addMarginButton.setOnClickListener(addMarginClickListener);
		}

        /***********************************
		 * 平仓
		 ***********************************/
		protected View.OnClickListener closeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ticker for the row's contract supplies the starting price and contract
				// value, so without a cached ticker the click does nothing.
				Ticker ticker = tickers.get(mDataProvider.holding.contractId);
				if (ticker != null) {
                    //确保仓位前面的仓位按钮点击时显示在视图
					listView.setSelection(getPosition()+1);

					FuturesClosePositionDialogV2 dialog = new FuturesClosePositionDialogV2();
					dialog.setCoinType(symbolType);
					dialog.setInitialPrice(ticker.last);
					// Contract value in coin per contract, for example unitAmount 100 and last 400
					// give 0.25.
					dialog.setContractValue(ticker.unitAmount / ticker.last);
					dialog.setPosition(mDataProvider);
					dialog.context = getContext();
					// Closing everything goes through closePosition, while a partial close with a
					// chosen price and size goes through submitTrade unconfirmed.
					dialog.setCloseAllListener(new FuturesClosePositionDialogV2.OnCloseAllConfirmedListener() {

						@Override
						public void onConfirm(){
							closePosition();
						}
					});
					dialog.setCloseListener(new FuturesClosePositionDialogV2.OnCloseListener() {
						@Override
						public void onClose(double price, int size) {
							submitTrade(price, size, false);
						}
					});
					// The cast requires this view's context to be a FragmentActivity.
					dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "MarginNotesActivity");
					//记录弹窗
					FuturesOpenPositionsViewV2.this.dialog = dialog;
					AnalyticsEvents.trackEvent(getContext(), "CNY_Future_Position_Close", "USD_Future_Position_Close");
				}
			}
		};

		/***********************************
		 * 追加保证金
		 ***********************************/
		protected View.OnClickListener addMarginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without loaded user info, which only happens in fixed-margin mode, the click is
				// ignored.
				if (userInfo != null) {
                    //确保仓位前面的仓位按钮点击时显示在视图
                    listView.setSelection(getPosition() + 1);
					FuturesAddMarginDialogV2 dialog = new FuturesAddMarginDialogV2();
					dialog.setCoinType(symbolType);
					dialog.setPosition(mDataProvider);
					dialog.setUserInfo(userInfo);
					dialog.setListener(new FuturesAddMarginDialogV2.OnMarginAddedListener() {
						@Override
						public void onMarginAdded(double marginAdded) {
							// The add-margin request uses the row's contract, lever rate and side
							// as its type; on success holdings are reloaded so the new margin and
							// flat price appear.
							FutureAddFixedBondReq req = new FutureAddFixedBondReq();
							req.amount = marginAdded;
							req.contractId = mDataProvider.holding.contractId;
							req.type = mDataProvider.side;
							req.leverRate = mDataProvider.holding.lever_rate;
							FutureAddFixedBondRequest request = new FutureAddFixedBondRequest();
							request.setRequest(req);
							request.addListener(new AbstractNetTask() {
								@Override
								public void onComplete(NetTask task, Object result) {
									loadHoldings(false);
									toast.showResource(R.string.futures_positons_msg_add_margin_success, 3000);
								}

								@Override
								public void onException(QueueItem item, Exception e) {
									ExceptionHandler.handle(e, FuturesOpenPositionsViewV2.this);
								}
							});
							// Sent in the foreground with the UI blocked while it runs.
							request.setRunInBackground(false);
							request.setBlockUI(true);
							sendRequest(request);
						}
					});
					dialog.context = getContext();
					dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "MarginNotesActivity");
					//记录弹窗
					FuturesOpenPositionsViewV2.this.dialog = dialog;
				}
			}
		};

		/**
		 * Closes the whole side in one request: type 3 for a long row (side 1), 4 for a short row;
		 * after success the reload is posted 2000 ms later through handler instead of running at
		 * once.
		 */
		protected final void closePosition () {
			FutureDealAllReq req = new FutureDealAllReq();
			req.contractId = mDataProvider.holding.contractId;
			req.symbol = symbolType;
			req.leverRate = mDataProvider.holding.lever_rate;
			if (mDataProvider.side == 1) {
				req.type = 3;
			}else {
				req.type = 4;
			}
			FutureDealAllRequest request = new FutureDealAllRequest();
			request.setRequest(req);
			request.addListener(new AbstractNetTask() {

				@Override
				public void onComplete(NetTask task, Object result) {
					// 重新加载交易数据
                    handler.postDelayed(refreshTask, 2000L);
					toast.showResource(R.string.futures_trade_success, 3000);
				}

				@Override
				public void onException(QueueItem item, Exception e) {
					ExceptionHandler.handle(e, FuturesOpenPositionsViewV2.this);
				}
			});
			request.setRunInBackground(false);
			request.setBlockUI(true);
			sendRequest(request);
		}

		/**
		 * Sends a priced close with matchPrice 0; current_symbol is 1 only on a first, unconfirmed
		 * attempt when the price setting is non-zero, so with setting 1 the first try sends 1 and
		 * the retry from the invalid-price dialog sends 0.
		 */
		protected final void submitTrade (double price, final int size, boolean comfirmed) {
			FutureTradeReq req = new FutureTradeReq();
			req.contractId = mDataProvider.holding.contractId;
			req.symbol = symbolType;
			req.leverRate = mDataProvider.holding.lever_rate;
			req.matchPrice = 0;
			if (mDataProvider.side == 1) {
				req.type = 3;
			} else {
				req.type = 4;
			}
			if (!comfirmed && FuturesSettings.getPrices(getContext()) != 0) {
				req.current_symbol = 1;
			} else {
				req.current_symbol = 0;
			}
			req.price = price;
			req.amount = size;
			FutureTradeRequest request = new FutureTradeRequest();
			request.setRequest(req);
			request.addListener(new AbstractNetTask() {

				@Override
				public void onComplete(NetTask task, Object result) {
					// 重新加载交易数据
					loadHoldings(false);
					toast.showResource(R.string.futures_trade_success, 3000);
				}

				@Override
				public void onException(QueueItem item, Exception e) {
					// An InvalidPriceException carries a price flag, which is offered back to the
					// user with the same size; every other error goes to ExceptionHandler.
					if (e instanceof FutureNetHelper.InvalidPriceException) {
						double priceFlag = ((FutureNetHelper.InvalidPriceException)e).getPriceFlag();
						showInvalidPriceDialog(priceFlag, size);
					} else {
						ExceptionHandler.handle(e, FuturesOpenPositionsViewV2.this);
					}
				}
			});
			request.setRunInBackground(false);
			request.setBlockUI(true);
			sendRequest(request);
		}

		protected final void showInvalidPriceDialog (double price, final int size) {
			// The given price is converted only for display: with price setting 1, a price of 400
			// and a rate of 6.5 the message shows 2600 with the CNY symbol, while a confirmed
			// retry still submits 400.
			double displayPrice = price;
			String symbol = "$";
			if (FuturesSettings.getPrices(getContext()) == 1) {
				displayPrice = price * ExchangeRateSettings.getUsdCnyRate(getContext());
				symbol = "\uffe5";
			}
			String message;
			// symbolType 1 shows three floored decimals and every other value two.
			if (symbolType == 1) {
				message = symbol + NumberFormats.threeDecimalsFloor.format(displayPrice);
			} else {
				message = symbol + NumberFormats.twoDecimalsFloor.format(displayPrice);
			}
			final double finalPrice = price;
			DialogBuilder builder = new DialogBuilder(getContext());
			builder.setTitle(R.string.app_name);
			// The message and the toast shown alongside the dialog are chosen by side: long for
			// side 1, short otherwise.
			if(mDataProvider.side == 1){
				builder.setMessage(getResources().getString(R.string.invalid_price_dialog_close_long, message));
				toast.showResource(R.string.invalid_price_toast_close_long, 3000);
			}else{
				builder.setMessage(getResources().getString(R.string.invalid_price_dialog_close_short,message));
				toast.showResource(R.string.invalid_price_toast_close_short, 3000);
			}
			builder.setPositiveText(R.string.ok);
			builder.setNegativeText(R.string.cancel);
			builder.setListener(new DialogBuilder.DialogListener() {

				@Override
				public boolean onPositive(DialogBuilder dialog) {
					// Confirming resubmits with comfirmed=true, which forces current_symbol to 0.
					submitTrade(finalPrice, size, true);
					return false;
				}

				@Override
				public boolean onNegative() {
					return false;
				}
			});
			builder.show();
		}

		@Override
		public void onResume() {
			Context context = getContext();
			// The lever rate is wrapped in leverageFormat and appended to the side label below.
			String levelRate = String.format(leverageFormat, NumberFormats.formatNumber(mDataProvider.holding.lever_rate));

			int holding;
			int avaiable;
			// Amounts are cast to int, which truncates, so 3.7 contracts shows as 3.
			if (mDataProvider.side == 1) {
				holding = (int) mDataProvider.holding.buy_amount;
				avaiable = (int) mDataProvider.holding.buy_available_amount;
			} else {
				holding = (int) mDataProvider.holding.sell_amount;
				avaiable = (int) mDataProvider.holding.sell_available_amount;
			}
			String haoldingAmount;
			String avaiableAmount;
			// Amount setting 0 shows contract counts with the suffix; otherwise coin amounts are
			// contracts times unitAmount/last, for example 10 contracts with unitAmount 100 and
			// last 400 give 2.5, formatted to two digits for BTC or one for LTC, and both fields
			// stay blank when no ticker is cached.
			if (FuturesSettings.getAmount(getContext()) == 0) {
				haoldingAmount = holding + availableContractSuffix;
				avaiableAmount = avaiable + availableContractSuffix;
			} else {
				Ticker t = tickers.get(mDataProvider.holding.contractId);
				if (t != null) {
					double contractValue = t.unitAmount / t.last;
					if (symbolType == 0) {
						haoldingAmount = btcSymbol + amountFormat.format(holding * contractValue);
						avaiableAmount = btcSymbol + amountFormat.format(avaiable * contractValue);
					} else {
						haoldingAmount = ltcSymbol + rateFormat.format(holding * contractValue);
						avaiableAmount = ltcSymbol + rateFormat.format(avaiable * contractValue);
					}
				} else {
					haoldingAmount = "";
					avaiableAmount = "";
				}
			}

            //将持仓数量以及可平仓数量显示在前台
			holdingText.setText(haoldingAmount);
			availableText.setText(avaiableAmount);

			// Cross margin hides the margin and flat-price sections and the add-margin button, and
			// shows the account-wide force price instead.
			if (bondType == FutureUserInfoRequest.Info.BOND_TYPE_CROSS_MARGIN) {
				// bondType 等于 1 时，没有追加保证金部分
				marginLayout.setVisibility(View.GONE);
                //设置线view是否显示
				marginLine.setVisibility(View.GONE);
				addMarginButton.setVisibility(View.GONE);

				flatPriceLayout.setVisibility(View.GONE);
				flatPriceLine.setVisibility(View.GONE);
				flatPriceTypeText.setText(getResources().getString(R.string.futures_estimated));

				// BTC && LTC
				double forcePrice;
				// Force prices come from the whole holdings response, so every cross-margin row
				// for the same symbol shows the same value.
				if (symbolType == 0) {
					forcePrice = mDataProvider.btcForcePrice;
				} else {
					forcePrice = mDataProvider.ltcForcePrice;
				}
                //预防强平价格<0，解析为 0
				if (forcePrice < 0) {
					forcePrice = 0;
				}
				// priceFormat is one instance shared by all rows and branches, so its rounding
				// mode is reset before each use: HALF_UP for CNY display and UP for USD.
				if (FuturesSettings.getPrices(context) == 1) {
					priceFormat.setRoundingMode(RoundingMode.HALF_UP);
					double displayForcePrice = forcePrice * ExchangeRateSettings.getUsdCnyRate(context);
					estimatedText.setText(Html.fromHtml(getResources().getString(R.string.futures_estimated_header, cnySymbol+priceFormat.format(displayForcePrice))));
				} else {
					priceFormat.setRoundingMode(RoundingMode.UP);
					estimatedText.setText(Html.fromHtml(getResources().getString(R.string.futures_estimated_header, usdSymbol+priceFormat.format(forcePrice))));
				}
				// 只在第一项显示强平价格
				if(getPosition() == 0) {
					estimatedText.setVisibility(View.VISIBLE);
				} else {
					estimatedText.setVisibility(View.GONE);
				}

				if(mDataProvider.side == 1){//多仓
					sideText.setText(getResources().getString(R.string.futures_open_position_side_long_2) + " " + levelRate);
					sideText.setTextColor(greenColor);

					itemLayout.setBackgroundResource(R.drawable.bg_futures_order);

					double buy_price_cost = mDataProvider.holding.buy_price_cost;
					if (FuturesSettings.getPrices(context) == 1){
						double costPriceCNY = buy_price_cost * ExchangeRateSettings.getUsdCnyRate(context);
						avgPriceText.setText(cnySymbol + profitFormat.format(costPriceCNY));
					}else {
						avgPriceText.setText(usdSymbol + profitFormat.format(buy_price_cost));
					}

					// Cross-margin rows show buy_bond or sell_bond, while fixed-margin rows show
					// the fixed_ bond fields.
					marginText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.buy_bond));
					profitText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + detailFormat.format(mDataProvider.holding.buy_profit));
					// The profit rate is formatted by NumberFormats.formatFixedTwo with a percent
					// sign appended.
					profitRateText.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.buy_profit_rate) + "%");
				}else { //空仓
					sideText.setText(getResources().getString(R.string.futures_open_position_side_short_2) + " " + levelRate);
					sideText.setTextColor(redColor);

					itemLayout.setBackgroundResource(R.drawable.bg_futures_order_red);

					double sell_price_cost = mDataProvider.holding.sell_price_cost;
					if (FuturesSettings.getPrices(context) == 1){
						double costPriceCNY = sell_price_cost * ExchangeRateSettings.getUsdCnyRate(context);
						avgPriceText.setText(cnySymbol + profitFormat.format(costPriceCNY));
					}else {
						avgPriceText.setText(usdSymbol + profitFormat.format(sell_price_cost));
					}
					marginText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.sell_bond));
					profitText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + detailFormat.format(mDataProvider.holding.sell_profit));
					profitRateText.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.sell_profit_rate) + "%");
				}
			} else {
				// Fixed margin hides the force price and shows each row's own flat price, margin
				// section, and the add-margin button only once userInfo is loaded.
				estimatedText.setVisibility(View.GONE);

				marginLayout.setVisibility(View.VISIBLE);
				marginLine.setVisibility(View.VISIBLE);

				// 追加保证金的按钮是否显示
				addMarginButton.setVisibility(userInfo != null ? View.VISIBLE : View.GONE);

				flatPriceTypeText.setText(getResources().getString(R.string.futures_open_position_flat_price));

				if (mDataProvider.side == 1) {//多仓
					sideText.setText(getResources().getString(R.string.futures_open_position_side_long_2) + " " + levelRate);
					sideText.setTextColor(greenColor);

					itemLayout.setBackgroundResource(R.drawable.bg_futures_order);

					double buy_price_cost = mDataProvider.holding.buy_price_cost;
					if (FuturesSettings.getPrices(context) == 1) {
						double costPriceCNY = buy_price_cost * ExchangeRateSettings.getUsdCnyRate(context);
						avgPriceText.setText(cnySymbol + profitFormat.format(costPriceCNY));
					} else {
						avgPriceText.setText(usdSymbol + profitFormat.format(buy_price_cost));
					}

					marginText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.fixed_buy_bond));
					profitText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + detailFormat.format(mDataProvider.holding.buy_profit));
					profitRateText.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.buy_profit_rate) + "%");

					// A negative flat price is shown as 0.
					double fixedFlatPrice = mDataProvider.holding.fixed_buy_flat_price;
					if (fixedFlatPrice < 0){
						fixedFlatPrice = 0;
					}

					if (FuturesSettings.getPrices(context) == 1) {
						priceFormat.setRoundingMode(RoundingMode.HALF_UP);
						double displayForcePrice = fixedFlatPrice * ExchangeRateSettings.getUsdCnyRate(context);
						flatPriceText.setText(cnySymbol + priceFormat.format(displayForcePrice));
					} else {
						// A long row rounds its USD flat price UP; a short row below rounds DOWN;
						// both use HALF_UP for CNY.
						priceFormat.setRoundingMode(RoundingMode.UP);
						flatPriceText.setText(usdSymbol + priceFormat.format(fixedFlatPrice));
					}
				} else { //空仓
					sideText.setText(getResources().getString(R.string.futures_open_position_side_short_2) + " " + levelRate);
					sideText.setTextColor(redColor);

					itemLayout.setBackgroundResource(R.drawable.bg_futures_order_red);

					double sell_price_cost = mDataProvider.holding.sell_price_cost;
					if (FuturesSettings.getPrices(context) == 1) {
						double costPriceCNY = sell_price_cost * ExchangeRateSettings.getUsdCnyRate(context);
						avgPriceText.setText(cnySymbol + profitFormat.format(costPriceCNY));
					} else {
						avgPriceText.setText(usdSymbol + profitFormat.format(sell_price_cost));
					}

					marginText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + bondFormat.format(mDataProvider.holding.fixed_sell_bond));
					profitText.setText((symbolType == 0 ? btcSymbol : ltcSymbol) + detailFormat.format(mDataProvider.holding.sell_profit));
					profitRateText.setText(NumberFormats.formatFixedTwo(mDataProvider.holding.sell_profit_rate) + "%");

					double fixedFlatPrice = mDataProvider.holding.fixed_sell_flat_price;
					if (fixedFlatPrice < 0){
						fixedFlatPrice = 0;
					}
					if (FuturesSettings.getPrices(context) == 1) {
						priceFormat.setRoundingMode(RoundingMode.HALF_UP);
						double displayForcePrice = fixedFlatPrice * ExchangeRateSettings.getUsdCnyRate(context);
						flatPriceText.setText(cnySymbol + priceFormat.format(displayForcePrice));
					} else {
						priceFormat.setRoundingMode(RoundingMode.DOWN);
						flatPriceText.setText(usdSymbol + priceFormat.format(fixedFlatPrice));
					}
				}
			}
		}
	}

	/**
	 * The last dialog opened from any row, kept so onPause can dismiss it.
	 */
	ODialogFragment   dialog;
	/**
	 * Created with the constructing thread's looper and used only for the delayed reload after
	 * closePosition succeeds.
	 */
	private Handler handler = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			loadHoldings(false);
		}
	};

	@Override
	public final void refresh() {
		toast.cancel();
		setSymbol(FuturesTickerHolder.getInstance().getCachedIndex());
		setTickerList(FuturesTickerHolder.getInstance().tickers);
		positionsByContract.clear();
		loadHoldings(false);

	}
}
