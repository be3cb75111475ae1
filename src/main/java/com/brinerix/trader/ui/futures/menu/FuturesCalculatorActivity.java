/*
 * Futures profit calculator screen: a tab picks open price, close price or amount, an on-screen
 * keypad edits that field, and every edit re-runs refreshResults to show margin, profit or loss
 * and return ratio. The keypad, clear and delete keys write into currentInput, whose tag holds the
 * active mode. A text watcher on that field parses the text into openPrice, closePrice or amount.
 * When the price setting is 1 it also converts CNY prices back to USD. The flags replaceInput,
 * settingPrice and deleting tell that watcher how the text changed. Symbol, last price and coins
 * per contract come from the launching intent.
 */
package com.brinerix.trader.ui.futures.menu;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.io.IntentExtra;
import com.o.android.ui.OTab;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.base.FuturesLoginRequiredActivity;
import com.brinerix.trader.util.ExchangeRateSettings;
import com.brinerix.trader.util.FuturesSettings;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.NumberFormats;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.widget.TabLLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;

@Deprecated
public class FuturesCalculatorActivity extends FuturesLoginRequiredActivity {
	protected LinearLayout priceLayout;

	/**
	 * Mode values double as tab indices and as the tag stored on currentInput; the keypad and
	 * watcher code read them back with Integer.valueOf(getTag().toString()).
	 */
	protected final int openPriceMode = 0;

	protected final int closePriceMode = 1;

	protected final int amountMode = 2;

	/**
	 * Last price as formatted for display, in CNY when the price setting is 1; tapping priceLayout
	 * copies it into the active price field.
	 */
	protected String priceText;

	public final DecimalFormat amountFormat = new HalfUpDecimalFormat("#.####") {
		{
			setRoundingMode(RoundingMode.CEILING);
		}
	};

	/**
	 * Field that keypad input goes to; reassigned by selectInput.
	 */
	protected TextView currentInput;

	protected int focusedFieldId = R.id.open_price;

	/**
	 * Stays true until the user types an amount. While true, refreshResults uses a default
	 * contract count and does not write the margin and profit views.
	 */
	protected boolean autoAmount = true;

	/**
	 * Set on a tab switch so the next keystroke replaces the field's text instead of appending;
	 * the text watcher clears it.
	 */
	protected boolean replaceInput = false;

	/**
	 * Both flags keep the watcher from trimming the text while the last price is pasted or a
	 * character is deleted.
	 */
	protected boolean settingPrice = false;

	protected boolean deleting = false;

	protected Handler handler = new Handler();
	protected TextView profitUnit;

	protected TextView marginUnit;

	protected TextView profitOrLossUnit;

	protected TextView lastPriceUnit;

	protected TabLLayout inputLayout;

	protected TextView margin;
	protected TextView profitOrLoss;
	protected TextView netProfit;


	protected final int openPriceTab = 0;
	protected final int closePriceTab = 1;

	/**
	 * 0 or 1 from the direction tab; 0 gives a profit when the close price is above the open
	 * price, 1 when it is below.
	 */
	protected int direction = 0;

	protected final int contractSize = 100000;
	protected final int maxAmount = 1000000;

	/**
	 * 10 or 20, set by the leverage tab.
	 */
	protected double leverage = 10;
	/**
	 * Coins per contract, from the intent; each scale is unitAmount divided by a price.
	 */
	protected double unitAmount;

	/**
	 * Kept in USD: the watcher divides CNY input by the USD/CNY rate.
	 */
	protected double openPrice;

	protected double closePrice;

	/**
	 * Typed amount: a contract count under amount setting 0; under setting 1 refreshResults
	 * converts it from coins to contracts once autoAmount is false.
	 */
	protected int amount;

	protected OTab leverageTab;

	/**
	 * 0 selects the btc strings and a two-decimal last price, 1 the ltc strings and three
	 * decimals.
	 */
	protected int symbol;

	protected double lastPrice;

	protected String valueFormat;

	protected boolean ready = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_futures_calculator);

		profitUnit = (TextView) findViewById(R.id.tv_profit_unite);
		marginUnit = (TextView) findViewById(R.id.tv_margin_unite);
		profitOrLossUnit = (TextView) findViewById(R.id.tv_profit_or_loss_unite);
		lastPriceUnit = (TextView) findViewById(R.id.last_price_unite);
		inputLayout = (TabLLayout) findViewById(R.id.ll_input);
		priceLayout = (LinearLayout) findViewById(R.id.ll_price);
		// Setting replaceInput before selectInput makes the first key on the new field overwrite
		// its old value.
		inputLayout.setmOnSelectedIndexChangedListener(new TabLLayout.OnTabSelectedListener() {
			@Override
			public void onIndexChanged(int index) {
				replaceInput = true;
				selectInput(index);
			}
		});
		selectInput(openPriceMode);

		FuturesCalculaotrExtra extra = new FuturesCalculaotrExtra();
		extra.getFrom(getIntent());

		symbol = extra.symbol;
		unitAmount = extra.unitAmount;
		lastPrice = extra.last;

		toast = (OToast) findViewById(R.id.toast);

		margin = (TextView) findViewById(R.id.margin);
		profitOrLoss = (TextView) findViewById(R.id.profit_or_loss);
		netProfit = (TextView) findViewById(R.id.net_profit);

		leverageTab = (OTab) findViewById(R.id.tab_leverage);
		leverageTab.setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
			@Override
			public void onIndexChanged(int index) {
				if (index == 0) {
					leverage = 10;
				} else {
					leverage = 20;
				}
				refreshResults();
			}
		});

		((OTab) findViewById(R.id.tab)).setOnSelectedIndexChangedListener(new OTab.SelectedIndexListener() {
			@Override
			public void onIndexChanged(int index) {
				direction = index;
				refreshResults();
			}
		});

		TextView amountSuffix = (TextView) findViewById(R.id.amount_suffix);
		// Amount setting 1 means amounts are entered in coins, so the amount suffix shows the
		// coin.
		if (FuturesSettings.getAmount(FuturesCalculatorActivity.this) == 1) {
			amountSuffix.setText(symbol == 0 ? R.string.btc : R.string.ltc);
		}
		TextView openPriceSuffix = (TextView) findViewById(R.id.open_price_suffix);
		TextView closePriceSuffix = (TextView) findViewById(R.id.close_price_suffix);

		String bt = getString(R.string.btc);
		if (symbol == 1) {
			bt = getString(R.string.ltc);
			valueFormat = getString(R.string.futures_calculator_value_ltc);
		} else {
			valueFormat = getString(R.string.futures_calculator_value_btc);
		}

		String usd = getString(R.string.usd);

		String priceSuffix = getString(R.string.futures_calculator_price_suffix, //
				FuturesSettings.getPrices(FuturesCalculatorActivity.this) == 1 ? getString(R.string.cny) : usd, //
				bt);

		openPriceSuffix.setText(priceSuffix);
		closePriceSuffix.setText(priceSuffix);

		TextView lastPriceView = (TextView) findViewById(R.id.last_price);
		String last;
		double shownLastPrice = lastPrice;
		// The last price is shown in CNY by multiplying by the rate, the inverse of the divide the
		// watcher applies to typed prices.
		if (FuturesSettings.getPrices(FuturesCalculatorActivity.this) == 1) {
			shownLastPrice *= ExchangeRateSettings.getUsdCnyRate(FuturesCalculatorActivity.this);
		}

		if (symbol == 0) {
			last = NumberFormats.twoDecimalsFloor.format(shownLastPrice);
		} else {
			last = NumberFormats.threeDecimalsFloor.format(shownLastPrice);
		}
		lastPriceView.setText(last);
		lastPriceUnit.setText(priceSuffix);
		// The LTC units are forced only when the price suffix text contains "LTC"; otherwise the
		// layout's unit text stays.
		if (priceSuffix.contains("LTC")) {
			marginUnit.setText("LTC");
			profitOrLossUnit.setText("LTC");
		}
		priceText = last;
		priceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Pasting the last price applies only to price fields. settingPrice stops the
				// watcher from trimming the pasted text to its last character.
				if (Integer.valueOf(currentInput.getTag().toString()) != amountMode) {
					settingPrice = true;

					currentInput.setText(priceText);
					settingPrice = false;
				}
			}
		});
		int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, //
				R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, //
				R.id.key_dot};
		for (int keyId : keys) {
			findViewById(keyId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// 张数不允许输入小数点
					if (v.getId() == R.id.key_dot && Integer.valueOf(currentInput.getTag().toString()) == amountMode) {
					} else if (v.getId() == R.id.key_dot && (Integer.valueOf(currentInput.getTag().toString()) == closePriceMode || Integer.valueOf(currentInput.getTag().toString()) == openPriceMode)) {
						// An empty field or a pending replace starts a fresh "0."; the watcher
						// leaves "0." untrimmed and clears replaceInput.
						if (TextUtils.isEmpty(currentInput.getText().toString())) {
							currentInput.setText("0.");
							return;
						}
						if (!TextUtils.isEmpty(currentInput.getText().toString()) && replaceInput == true) {
							currentInput.setText("0.");
							return;
						}
						// A second decimal point is ignored.
						if (currentInput.getText().toString().contains(".")) {
							return;
						}

						currentInput.append(((TextView) v).getText());

					} else {
						// Digits are appended; if replaceInput is set, the watcher then trims the
						// text down to this one digit.
						currentInput.append(((TextView) v).getText());
					}


				}
			});
		}
		findViewById(R.id.key_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentInput.setText("");
				// setText fires the watcher, which for the amount field sets autoAmount false.
				// Resetting it afterwards restores the default contract count.
				if (Integer.valueOf(currentInput.getTag().toString()) == amountMode) {
					autoAmount = true;
					refreshResults();
				}
			}
		});
		findViewById(R.id.key_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = currentInput.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					deleting = true;
					// The last character is removed while deleting is set, so the watcher does not
					// trim the shortened text further.
					String newText = text.substring(0, text.length() - 1);
					currentInput.setText(newText);
					if (Integer.valueOf(currentInput.getTag().toString()) == amountMode) {
						autoAmount = true;
						refreshResults();
					}
					deleting = false;
				}
			}
		});
	}

	/**
	 * Maps a mode to its field, tags that field with the mode and adds a watcher to it. The
	 * watcher switches on currentInput's tag at the time of the edit, not on the field it was
	 * added to.
	 */
	private void selectInput(int index) {
		switch (index) {
			case openPriceMode:
				focusedFieldId = R.id.open_price;
				break;
			case closePriceMode:
				focusedFieldId = R.id.close_price;
				break;
			case amountMode:
				focusedFieldId = R.id.amount;
				break;
		}

		currentInput = null;
		currentInput = (TextView) findViewById(focusedFieldId);
		currentInput.setTag(index);
		currentInput.addTextChangedListener(new TextWatcherBase() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A pending replace keeps only the last character, e.g. old "105" plus a typed "7"
				// becomes "1057" and then "7". The texts "0.", pasted prices and deleted text are
				// kept whole.
				if (replaceInput == true) {
					try {
						if (!s.toString().equals("0.") && settingPrice == false && deleting == false) {
							s.delete(0, s.toString().length() - 1);
						}
					} catch (Exception e) {
					}
					replaceInput = false;
				}
				switch (Integer.valueOf(currentInput.getTag().toString())) {
					case openPriceMode:
						// Empty or unparsable text counts as 0, which refreshResults treats as no
						// price and shows no profit.
						try {
							openPrice = Double.parseDouble(s.toString());
						} catch (NumberFormatException e) {
							openPrice = 0;
						}
						if (FuturesSettings.getPrices(FuturesCalculatorActivity.this) == 1) {
							openPrice = openPrice / ExchangeRateSettings.getUsdCnyRate(FuturesCalculatorActivity.this);
						}
						break;
					case closePriceMode:
						try {
							closePrice = Double.parseDouble(s.toString());
						} catch (NumberFormatException e) {
							closePrice = 0;
						}
						if (FuturesSettings.getPrices(FuturesCalculatorActivity.this) == 1) {
							closePrice = closePrice / ExchangeRateSettings.getUsdCnyRate(FuturesCalculatorActivity.this);
						}
						break;
					case amountMode:
						// Typing an amount turns off the default count, so the typed value is used
						// and the margin and profit views update.
						autoAmount = false;

						try {
							amount = Integer.parseInt(s.toString());
						} catch (NumberFormatException e) {
							amount = 0;
						}
						break;
				}
				refreshResults();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A scale is coins per contract divided by price. For example, unitAmount 100 and open price
	 * 500 give openScale 0.2. A zero price gives scale 0, which skips the profit calculation.
	 */
	protected final void refreshResults() {
		// 开仓规模 = 每份合约的币量 / 开仓价格
		double openScale = openPrice == 0 ? 0 : unitAmount / openPrice;

		// 平仓规模 = 每份合约的币量 / 平仓价格
		double closeScale = closePrice == 0 ? 0 : unitAmount / closePrice;

		// With no typed amount the count defaults to 1 under setting 0 and 1000 under setting 1. A
		// typed coin amount under setting 1 with autoAmount false becomes amount / openScale, e.g.
		// 2 / 0.2 = 10 contracts.
		int contracts = amount;
		if (autoAmount && FuturesSettings.getAmount(FuturesCalculatorActivity.this) == 0) {

			if (contracts == 0) {
				contracts = 1;
			}
		}
		if (autoAmount && FuturesSettings.getAmount(FuturesCalculatorActivity.this) == 1) {
			if (contracts == 0) {
				contracts = 1000;
			}
		} else if (FuturesSettings.getAmount(FuturesCalculatorActivity.this) == 1) {
			contracts = (int) (openScale == 0 ? 0 : contracts / openScale);
		}

		// 保证金 = 合约数量 * 开仓规模 / 杠杆倍数
		double margin = leverage == 0 ? 0 : contracts * openScale / leverage;

		double profitOrLoss = 0;
		double profitOrLossRatio = 0;

		if (openScale != 0 && closeScale != 0) {
			switch (direction) {
				case 0:
					// 盈利 = 合约数量 * （开仓规模 - 平仓规模）
					profitOrLoss = contracts * (openScale - closeScale);
					break;
				case 1:
					// 盈利 = 合约数量 * （平仓规模 - 开仓规模）
					profitOrLoss = contracts * (closeScale - openScale);
					break;
			}

			// 收益率 = 盈利 / 保证金
			profitOrLossRatio = margin == 0 ? 0 : profitOrLoss / margin;
		}
		// The formatPercent output is cut at its last "%", so only the number is shown.
		String ratioText = NumberFormats.formatPercent(profitOrLossRatio);
		// valueFormat yields a value and a unit separated by a space; splitIntoViews puts each
		// half in its own view.
		String marginText = String.format(valueFormat, amountFormat //
				.format(margin));
		String oploss = String.format(valueFormat, //
				NumberFormats.formatFourDigits(profitOrLoss));

		// The margin and profit views are written only when autoAmount is false; every branch sets
		// the ratio text.
		if (Integer.valueOf(currentInput.getTag().toString()) != amountMode && autoAmount == true) {

			netProfit.setText(ratioText.subSequence(0, ratioText.lastIndexOf("%")));
		} else if (Integer.valueOf(currentInput.getTag().toString()) == amountMode && autoAmount == true) {
			netProfit.setText(ratioText.subSequence(0, ratioText.lastIndexOf("%")));
		} else {

			splitIntoViews(marginText, " ", this.margin, marginUnit);
			splitIntoViews(oploss, " ", this.profitOrLoss, profitOrLossUnit);

			netProfit.setText(ratioText.subSequence(0, ratioText.lastIndexOf("%")));
		}
		colorByProfitSign(netProfit, this.profitOrLoss);

		// 开仓规模 = 每份合约的币量 / 开仓价格
		double openScalProfit = openPrice == 0 ? 0 : unitAmount / openPrice;

		// 平仓规模 = 每份合约的币量 / 平仓价格
		double closeScalProfit = closePrice == 0 ? 0 : unitAmount / closePrice;

		// 保证金 = 100000 * 开仓规模 / 杠杆倍数
		double marginProfit = leverage == 0 ? 0 : 100000 * openScalProfit / leverage;

		// This second pass uses a fixed 100000 scale and overwrites netProfit. Contracts and
		// unitAmount cancel out, leaving leverage * (1 - open/close) for direction 0 and leverage
		// * (open/close - 1) for direction 1. For example, 10 * (1 - 100/110) gives a ratio of
		// about 0.909.
		double profitOrLossRatioProfit = 0;

		if (openScalProfit != 0 && closeScalProfit != 0) {
			double profitOrLossProfit = 0;
			switch (direction) {
				case 0:
					profitOrLossProfit = (openScalProfit - closeScalProfit) * 100000;
					break;
				case 1:
					profitOrLossProfit = (closeScalProfit - openScalProfit) * 100000;
					break;
			}
			profitOrLossRatioProfit = marginProfit == 0 ? 0 : profitOrLossProfit / marginProfit;
		}
		String rat = NumberFormats.formatPercent(profitOrLossRatioProfit);
		netProfit.setText(rat.subSequence(0, rat.lastIndexOf("%")));
		colorByProfitSign(netProfit, this.profitOrLoss);
	}

	/**
	 * Parses each view's text, colouring negatives font_red and zero or positive values
	 * font_green. A parse failure, such as non-numeric text, is swallowed and leaves the remaining
	 * colours unchanged.
	 */
	private void colorByProfitSign(TextView netProfit, TextView profitOrLoss) {
		try {
			if (Double.valueOf(netProfit.getText().toString()) < 0) {
				netProfit.setTextColor(getResources().getColor(R.color.font_red));
			} else {
				netProfit.setTextColor(getResources().getColor(R.color.font_green));
			}
			if (Double.valueOf(profitOrLoss.getText().toString()) < 0) {
				profitOrLoss.setTextColor(getResources().getColor(R.color.font_red));
			} else {
				profitOrLoss.setTextColor(getResources().getColor(R.color.font_green));
			}
		} catch (Exception e) {
		}


	}

	/**
	 * Splits text such as a value and a unit on the delimiter into the first two views. Text that
	 * does not split into exactly two parts leaves both views as they were.
	 */
	private static void splitIntoViews(String text, String delimiter, TextView... views) {
		String[] array = text.split(delimiter);
		if (array.length == 2) {
			views[0].setText(array[0]);
			views[1].setText(array[1]);
		}
	}

	/**
	 * Empty abstract base; subclasses must still implement all three TextWatcher methods.
	 */
	abstract class TextWatcherBase implements TextWatcher {
	}

	/**
	 * Launch parameters filled by getFrom in onCreate: coin symbol, last price and coins per
	 * contract.
	 */
	public static class FuturesCalculaotrExtra extends IntentExtra {
		public int symbol;
		public double last;
		public double unitAmount;
	}
}
