/*
 * Pages through the futures account bill. FutureBillReq names a bill type, a page and a page size,
 * and setContext fixes the endpoint and referer. FutureBillRes returns the records for that page
 * along with the paging values and a total count. Record is one bill entry.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.io.INoProguard;

import java.util.ArrayList;

/**
 * 合约流水记录
 */
public class FutureBillRequest extends FutureNetHelper<FutureBillRequest.FutureBillReq, FutureBillRequest.FutureBillRes> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = URL_OKCOIN_COM + "/future/api/getFutureBill.do";
		mReferer = "www.brinerix.com";
	}

	public static class FutureBillReq extends ORequest {
		/**
		 * 固定保证金的合约流水类型
		 */
		public static final int TYPE_ALL                   = -1; // 全部
		public static final int TYPE_LONG                  = 1;  // 开多
		public static final int TYPE_SHORT                 = 2;  // 开空
		public static final int TYPE_CLOSE_LONG            = 3;  // 平多
		public static final int TYPE_CLOSE_SHORT           = 4;  // 平空
		public static final int TYPE_FEE                   = 5;  // 手续费
		public static final int TYPE_TRANSFER_INTO         = 6;  // 快速转入
		public static final int TYPE_TRANSFER_OUT          = 7;  // 快速转出
		public static final int TYPE_CLEAR                 = 8;  // 清算
		public static final int TYPE_PROPORTION_SHARE      = 9;  // 比例分摊
		public static final int TYPE_COMPENSATION          = 10; // 合并仓位后补偿交易仓位
		public static final int TYPE_FORCED_CLOSE_BALANCE  = 11; // 强平账户余额
		public static final int TYPE_REMAINING_FUNDS       = 12; // 强平后的剩余保证金
		public static final int TYPE_FORCED_LIQUIDATION_LONG  = 13; // 强平多单
		public static final int TYPE_FORCED_LIQUIDATION_SHORT = 14; // 强平空单

		/**
		 * The settlement codes 15 and 16 follow the forced-liquidation codes 13 and 14 with no
		 * gap, so the specific types run from 1 to 16, with -1 meaning all.
		 */
		public static final int TYPE_SETTLE_CLOSE_LONG     = 15; // 交割平多
		public static final int TYPE_SETTLE_CLOSE_SHORT    = 16; // 交割平空

		/**
		 * With the defaults, the request asks for the first page of 50 entries of every type.
		 */
		public int type        = TYPE_ALL; // 流水类型
		public int currentPage = 1; // 请求的页数
		public int pageLength  = 50; // 每页数据条数
	}

	public static class FutureBillRes extends OResponse {
		public int currentPage;
		public int pageLength;
		public int total;
		/**
		 * Starts as an empty list rather than null.
		 */
		public ArrayList<Record> record = new ArrayList<Record>();
	}

	public static class Record implements INoProguard {
		public long id;                     // 流水ID
		public long createDate;             // 流水记录时间
		/**
		 * Contract amounts are whole numbers, while the profit fields below are doubles.
		 */
		public int btcContractAmount;       // BTC转入转出合约的数量
		public int ltcContractAmount;       // LTC转入转出合约的数量
		public double btcProfit;                    // 流水BTC盈亏数量
		public double ltcProfit;                    // 流水LTC盈亏数量
		public int type;                    // 流水类型
		public long objectId;
		public long userId;                 // 用户id
		public long contractId;             // 合约id
		public String contractName;         // 合约名称

		/**
		 * 用以区别流水账单的币种
		 */
		public int    symbol = 0;
	}
}
