/*
 * Keeps a local futures order book for one depth channel and forwards each response to a listener.
 * getType builds the channel name from contract type, symbol, depth type and currency.
 * convertFromResponse either rebuilds the whole book or applies the response as level changes
 * through initAsks and initBids. It rebuilds on the first response and on every response in merged
 * mode. After each response it sends the book out once: as flattened DataBean rows through
 * onFourKLineData when isUse4KLine is set, otherwise as a list copy through onDepthData. Entries
 * are formatted when they are built, so the setters, setDecimalFormat included, take effect only
 * for responses that arrive after them.
 */
package com.brinerix.trader.socket;

import android.support.annotation.NonNull;

import com.o.android.io.INoProguard;
import com.brinerix.trader.request.FutureDepthV1Request;
import com.brinerix.trader.ui.futures.widget.FuturesDepthView;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Description: 合约深度数据协议
 */
public class SocketFutureDepthRequest implements SocketRequest<SocketFutureDepthRequest.FutureDepthBean> {

    private int mSymbol = 0; //品种 0:btc 1:ltc

    private int mDepthType = 0; //深度类型 0:正常深度 2:合并深度
    /**
     * Used by getDepthItem to build the split display texts; entries already held in mDepth keep
     * the texts from the formats that were set when they were built.
     */
    private NumberFormat mPriceFormat;
    private NumberFormat mAmountFormat;
    /**
     * Picks the period part of the channel in getType: 1, 2 and 4 are handled, and any other value
     * falls to one fixed default channel.
     */
    private int mContractType;
    /**
     * Only FUTURE_DEPTH_MERGE changes convertFromResponse: in that mode every response is treated
     * as a full snapshot rather than a set of changes.
     */
    public static final int FUTURE_DEPTH_DEFAULT = 0;
    public static final int FUTURE_DEPTH_MERGE = 2;

    /**
     * The book kept between responses, null until the first one arrives; incremental updates edit
     * its lists in place, and that only happens under the lock in convertFromResponse.
     */
    private FuturesDepthView.DepthData mDepth;
    /**
     * Fresh lists holding the same entry objects as mDepth, handed to onDepthData so later inserts
     * and removals on mDepth do not alter what the listener already got.
     */
    private FuturesDepthView.DepthData mTempDepth;
    /**
     * USD selects the usd channel names in getType; any other value selects the cny names.
     */
    private int mCurrentSymbol = FutureDepthV1Request.FutureDepthV1Req.USD;
    public DepthListener mListener;

    /**
     * Chooses the output path: true sends DataBean rows through onFourKLineData, false sends
     * DepthData through onDepthData.
     */
    private boolean isUse4KLine;

    public void setDecimalFormat(final NumberFormat priceFormat, final NumberFormat amountFormat) {
        mPriceFormat = priceFormat;
        mAmountFormat = amountFormat;
    }

    @Override
    public String getType() {
        // Only three symbol and depth-type pairs are tested by name, and every other pair, such as
        // symbol 0 with depth type 1, falls to the ltc merge branch. Example: contract type 2,
        // symbol 0, FUTURE_DEPTH_MERGE and USD give "ok_btc_future_depth_merge_usd_next_week".
        String type;
        switch (mContractType) {
            case 1: //当周
                if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_this_week_driven_200" : "ok_btc_future_cny_depth_this_week_driven_200";
                } else if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_MERGE) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_merge_usd_this_week" : "ok_btc_future_depth_merge_cny_this_week";
                } else if (mSymbol == 1 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_this_week_driven_200" : "ok_ltc_future_cny_depth_this_week_driven_200";
                } else {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_merge_usd_this_week" : "ok_ltc_future_depth_merge_cny_this_week";
                }
                break;
            case 2: //下周
                if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_next_week_driven_200" : "ok_btc_future_cny_depth_next_week_driven_200";
                } else if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_MERGE) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_merge_usd_next_week" : "ok_btc_future_depth_merge_cny_next_week";
                } else if (mSymbol == 1 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_next_week_driven_200" : "ok_ltc_future_cny_depth_next_week_driven_200";
                } else {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_merge_usd_next_week" : "ok_ltc_future_depth_merge_cny_next_week";
                }
                break;
            case 4: //当季
                if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_quarter_driven_200" : "ok_btc_future_cny_depth_quarter_driven_200";
                } else if (mSymbol == 0 && mDepthType == FUTURE_DEPTH_MERGE) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_btc_future_depth_merge_usd_quarter" : "ok_btc_future_depth_merge_cny_quarter";
                } else if (mSymbol == 1 && mDepthType == FUTURE_DEPTH_DEFAULT) {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_quarter_driven_200" : "ok_ltc_future_cny_depth_quarter_driven_200";
                } else {
                    type = (mCurrentSymbol == FutureDepthV1Request.FutureDepthV1Req.USD) ? "ok_ltc_future_depth_merge_usd_quarter" : "ok_ltc_future_depth_merge_cny_quarter";
                }
                break;
            // Contract types other than 1, 2 and 4 ignore symbol, depth type and currency.
            default:
                type = "ok_btc_future_cny_depth_this_week_driven_200";
                break;
        }
        return type;
    }

    @Override
    public void beginPoll() {
        // beginPoll and endPoll only relay to the listener and do nothing while none is set.
        if (mListener != null) {
            mListener.onPollBegin();
        }
    }

    @Override
    public void endPoll() {
        if (mListener != null) {
            mListener.onPollEnd();
        }
    }

    @Override
    public void convertFromResponse(FutureDepthBean futureDepthBean) {
        // Serializes book updates so two responses never interleave their edits on mDepth; the
        // listener callbacks also run while this lock is held.
        synchronized (this) {
            // In merged mode the book is replaced on each response, so it holds exactly the levels
            // of the latest message, in the order received.
            if (mDepth == null || mDepthType == FUTURE_DEPTH_MERGE) {
                mDepth = new FuturesDepthView.DepthData();

                //设置卖
                mDepth.asks = new ArrayList<>();
                // Each incoming row is [price, volume, amount], the layout getDepthItem reads.
                for (int i = 0, z = futureDepthBean.data.sellDepthList.size(); i < z; i++) {
                    ArrayList<Double> fdata = futureDepthBean.data.sellDepthList.get(i);
                    //处理Item
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.asks.add(item);
                }

                //设置买
                mDepth.bids = new ArrayList<>();
                for (int i = 0, z = futureDepthBean.data.buyDepthList.size(); i < z; i++) {
                    ArrayList<Double> fdata = futureDepthBean.data.buyDepthList.get(i);
                    //处理Item
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.bids.add(item);

                }
                // Rows are rebuilt from the entries as [price, volume, amount], so the listener
                // gets the whole current book and not just the incoming rows.
                if (isUse4KLine) { // 大K线

                    DataBean dataBean = new DataBean();
                    for (int i = 0; i < mDepth.asks.size(); i++) {
                        ArrayList<Double> sellDepth = new ArrayList<>();
                        sellDepth.add(mDepth.asks.get(i).price);
                        sellDepth.add(mDepth.asks.get(i).volume);
                        sellDepth.add(mDepth.asks.get(i).amount);
                        dataBean.sellDepthList.add(sellDepth);

                    }
                    for (int i = 0; i < mDepth.bids.size(); i++) {
                        ArrayList<Double> buyDepth = new ArrayList<>();
                        buyDepth.add(mDepth.bids.get(i).price);
                        buyDepth.add(mDepth.bids.get(i).volume);
                        buyDepth.add(mDepth.bids.get(i).amount);
                        dataBean.buyDepthList.add(buyDepth);

                    }
                    if (mListener != null) {
                        mListener.onFourKLineData(dataBean);
                    }
                } else { // 普通深度
                    // New lists over the same entries; see mTempDepth.
                    mTempDepth = new FuturesDepthView.DepthData();
                    mTempDepth.asks = new ArrayList<>();
                    mTempDepth.bids = new ArrayList<>();
                    for (int i = 0; i < mDepth.asks.size(); i++) {
                        mTempDepth.asks.add(mDepth.asks.get(i));
                    }
                    for (int i = 0; i < mDepth.bids.size(); i++) {
                        mTempDepth.bids.add(mDepth.bids.get(i));
                    }
                    if (mListener != null) {
                        mListener.onDepthData(mTempDepth);
                    }
                }


            } else {
                // Incremental path: each incoming row edits the existing book by the rules of
                // initBids, asks and bids each on their own side.
                initAsks(futureDepthBean);
                initBids(futureDepthBean);
                // From here the two output paths are the same as in the snapshot branch above.
                if (isUse4KLine) { // 大K线

                    DataBean dataBean = new DataBean();
                    for (int i = 0; i < mDepth.asks.size(); i++) {
                        ArrayList<Double> sellDepth = new ArrayList<>();
                        sellDepth.add(mDepth.asks.get(i).price);
                        sellDepth.add(mDepth.asks.get(i).volume);
                        sellDepth.add(mDepth.asks.get(i).amount);
                        dataBean.sellDepthList.add(sellDepth);

                    }
                    for (int i = 0; i < mDepth.bids.size(); i++) {
                        ArrayList<Double> buyDepth = new ArrayList<>();
                        buyDepth.add(mDepth.bids.get(i).price);
                        buyDepth.add(mDepth.bids.get(i).volume);
                        buyDepth.add(mDepth.bids.get(i).amount);
                        dataBean.buyDepthList.add(buyDepth);

                    }
                    if (mListener != null) {
                        mListener.onFourKLineData(dataBean);
                    }
                } else { // 普通深度
                    mTempDepth = new FuturesDepthView.DepthData();
                    mTempDepth.asks = new ArrayList<>();
                    mTempDepth.bids = new ArrayList<>();
                    for (int i = 0; i < mDepth.asks.size(); i++) {
                        mTempDepth.asks.add(mDepth.asks.get(i));
                    }
                    for (int i = 0; i < mDepth.bids.size(); i++) {
                        mTempDepth.bids.add(mDepth.bids.get(i));
                    }
                    if (mListener != null) {
                        mListener.onDepthData(mTempDepth);
                    }
                }

            }
        }
    }

    @NonNull
    private FuturesDepthView.DepthData.DepthEntry getDepthItem(ArrayList<Double> fdata) {
        // Reads price, volume and amount from positions 0, 1 and 2, so every row needs at least
        // three values. The contract count text is the volume cut toward zero: 12.7 gives "12"
        // with an empty fraction.
        FuturesDepthView.DepthData.DepthEntry item = new FuturesDepthView.DepthData.DepthEntry();
        item.price = fdata.get(0);
        item.volume = fdata.get(1);
        item.contractAmountIntText = "" + (int) item.volume;
        item.contractAmountFracText = "";
        item.amount = fdata.get(2);
        // Display texts are filled only when both formats are set; otherwise priceIntText,
        // priceFracText, coinAmountIntText and coinAmountFracText stay unset.
        if (mPriceFormat != null && mAmountFormat != null) {
            //处理价格显示
            String priceText = mPriceFormat.format(item.price);
            // Splits at the first '.' so the fraction can be styled apart: "6543.21" gives
            // priceIntText "6543" and priceFracText ".21". Output with no '.' goes whole into
            // priceIntText.
            int patI = priceText.indexOf('.');
            if (patI == -1) {
                item.priceIntText = priceText;
                item.priceFracText = "";
            } else {
                item.priceIntText = priceText.substring(0, patI);
                item.priceFracText = priceText.substring(patI);
            }

            //处理数量显示
            String num = mAmountFormat.format(item.amount);
            // The amount is split the same way: if the format yields "0.5000", the texts are "0"
            // and ".5000".
            patI = num.indexOf('.');
            if (patI == -1) {
                item.coinAmountIntText = num;
                item.coinAmountFracText = "";
            } else {
                item.coinAmountIntText = num.substring(0, patI);
                item.coinAmountFracText = num.substring(patI);
            }
        }
        return item;
    }

    /**
     * Applies each incoming bid to mDepth.bids, which the head, tail and middle rules assume is in
     * descending price order. Volume 0 at an existing price removes that level, and nonzero volume
     * replaces it. A nonzero level arriving at an empty book becomes its first entry.
     */
    private void initBids(FutureDepthBean futureDepthBean) {
        //更新买
        for (int i = 0, z = futureDepthBean.data.buyDepthList.size(); i < z; i++) {
            ArrayList<Double> fdata = futureDepthBean.data.buyDepthList.get(i);
            // The size is read before the empty-book insert, so a level just added to an empty
            // book skips the scan below.
            int zz = mDepth.bids.size();
            if (zz == 0 && fdata.get(1) != 0) {
                mDepth.bids.add(getDepthItem(fdata));
            }
            //处理新添加的item
            for (int j = 0; j < zz; j++) {
                // For each j, the checks run in this order: exact price match, then head and tail
                // against the current ends, then the gap between j and j+1. Example with bids 100,
                // 99, 97: a row at 98 passes no test at j 0 and is inserted at index 2 on j 1.
                if (fdata.get(0) == mDepth.bids.get(j).price && fdata.get(1) == 0) {
                    //删除item
                    mDepth.bids.remove(j);
                    break;
                } else if (fdata.get(0) == mDepth.bids.get(j).price && fdata.get(1) != 0) {
                    //修改
                    mDepth.bids.set(j, getDepthItem(fdata));
                    break;
                } else if (fdata.get(0) > mDepth.bids.get(0).price && fdata.get(1) != 0) {
                    //添加头元素
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.bids.add(0, item);
                    break;
                } else if (fdata.get(0) < mDepth.bids.get(zz - 1).price && fdata.get(1) != 0) {
                    //添加尾元素
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.bids.add(item);
                    break;
                } else if (j < zz - 1 && fdata.get(0) < mDepth.bids.get(j).price && fdata.get(0) > mDepth.bids.get(j + 1).price) {
                    //添加中间元素
                    mDepth.bids.add(j + 1, getDepthItem(fdata));
                    break;
                }
            }
        }
    }

    /**
     * Applies the same rules as initBids to mDepth.asks, which is likewise taken to be in
     * descending price order: a price above the first ask goes to the head, and one below the last
     * goes to the tail.
     */
    private void initAsks(FutureDepthBean futureDepthBean) {
        //更新卖
        for (int i = 0, z = futureDepthBean.data.sellDepthList.size(); i < z; i++) {
            ArrayList<Double> fdata = futureDepthBean.data.sellDepthList.get(i);

            int zz = mDepth.asks.size();
            if (zz == 0 && fdata.get(1) != 0) {
                mDepth.asks.add(getDepthItem(fdata));
            }
            //处理新添加的item
            for (int j = 0; j < zz; j++) {
                if (fdata.get(0) == mDepth.asks.get(j).price && fdata.get(1) == 0) {
                    //删除item
                    mDepth.asks.remove(j);
                    break;
                } else if (fdata.get(0) == mDepth.asks.get(j).price && fdata.get(1) != 0) {
                    //修改
                    mDepth.asks.set(j, getDepthItem(fdata));
                    break;
                } else if (fdata.get(0) > mDepth.asks.get(0).price && fdata.get(1) != 0) {
                    //添加头元素
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.asks.add(0, item);
                    break;
                } else if (fdata.get(0) < mDepth.asks.get(zz - 1).price && fdata.get(1) != 0) {
                    //添加尾元素
                    FuturesDepthView.DepthData.DepthEntry item = getDepthItem(fdata);
                    mDepth.asks.add(item);
                    break;
                } else if (j < zz - 1 && fdata.get(0) < mDepth.asks.get(j).price && fdata.get(0) > mDepth.asks.get(j + 1).price) {
                    //添加中间元素
                    mDepth.asks.add(j + 1, getDepthItem(fdata));
                    break;
                }
            }
        }
    }

    @Override
    public Class getJsonClass() {
        return FutureDepthBean.class;
    }

    public void setSymbol(int symbole) {
        mSymbol = symbole; //品种 btc : 0;  ltc : 1
    }

    public void setDepthType(int depthType) {
        mDepthType = depthType; //深度类型 正常深度: 0; 合并深度: 2
    }

    public void setContractType(int contractType) {
        this.mContractType = contractType;
    }

    public void setCurrentSymbol(int symbol) {
        mCurrentSymbol = symbol;
    }
    public void isUse4KLine(boolean use4kLine) {
        isUse4KLine = use4kLine;
    }
    public void setListener(DepthListener listener) {
        mListener = listener;
    }

    /**
     * data must be non-null, because convertFromResponse reads its lists without a check.
     */
    public static class FutureDepthBean implements INoProguard {
        public DataBean data;
    }

    public static class DataBean implements INoProguard {
        /**
         * Rows are [price, volume, amount], the layout getDepthItem reads and convertFromResponse
         * writes back; the lists start empty so a new DataBean can be filled directly.
         */
        public ArrayList<ArrayList<Double>> buyDepthList = new ArrayList<>();  //买深度
        public ArrayList<ArrayList<Double>> sellDepthList = new ArrayList<>();  //卖深度
    }

    /**
     * For each response exactly one of onFourKLineData and onDepthData fires, chosen by
     * isUse4KLine, and it runs while the request's lock is held.
     */
    public interface DepthListener {
        void onPollBegin();

        void onFourKLineData(DataBean data);
         void onDepthData(FuturesDepthView.DepthData data);
        void onPollEnd();
    }
}
