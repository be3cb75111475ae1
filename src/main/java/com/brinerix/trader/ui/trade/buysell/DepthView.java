/*
 * Draws an order book, with the last price centred in a title band, ask rows stacked upward above
 * it and bid rows downward below it, and shows a loading icon and text until a depth is set.
 * setTicker and setDepth store their data and invalidate. onLayout derives the content band and
 * midline that both onDraw and the touch handler use, so row positions in the two must stay in
 * step. A press on a row records selectedIndex, flags a highlight for the next draw and passes the
 * row's parsed price to the PriceSelectedListener. getEnoughVol4Selected then sums volume from
 * that row toward the title.
 */
package com.brinerix.trader.ui.trade.buysell;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.request.DepthRequest;
import com.brinerix.trader.request.TickerRequest;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.SiteSettings;

public class DepthView extends View {
    // 属性
    private float centerX;
    /**
     * Vertical band that rows may use: contentTop lies below the top padding and the unit-label
     * line, and contentBottom above the bottom padding; onDraw and onDown both stop at rows that
     * would cross it.
     */
    int contentTop, contentBottom;
    /**
     * Top of the title band, placed so the title is centred in the content band; asks stack upward
     * from here and bids start titleHeight below it.
     */
    private int midlineY;
    private int titleHeight, rowHeight, unitHeight;
    private float viewWidth;
    private float unitBaseline;
    /**
     * Width of ".00" in the title paint, used in place of the real decimal part when centring the
     * title.
     */
    private int decimalWidth;
    private int symbol = 0;

    // 资源
    private String priceUsdLabel, priceCnyLabel, amountBtcLabel, amountLtcLabel, bidLabel, askLabel;
    private Bitmap loadingIcon;

    // 状态
    private String priceInteger = "";
    private String priceDecimal = "";
    private DepthRequest.Depth depth = null;
    /**
     * Set by a press and cleared by the first draw that paints the selected row, so the highlight
     * shows only until the next redraw.
     */
    private boolean highlightPending = false;
    /**
     * The sign encodes the side: -(i + 1) for mBids[i], i + 1 for mAsks[i] and 0 for the title
     * band; e.g. the third bid row gives -3.
     */
    private int selectedIndex = 0;
    private PriceSelectedListener priceListener;

    // 画笔，不在onDraw中new
    private Paint basePaint, unitPaint, titlePaint, bidPaint, askPaint;
    private Paint highlightPaint;
    private Paint.FontMetrics rowMetrics;

    // 事件处理
    private GestureDetector gestureDetector;

    public DepthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public DepthView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Redraws only on a change; onDraw uses symbol to pick the amount label (0 gives the BTC
     * label, any other value the LTC one), and when it is 1 the price column moves one digit width
     * left.
     */
    public void setSymbol(int symbol) {
        if (this.symbol != symbol) {
            this.symbol = symbol;
            invalidate();
        }
    }

    /**
     * Builds every paint once and derives the title, row and unit heights from font metrics, which
     * onMeasure needs before any layout.
     */
    private void initialize() {
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setTextAlign(Paint.Align.LEFT);

        unitPaint = new Paint(basePaint);
        unitPaint.setColor(0xFF666666);
        unitPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));
        titlePaint = new Paint(basePaint);
        titlePaint.setColor(0xFF444444);
        titlePaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 20));
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        // Each height is metrics bottom minus top, rounded up to whole pixels.
        titleHeight = (int) Math.ceil(metrics.bottom - metrics.top);
        decimalWidth = (int) titlePaint.measureText(".00");
        bidPaint = new Paint(basePaint);
        bidPaint.setColor(0xFF00A646);
        bidPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 14));
        askPaint = new Paint(bidPaint);
        askPaint.setColor(0xFFEE4341);
        highlightPaint = new Paint(basePaint);
        highlightPaint.setColor(0x20444444);
        rowMetrics = bidPaint.getFontMetrics();
        rowHeight = (int) Math.ceil(rowMetrics.bottom - rowMetrics.top);
        metrics = unitPaint.getFontMetrics();
        unitHeight = (int) Math.ceil(metrics.bottom - metrics.top);
        // metrics.top is negative, so this baseline sits below the top padding by the unit labels'
        // full ascent.
        unitBaseline = getPaddingTop() - metrics.top;

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Every touch goes to the gesture detector; because onDown returns true, the view keeps
        // receiving the rest of each gesture.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        Resources resources = getResources();
        priceUsdLabel = resources.getString(R.string.depth_price_usd);
        priceCnyLabel = resources.getString(R.string.depth_price_cny);
        amountBtcLabel = resources.getString(R.string.depth_amount_btc);
        amountLtcLabel = resources.getString(R.string.depth_amount_ltc);
        bidLabel = resources.getString(R.string.depth_bid);
        askLabel = resources.getString(R.string.depth_ask);

        loadingIcon = BitmapFactory.decodeResource(getResources(), R.drawable.trading_loading_icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at padding plus the unit line, the title and ten rows, whatever the
        // parent asks; the EXACTLY mode is ORed into the size to build the spec.
        int measuredHeight = getPaddingTop() + getPaddingBottom()
                + unitHeight + titleHeight + rowHeight * 10;
        int height = MeasureSpec.EXACTLY | measuredHeight;
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        contentTop = getPaddingTop() + unitHeight;
        contentBottom = (bottom - top) - getPaddingBottom();
        viewWidth = right - left;
        centerX = viewWidth / 2.0f;
        // Example: contentTop 20, contentBottom 420 and titleHeight 30 give 20 + 200 - 15 = 205,
        // so the title spans 205 to 235 around the band's centre at 220.
        midlineY = contentTop + (contentBottom - contentTop) / 2 - titleHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ticker标题
        if (depth != null) {
            float textWidth = titlePaint.measureText(priceInteger);
            // Centres the integer part plus a fixed ".00" width, so the price is exactly centred
            // only when its decimal part is that wide.
            float titleLeft = centerX - (textWidth + decimalWidth) / 2;
            float titleTextTop = midlineY - titlePaint.getFontMetrics().top;
            canvas.drawText(priceInteger, titleLeft, titleTextTop, titlePaint);
            canvas.drawText(priceDecimal, titleLeft + textWidth, titleTextTop, titlePaint);

            // 价格标题
            float rightPadding = DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);
            // Right edge of the price column is the view centre plus half the width of the bid
            // label followed by '1'; each decimal part is right-aligned to it with its integer
            // part drawn just to the left, and amounts are aligned the same way to amountRight.
            float priceRight = viewWidth / 2 + bidPaint.measureText(bidLabel + '1') / 2;
            if(symbol == 1) priceRight -= bidPaint.measureText("0");
            float amountRight = viewWidth - rightPadding;
            String priceLabel = SiteSettings.isDefaultSite(getContext()) ? priceCnyLabel : priceUsdLabel;
            canvas.drawText(priceLabel, priceRight - unitPaint.measureText(priceLabel), unitBaseline, unitPaint);
            String amountLabel = symbol == 0 ? amountBtcLabel : amountLtcLabel;
            canvas.drawText(amountLabel, amountRight - unitPaint.measureText(amountLabel), unitBaseline, unitPaint);

            // 买1~N，买1排在顶部
            int y = midlineY + titleHeight;
            int n = 1;
            for (int i = 0; i < depth.mBids.length; i++) {
                y += rowHeight;
                float baseline = y - rowMetrics.bottom;
                // Stops at the first row whose bottom passes contentBottom; onDown uses the same
                // limit.
                if (y > contentBottom) break;
                DepthRequest.Depth.DepthItem depthItem = depth.mBids[i];
                if(highlightPending && selectedIndex == -(i + 1)) {
                    canvas.drawRect(0, y - rowHeight, viewWidth, y, highlightPaint);
                    highlightPending = false;
                }
                String text = bidLabel + n++;
                canvas.drawText(text, rightPadding, baseline, bidPaint);
                float priceDecimalLeft = priceRight - bidPaint.measureText(depthItem.mPriceDecimal);
                canvas.drawText(depthItem.mPriceDecimal, priceDecimalLeft, baseline, bidPaint);
                float priceIntegerLeft = priceDecimalLeft - bidPaint.measureText(depthItem.mPriceInteger);
                canvas.drawText(depthItem.mPriceInteger, priceIntegerLeft, baseline, bidPaint);
                float amountDecimalLeft = amountRight - bidPaint.measureText(depthItem.mAmountDecimal);
                canvas.drawText(depthItem.mAmountDecimal, amountDecimalLeft, baseline, bidPaint);
                float amountIntegerLeft = amountDecimalLeft - bidPaint.measureText(depthItem.mAmountInteger);
                canvas.drawText(depthItem.mAmountInteger, amountIntegerLeft, baseline, bidPaint);
            }

            // 卖1~N，卖1排在底部
            y = midlineY;
            n = 1;
            for (int i = depth.mAsks.length - 1; i >= 0; --i) {
                y -= rowHeight;
                float baseline = y - rowMetrics.top;
                if (y < contentTop) {
                    break;
                }
                DepthRequest.Depth.DepthItem depthItem = depth.mAsks[i];
                if(highlightPending && selectedIndex == i + 1) {
                    canvas.drawRect(0, y, viewWidth, y + rowHeight, highlightPaint);
                    highlightPending = false;
                }
                String text = askLabel + n++;
                canvas.drawText(text, rightPadding, baseline, askPaint);
                float priceDecimalLeft = priceRight - askPaint.measureText(depthItem.mPriceDecimal);
                canvas.drawText(depthItem.mPriceDecimal, priceDecimalLeft, baseline, askPaint);
                float priceIntegerLeft = priceDecimalLeft - askPaint.measureText(depthItem.mPriceInteger);
                canvas.drawText(depthItem.mPriceInteger, priceIntegerLeft, baseline, askPaint);
                float amountDecimalLeft = amountRight - askPaint.measureText(depthItem.mAmountDecimal);
                canvas.drawText(depthItem.mAmountDecimal, amountDecimalLeft, baseline, askPaint);
                float amountIntegerLeft = amountDecimalLeft - askPaint.measureText(depthItem.mAmountInteger);
                canvas.drawText(depthItem.mAmountInteger, amountIntegerLeft, baseline, askPaint);
            }
        } else {
            // 正在加载图标
            float left = viewWidth / 2.0f - loadingIcon.getWidth() / 2;
            float top = contentTop + (contentBottom - contentTop) / 2 - loadingIcon.getHeight() / 2;
            canvas.drawBitmap(loadingIcon, left, top, basePaint);

            // 正在读取文字
            String text = getResources().getString(R.string.trading_loading);
            float textWidth = titlePaint.measureText(text);
            canvas.drawText(text, centerX - textWidth / 2, midlineY - titlePaint.getFontMetrics().top,
                    titlePaint);
        }
    }

    /**
     * Null returns the view to the loading state; otherwise the depth is read on every draw and
     * press.
     */
    public final void setDepth(DepthRequest.Depth depth) {
        this.depth = depth;
        invalidate();
    }

    /**
     * Splits mLast at its first '.', keeping the dot with the decimal: "4321.57" gives "4321" and
     * ".57", while "4321" gives "4321" and "". onDown rejoins the parts to parse the price.
     */
    public final void setTicker(TickerRequest.Ticker ticker) {
        int index = ticker.mLast.indexOf('.');
        if (index < 0) {
            priceInteger = ticker.mLast;
            priceDecimal = "";
        } else {
            priceInteger = ticker.mLast.substring(0, index);
            priceDecimal = ticker.mLast.substring(index);
        }
        invalidate();
    }

    public void setOnPriceSelectedListener(PriceSelectedListener priceSelectedListener) {
        this.priceListener = priceSelectedListener;
    }

    public interface PriceSelectedListener {
        void onPriceSelected(double price);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Sums mAmount from the selected row through the row nearest the title, which is mAsks[i] to
     * the last element for an ask and mBids[0] to mBids[i] for a bid. With five asks and
     * selectedIndex 3 it adds mAsks[2], mAsks[3] and mAsks[4]; an index of 0 or a null depth gives
     * 0.
     */
    public double getEnoughVol4Selected() {
        double vol = 0;
        if(depth == null) return vol;
        if(selectedIndex > 0) {
            for(int i=selectedIndex-1; i<depth.mAsks.length; i++) {
                vol += depth.mAsks[i].mAmount;
            }
        }
        else if(selectedIndex < 0) {
            for(int i=0; i<-selectedIndex; i++) {
                vol += depth.mBids[i].mAmount;
            }
        }
        return vol;
    }

    /**
     * Selection happens on the down event rather than on tap-up, and the other callbacks return
     * false or do nothing.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // With no depth or no listener the press is still consumed but the selection does not
            // change.
            if(depth == null || priceListener == null) return true;
            // Mirrors onDraw: with firstBidTop 235 and rowHeight 20, a touch at 270 fails the test
            // against 255 and passes against 275, which selects mBids[1] and index -2.
            float firstBidTop = midlineY + titleHeight;
            float touchY = e.getY();
            if(touchY > firstBidTop) {
                float rowHeightf = rowHeight;
                float y = firstBidTop + rowHeightf;
                // Rows past contentBottom are not drawn, as in onDraw, so a touch there changes
                // nothing, as does a touch past all bids.
                for(int i = 0; i < depth.mBids.length; i++) {
                    if (y > contentBottom) break;
                    if(touchY <= y) {
                        highlightPending = true;
                        selectedIndex = -(i + 1);
                        invalidate();
                        // If the joined price fails to parse, the selection and highlight stay set
                        // but the listener is not called.
                        try {
                            priceListener.onPriceSelected(Double.parseDouble(depth.mBids[i].mPriceInteger + depth.mBids[i].mPriceDecimal));
                        } catch (NumberFormatException ex) {}
                        break;
                    } else {
                        y += rowHeightf;
                    }
                }
            } else if(touchY < midlineY){
                float rowHeightf = rowHeight;
                // Walks upward from the row holding mAsks[length - 1] and picks the first row
                // whose top is at or above the touch.
                float y = midlineY - rowHeightf;
                int i = depth.mAsks.length - 1;
                for(;i >= 0; --i) {
                    if (y < contentTop) break;
                    if(touchY >= y) {
                        highlightPending = true;
                        selectedIndex = i + 1;
                        invalidate();
                        try {
                            priceListener.onPriceSelected(Double.parseDouble(depth.mAsks[i].mPriceInteger + depth.mAsks[i].mPriceDecimal));
                        } catch (NumberFormatException ex) {}
                        break;
                    } else {
                        y -= rowHeightf;
                    }
                }
            } else {
                // A touch in the title band selects 0 and sends the last ticker price, unless no
                // ticker has arrived and priceInteger is still empty.
                highlightPending = true;
                selectedIndex = 0;
                invalidate();
                if(!priceInteger.isEmpty()) {
                    try {
                        priceListener.onPriceSelected(Double.parseDouble(priceInteger + priceDecimal));
                    } catch (NumberFormatException e1) {}
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };
}
