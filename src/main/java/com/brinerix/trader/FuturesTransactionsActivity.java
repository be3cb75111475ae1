/*
 * Lists futures bill records in a pull-to-refresh list. onCreate attaches an ItemViewAdapter that
 * builds one TransactionItemView per Record, plus refresh and back-button listeners. Each onResume
 * calls loadRecords(false), which requests bills filtered by recordType and passes the reply to
 * BillCallback. TransactionItemView renders one record: the date, the contract name, amount and
 * profit chosen by the record's symbol, and a type label whose colour depends on the type.
 */
package com.brinerix.trader;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.o.android.adapter.ItemViewAdapter;
import com.o.android.adapter.OItemViewX;
import com.o.android.ui.OPullRefreshList;
import com.brinerix.trader.request.FutureBillRequest;
import com.brinerix.trader.request.FutureBillRequest.FutureBillReq;
import com.brinerix.trader.request.FutureBillRequest.Record;
import com.brinerix.trader.util.DateFormatter;
import com.brinerix.trader.widget.OToast;

public class FuturesTransactionsActivity extends FuturesActionBaseActivity {

	/**
	 * Sent as the bill type filter. It stays -1 unless another class changes it.
	 */
	protected int recordType = -1;

	protected OPullRefreshList recordList;
	protected ItemViewAdapter<Record> recordAdapter;

	/**
	 * refresh only decides whether a loading indicator shows; the filter always comes from
	 * recordType.
	 */
	protected void loadRecords(boolean refresh) {
		FutureBillReq params = new FutureBillReq();
		params.type = recordType;

		FutureBillRequest request = new FutureBillRequest();
		request.setParams(params);
		request.setCallback(new BillCallback(this));
		request.setShowLoading(refresh);
		sendRequest(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_transactions);

		toast = (OToast) findView(R.id.ToastWindow);
		recordList = (OPullRefreshList) findView(R.id.RecordList);
		recordList.setOnRefreshListener(new RecordsRefreshListener(this));

		recordAdapter = new ItemViewAdapter<Record>();
		recordAdapter.setItemViewClass(TransactionItemView.class);
		recordList.setAdapter(recordAdapter);

		((ImageView) findView(R.id.bill_button)).setOnClickListener(new RecordsBackClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// false, so the reload on every resume happens without a loading overlay.
		loadRecords(false);
	}

	/**
	 * Row view. The adapter binds a Record as mDataProvider, and onResume redraws every field from
	 * it.
	 */
	public static class TransactionItemView extends OItemViewX<Record> {

		TextView mDate;
		TextView mContract;
		TextView mType;
		TextView mContractNumberLabel;
		TextView mEquityLabel;
		TextView mContractNumber;
		TextView mEquity;

		/**
		 * Resolved once per row instance. Field initializers run after super(context), so
		 * getResources() already has a context here.
		 */
		final String contract = getResources().getString(R.string.contract);
		final String btcSymbol = getResources().getString(R.string.btc_symbol);
		final String ltcSymbol = getResources().getString(R.string.ltc_symbol);
		final int green = getResources().getColor(R.color.o_green);
		final int red = getResources().getColor(R.color.o_red);
		final int black = getResources().getColor(R.color.o_black);

		public TransactionItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.layout_contract_transaction_item);

			mDate = (TextView) getViewById(R.id.trade_date);
			mContract = (TextView) getViewById(R.id.contract_name);
			mType = (TextView) getViewById(R.id.trade_type);
			mContractNumberLabel = (TextView) getViewById(R.id.contract_number_label);
			mEquityLabel = (TextView) getViewById(R.id.equity_label);
			mContractNumber = (TextView) getViewById(R.id.contract_number);
			mEquity = (TextView) getViewById(R.id.equity);
		}

		@Override
		public void onResume() {
			// mDataProvider is the Record the adapter bound to this row.
			mDate.setText(DateFormatter.format(mDataProvider.createDate));
			mContract.setText(mDataProvider.contractName);
			// 显示币种根据实际币种显示
			switch (mDataProvider.symbol) {
			// Symbol 0 uses the btc fields and 1 the ltc fields. Any other symbol leaves these
			// four views unchanged from the last time this row was drawn.
			case 0:
				mContractNumberLabel.setText(R.string.transaction_contract_number_btc);
				mEquityLabel.setText(R.string.transaction_equity_btc);
				// The amount is joined to the contract unit string, e.g. 5 becomes "5" followed by
				// that string.
				mContractNumber.setText(mDataProvider.btcContractAmount + contract);
				mEquity.setText(DateFormatter.formatProfit(mDataProvider.btcProfit) + btcSymbol);
				break;
			case 1:
				mContractNumberLabel.setText(R.string.transaction_contract_number_ltc);
				mEquityLabel.setText(R.string.transaction_equity_ltc);
				mContractNumber.setText(mDataProvider.ltcContractAmount + contract);
				mEquity.setText(DateFormatter.formatProfit(mDataProvider.ltcProfit) + ltcSymbol);
				break;
			default:
				break;
			}
			// Reset to black on every bind, so types without their own colour (-1 and 5 to 12)
			// never keep the green or red from an earlier record.
			mType.setTextColor(black);
			switch (mDataProvider.type) {
			case -1:
				mType.setText(R.string.transaction_type_all);
				break;
			case 1:
				mType.setText(R.string.transaction_type_dealpost);
				// Types 1, 4, 14 and 16 are green; 2, 3, 13 and 15 are red.
				mType.setTextColor(green);
				break;
			case 2:
				mType.setText(R.string.transaction_type_backact);
				mType.setTextColor(red);
				break;
			case 3:
				mType.setText(R.string.transaction_type_forceclose);
				mType.setTextColor(red);
				break;
			case 4:
				mType.setText(R.string.transaction_type_settleup);
				mType.setTextColor(green);
				break;
			case 5:
				mType.setText(R.string.transaction_type_usdt);
				break;
			case 6:
				mType.setText(R.string.transaction_type_dividend);
				break;
			case 7:
				mType.setText(R.string.transaction_type_bond);
				break;
			case 8:
				mType.setText(R.string.transaction_type_deforceclose);
				break;
			case 9:
				mType.setText(R.string.transaction_type_dedealpost);
				break;
			case 10:
				mType.setText(R.string.transaction_type_delivery);
				break;
			case 11:
				mType.setText(R.string.transaction_type_commission);
				break;
			case 12:
				mType.setText(R.string.transaction_type_facility);
				break;
			case 13:
				mType.setText(R.string.transaction_type_contract_bonus);
				mType.setTextColor(red);
				break;
			case 14:
				mType.setText(R.string.transaction_type_cash);
				mType.setTextColor(green);
				break;
			case 15:
				mType.setText(R.string.transaction_type_loss);
				mType.setTextColor(red);
				break;
			case 16:
				mType.setText(R.string.transaction_type_winning);
				mType.setTextColor(green);
				break;
			default:
				// Unknown type codes blank the label rather than keep old text.
				mType.setText("");
				break;
			}
		}
	}

}
