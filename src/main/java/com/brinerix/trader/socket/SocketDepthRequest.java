/*
 * Keeps the market depth order book for one symbol in step with socket messages and pushes each
 * result to a DepthListener. For the default channel, the first message builds the book and later
 * messages are applied to it one price level at a time. For the merged channels, every message
 * replaces the whole book. Each level is formatted into integer and decimal display strings by
 * getDepthItem. After each update the listener gets either a Depth copy or, when isUse4KLine is
 * set, a DataBean of [price, amount] rows. Set the symbol and depth type before the first message,
 * since both the channel name and the formatting depend on them.
 */
package com.brinerix.trader.socket;

import android.support.annotation.NonNull;

import com.o.android.io.INoProguard;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.util.HalfUpDecimalFormat;
import com.brinerix.trader.util.SiteSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 市场深度
 */
public class SocketDepthRequest implements SocketRequest<SocketDepthRequest.DepthBean> {

    /**
     * Depth modes read by getType to pick the channel. Any mode other than DEPTH_DEFAULT also
     * makes each message rebuild the book in full.
     */
    public static final int DEPTH_DEFAULT = 0;
    public static final int DEPTH_MERGE_01 = 1;
    public static final int DEPTH_MERGE = 2;
    public DepthListener mListener;
    /**
     * Rebuilt at the start of every convertFromResponse, so a symbol change takes effect on the
     * next message.
     */
    DecimalFormat priceFormatter;
    DecimalFormat amountFormatter;
    /**
     * 0 selects the BTC channels; any other value selects the LTC ones, except in DEPTH_MERGE_01.
     */
    private int mSymbol = 0;
    private int mDepthType = 0;
    /**
     * When true, results go to onDataReceived as raw rows rather than to onDepthReceived.
     */
    private boolean isUse4KLine;
    //变化后的希望展示的深度
    private DepthRequest.Depth mDepth;
    /**
     * Fresh per message: new arrays holding the same item objects as mDepth. Later updates that
     * replace or resize mDepth's arrays do not change a copy already delivered.
     */
    private DepthRequest.Depth mTempDepth;
    /**
     * Scratch list shared by initBids and initAsks to rebuild a side when it grows or shrinks. It
     * is cleared before each use.
     */
    private List<DepthRequest.Depth.DepthItem> list;

    @Override
    public String getType() {
        if (mDepthType == DEPTH_DEFAULT) {
            return mSymbol == 0 ? "ok_btc_depth_driven_200" : "ok_ltc_depth_driven_200";
        } else if (mDepthType == DEPTH_MERGE_01) {
            // Only BTC has this channel; TradingTabView picks the type for symbol 0 alone.
            return "ok_btc_merge_depth_01";
        }
        return mSymbol == 0 ? "ok_btc_merge_depth" : "ok_ltc_merge_depth";
    }

    @Override
    public void beginPoll() {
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

    /**
     * Only the book state is guarded by the lock below. The formatter fields are set before it, so
     * messages on two threads at once would race on them.
     */
    @Override
    public void convertFromResponse(DepthBean depth) {
        // Price decimals: 3 only for symbol 1 on the alt site, else 2. For example, 1234.5 becomes
        // "1234.500" or "1234.50". Amounts use 2 decimals for symbol 1 and 3 otherwise.
        if (SiteSettings.isAltSite(OKApplication.getInstance()) && mSymbol == 1) {
            priceFormatter = new HalfUpDecimalFormat("0.000");
        } else {
            priceFormatter = new HalfUpDecimalFormat("0.00");
        }

        if (mSymbol == 1) {
            amountFormatter = new HalfUpDecimalFormat("0.00");
        } else {
            amountFormatter = new HalfUpDecimalFormat("0.000");
        }

        synchronized (this) {
            // A full rebuild runs on the first message and on every message in either merge mode.
            // Only DEPTH_DEFAULT after the first message takes the incremental path.
            if (mDepth == null || mDepthType == DEPTH_MERGE_01 || mDepthType == DEPTH_MERGE) {
                //第一次赋值给mDepth,需根据socket接口要求重新赋值给转化深度
                mDepth = new DepthRequest.Depth();
                // Each side is sized to its message rows. Every row must hold at least [price,
                // amount], because getDepthItem reads index 0 and index 1.
                mDepth.mAsks = new DepthRequest.Depth.DepthItem[depth.data.sellDepthList.size()];
                int length = depth.data.sellDepthList.size();
                for (int i = 0; i < length; i++) {
                    ArrayList<Double> item = depth.data.sellDepthList.get(i);
                    mDepth.mAsks[i] = getDepthItem(item);
                }

                mDepth.mBids = new DepthRequest.Depth.DepthItem[depth.data.buyDepthList.size()];
                length = depth.data.buyDepthList.size();
                for (int i = 0; i < length; i++) {
                    ArrayList<Double> item = depth.data.buyDepthList.get(i);
                    mDepth.mBids[i] = getDepthItem(item);
                }
                // Turns the parsed items back into [price, amount] rows. The values sent are
                // item.mPrice and item.mAmount as parsed, not the rounded display strings.
                if (isUse4KLine) {
                    DataBean tempDataBean = new DataBean();
                    for (int i = 0; i < mDepth.mAsks.length; i++) {
                        ArrayList<Double> item = new ArrayList<>();
                        item.add(mDepth.mAsks[i].mPrice);
                        item.add(mDepth.mAsks[i].mAmount);
                        tempDataBean.sellDepthList.add(item);
                    }
                    for (int i = 0; i < mDepth.mBids.length; i++) {
                        ArrayList<Double> item = new ArrayList<>();
                        item.add(mDepth.mBids[i].mPrice);
                        item.add(mDepth.mBids[i].mAmount);
                        tempDataBean.buyDepthList.add(item);
                    }


                    if (mListener != null) {
                        mListener.onDataReceived(tempDataBean);
                    }
                } else {
                    // Copies the arrays so the listener gets its own snapshot of the book after
                    // this message.
                    mTempDepth = new DepthRequest.Depth();
                    mTempDepth.mAsks = new DepthRequest.Depth.DepthItem[mDepth.mAsks.length];
                    mTempDepth.mBids = new DepthRequest.Depth.DepthItem[mDepth.mBids.length];
                    for (int i = 0; i < mDepth.mAsks.length; i++) {
                        mTempDepth.mAsks[i] = mDepth.mAsks[i];
                    }

                    for (int i = 0; i < mDepth.mBids.length; i++) {
                        mTempDepth.mBids[i] = mDepth.mBids[i];
                    }

                    if (mListener != null) {
                        mListener.onDepthReceived(mTempDepth);
                    }
                }


            } else {
                //不是第一次赋值的时候 需要根据长度更新深度
                initAsks(depth);
                // Asks are applied before bids, and the two sides are independent, so the order
                // does not change the result.
                initBids(depth);
                if (isUse4KLine) {
                    DataBean tempDataBean = new DataBean();
                    for (int i = 0; i < mDepth.mAsks.length; i++) {
                        ArrayList<Double> item = new ArrayList<>();
                        item.add(mDepth.mAsks[i].mPrice);
                        item.add(mDepth.mAsks[i].mAmount);
                        tempDataBean.sellDepthList.add(item);
                    }
                    for (int i = 0; i < mDepth.mBids.length; i++) {
                        ArrayList<Double> item = new ArrayList<>();
                        item.add(mDepth.mBids[i].mPrice);
                        item.add(mDepth.mBids[i].mAmount);
                        tempDataBean.buyDepthList.add(item);
                    }


                    if (mListener != null) {
                        mListener.onDataReceived(tempDataBean);
                    }
                } else {
                    mTempDepth = new DepthRequest.Depth();
                    mTempDepth.mAsks = new DepthRequest.Depth.DepthItem[mDepth.mAsks.length];
                    mTempDepth.mBids = new DepthRequest.Depth.DepthItem[mDepth.mBids.length];
                    for (int i = 0; i < mDepth.mAsks.length; i++) {
                        mTempDepth.mAsks[i] = mDepth.mAsks[i];
                    }

                    for (int i = 0; i < mDepth.mBids.length; i++) {
                        mTempDepth.mBids[i] = mDepth.mBids[i];
                    }

                    if (mListener != null) {
                        mListener.onDepthReceived(mTempDepth);
                    }
                }
            }
        }
    }

    /**
     * Builds one level from a [price, amount] row. Each value is formatted, then split at the
     * first '.': 1234.5 with "0.00" gives "1234" and ".50", and the decimal part keeps its dot.
     * The format string always has a '.', so the split expects one in the output.
     */
    @NonNull
    private DepthRequest.Depth.DepthItem getDepthItem(ArrayList<Double> item) {
        DepthRequest.Depth.DepthItem depthItem = new DepthRequest.Depth.DepthItem();
        depthItem.mPrice = item.get(0);
        String temp = priceFormatter.format(depthItem.mPrice);
        int index = temp.indexOf('.');
        depthItem.mPriceInteger = temp.substring(0, index);
        depthItem.mPriceDecimal = temp.substring(index);
        depthItem.mAmount = item.get(1);
        temp = amountFormatter.format(depthItem.mAmount);
        index = temp.indexOf('.');
        depthItem.mAmountInteger = temp.substring(0, index);

        depthItem.mAmountDecimal = temp.substring(index);
        return depthItem;
    }

    //买
    private void initBids(DepthBean depth) {
        // Applies each incoming bid row in turn to mDepth.mBids. An amount of 0 removes the level
        // with that price, and a known price replaces its level. A new price is inserted so the
        // array stays sorted from highest to lowest, with index 0 the highest.
        for (int i = 0, length = depth.data.buyDepthList.size(); i < length; i++) {
            ArrayList<Double> item = depth.data.buyDepthList.get(i);
            // When the stored side is empty, a row with a nonzero amount becomes its only level.
            if (mDepth.mBids.length == 0) {
                if (item.get(1) != 0) {
                    mDepth.mBids = new DepthRequest.Depth.DepthItem[]{getDepthItem(item)};
                }
                continue;
            }
            // bidsLen is taken once, but every branch that resizes the array breaks at once, so
            // the loop never reads past the old length.
            for (int j = 0, bidsLen = mDepth.mBids.length; j < bidsLen; j++) {
                //修改的数量为0 说明要删除对应的项
                if (item.get(0) == mDepth.mBids[j].mPrice && item.get(1) == 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mBids.length; x++) {
                        list.add(mDepth.mBids[x]);
                    }
                    // remove(int) drops the item at index j, not an item equal to j.
                    list.remove(j);
                    mDepth.mBids = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }

                //有对应的元素的时候 res索引值可以直接替换
                if (item.get(0) == mDepth.mBids[j].mPrice && item.get(1) != 0) {
                    // The level is replaced in place in mDepth's array, so copies already handed
                    // out keep the old item.
                    mDepth.mBids[j] = getDepthItem(item);
                    break;
                }

                //插入到了头部
                if (item.get(0) > mDepth.mBids[0].mPrice && item.get(1) != 0) {
                    // The price is above the top bid, so it goes in front. This check compares
                    // with index 0 on every pass, so it fires on the first pass, j = 0.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mBids.length; x++) {
                        list.add(mDepth.mBids[x]);
                    }
                    list.add(0, getDepthItem(item));
                    mDepth.mBids = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }

                //插入到了末尾
                if (item.get(0) < mDepth.mBids[bidsLen - 1].mPrice && item.get(1) != 0) {
                    // The price is below the lowest bid, so it is appended at the end.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mBids.length; x++) {
                        list.add(mDepth.mBids[x]);
                    }
                    list.add(list.size(), getDepthItem(item));
                    mDepth.mBids = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }
                //插入到中间位置
                if (j < mDepth.mBids.length - 1) {
                    if (item.get(0) < mDepth.mBids[j].mPrice && item.get(0) > mDepth.mBids[j + 1].mPrice) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.clear();
                        for (int x = 0; x < mDepth.mBids.length; x++) {
                            list.add(mDepth.mBids[x]);
                        }
                        list.add(j + 1, getDepthItem(item));
                        mDepth.mBids = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Works the same way as initBids on mDepth.mAsks, with the same rules for remove, replace and
     * insert. It also treats index 0 as the highest price.
     */
    private void initAsks(DepthBean depth) {
        for (int i = 0, length = depth.data.sellDepthList.size(); i < length; i++) {
            ArrayList<Double> item = depth.data.sellDepthList.get(i);
            // With no stored asks, a row with a nonzero amount becomes the only level, and a
            // zero-amount row is skipped.
            if (mDepth.mAsks.length == 0) {
                if (item.get(1) != 0) {
                    mDepth.mAsks = new DepthRequest.Depth.DepthItem[]{getDepthItem(item)};
                }
                continue;
            }
            for (int j = 0, asksLen = mDepth.mAsks.length; j < asksLen; j++) {
                //修改的数量为0 说明要删除对应的项
                if (item.get(0) == mDepth.mAsks[j].mPrice && item.get(1) == 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mAsks.length; x++) {
                        list.add(mDepth.mAsks[x]);
                    }
                    list.remove(j);
                    mDepth.mAsks = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }

                //有对应的元素的时候 由于对应的索引值可以直接替换
                if (item.get(0) == mDepth.mAsks[j].mPrice && item.get(1) != 0) {
                    mDepth.mAsks[j] = getDepthItem(item);
                    break;
                }

                //插入到了头部
                if (item.get(0) > mDepth.mAsks[0].mPrice && item.get(1) != 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mAsks.length; x++) {
                        list.add(mDepth.mAsks[x]);
                    }
                    list.add(0, getDepthItem(item));
                    mDepth.mAsks = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }

                //插入到了末尾
                if (item.get(0) < mDepth.mAsks[asksLen - 1].mPrice && item.get(1) != 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    for (int x = 0; x < mDepth.mAsks.length; x++) {
                        list.add(mDepth.mAsks[x]);
                    }
                    list.add(list.size(), getDepthItem(item));
                    mDepth.mAsks = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                    break;
                }

                //插入到中间位置
                if (j < mDepth.mAsks.length - 1) {
                    if (item.get(0) < mDepth.mAsks[j].mPrice && item.get(0) > mDepth.mAsks[j + 1].mPrice) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.clear();
                        for (int x = 0; x < mDepth.mAsks.length; x++) {
                            list.add(mDepth.mAsks[x]);
                        }
                        list.add(j + 1, getDepthItem(item));
                        mDepth.mAsks = list.toArray(new DepthRequest.Depth.DepthItem[list.size()]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The parser uses this class to build the DepthBean passed to convertFromResponse.
     */
    @Override
    public Class getJsonClass() {
        return DepthBean.class;
    }

    /**
     * Used by getType and the formatter choice on the next message. mDepth is not cleared here.
     */
    public void setSymbol(int symbol) {
        this.mSymbol = symbol;
    }

    /**
     * Changing the type away from DEPTH_DEFAULT makes the next message rebuild the book in full.
     */
    public void setDepthType(int type) {
        this.mDepthType = type;
    }

    public void isUse4KLine(boolean isUse) {
        this.isUse4KLine = isUse;
    }

    public void setListener(DepthListener listener) {
        this.mListener = listener;
    }

    /**
     * For each message, exactly one of onDepthReceived or onDataReceived is called, decided by
     * isUse4KLine. All calls are made while holding the lock on this request.
     */
    public interface DepthListener {
        void onPollBegin();

        void onDepthReceived(DepthRequest.Depth depth);

        void onDataReceived(DataBean data);

        void onPollEnd();
    }

    public static class DepthBean implements INoProguard {
        public DataBean data;
    }

    /**
     * Each row is a [price, amount] pair. In incremental messages, an amount of 0 marks a level to
     * remove.
     */
    public static class DataBean implements INoProguard {
        public ArrayList<ArrayList<Double>> buyDepthList = new ArrayList<>();
        public ArrayList<ArrayList<Double>> sellDepthList = new ArrayList<>();
    }

}
