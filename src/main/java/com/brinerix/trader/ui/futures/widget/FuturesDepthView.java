/*
 * Draws a futures order book around a centred current price, with ask rows stacked upward above
 * the price, bid rows stacked downward below it, and a header line of column labels at the top.
 * setDepth and the style setters store state and invalidate. onLayout fixes the geometry that both
 * onDraw and the touch handler read, so positions only make sense once layout has run. onDown maps
 * a tap to a bid row, an ask row or the price band, stores that in selectedIndex, redraws with a
 * highlight and reports the parsed price to the listener. getEnoughVol4Selected then sums volume
 * from the price out to that row.
 */
package com.brinerix.trader.ui.futures.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brinerix.trader.R;
import com.brinerix.trader.util.DensityUtil;

import java.util.ArrayList;

public class FuturesDepthView extends View {

    private Paint bidPaint;
    private Paint bidSmallPaint;

    private Paint askPaint;
    private Paint askSmallPaint;

    private Paint labelPaint;
    private Paint pricePaint;

    /**
     * Metrics of the large price font; top is negative, so onLayout subtracts it to move from the
     * price band's top edge down to its baseline.
     */
    private Paint.FontMetrics priceFontMetrics;
    private Paint.FontMetrics rowFontMetrics;

    /**
     * Full font height (bottom minus top, rounded up) of the price text. onLayout, onDraw and
     * onDown all treat the price band as this tall, centred on centerY.
     */
    private int priceTextHeight;
    /**
     * Height of one depth row in the 14sp row font. Row stacking in onDraw and hit testing in
     * onDown both step by exactly this amount, so the two stay aligned.
     */
    private int rowHeight;
    /**
     * Width of ".00" in the price font. onDraw centres the price as if priceSuffix were this wide,
     * whatever the suffix actually contains.
     */
    private int dotWidth;

    private int paddingTop;
    private int paddingBottom;

    /**
     * Vertical space reserved above the content area for the column labels; contentHeight and
     * centerY are measured below it.
     */
    private int headerHeight;
    private int headerBaseline;

    // display
    private float width;
    /**
     * View height minus headerHeight; the bottom of the drawable area is headerHeight +
     * contentHeight.
     */
    private float contentHeight;
    private float centerX;
    private float centerY;
    /**
     * Baseline of the price text. With priceTextHeight 29, integer division gives 14, so the
     * baseline is centerY - 14 plus the font ascent.
     */
    private float baselineY;

    // content
    private String BID_LABEL;
    private String ASK_LABEL;

    private String mPriceUSDLabel;
    private String mPriceCNYLabel;

    private String mAmountBTCLabel;
    private String mAmountLTCLabel;
    private String mAmountContractLabel;
    private String mValueBTCLabel;
    private String mValueLTCLabel;
    private String mValueContractLabel;

    /**
     * Style codes as onDraw reads them: priceStyle 0 picks the USD price label and any other value
     * the CNY one. amountStyle 0 shows coin amounts and any other value contract amounts.
     * symbolStyle 0 picks the BTC amount label; any other value picks LTC, and symbolStyle 1 also
     * shifts the price column left.
     */
    private int priceStyle = 0;
    private int amountStyle = 1;
    private int symbolStyle = 0;

    /**
     * Each style setter redraws only when the value actually changes, so repeating the current
     * style costs nothing.
     */
    public void setStylePrice(int style) {
        if(this.priceStyle != style) {
            this.priceStyle = style;
            invalidate();
        }
    }
    public void setStyleAmount(int style) {
        if(this.amountStyle != style) {
            this.amountStyle = style;
            invalidate();
        }
    }
    public void setStyleSymbol(int style) {
        if(this.symbolStyle != style) {
            this.symbolStyle = style;
            invalidate();
        }
    }
    // 最大显示档次
    private int maxDepthSize;

    /**
     * Number of bid rows that fit. It is written only when the bid loop in onDraw stops for lack
     * of space, so it keeps its previous value (initially 0) when all bids fit or no draw has
     * happened.
     */
    public int getMaxDepthSize() {
        return maxDepthSize;
    }

    public FuturesDepthView(Context context) {
        super(context);
        initialize();
    }

    public FuturesDepthView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    /**
     * Builds every paint from one anti-aliased base, then derives the row and price metrics, the
     * paddings, the touch handling and the label strings. bidPaint must exist before askPaint and
     * rowFontMetrics, which are both derived from it.
     */
    private void initialize() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // labels
        labelPaint = new Paint(paint);
        labelPaint.setColor(0xFF666666);
        labelPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        pricePaint = new Paint(paint);
        pricePaint.setColor(0xFF444444);
        pricePaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 22));
        pricePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        priceFontMetrics = pricePaint.getFontMetrics();
        // Example: a top of -23.2 and a bottom of 5.6 give 28.8, which rounds up to 29.
        priceTextHeight = (int) Math.ceil(priceFontMetrics.bottom - priceFontMetrics.top);

        dotWidth = (int) pricePaint.measureText(".00");

        // bid rows
        bidPaint = new Paint(paint);
        bidPaint.setColor(0xFF00A646);
        bidPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 14));

        bidSmallPaint = new Paint(bidPaint);
        bidSmallPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        // ask rows
        askPaint = new Paint(bidPaint);
        askPaint.setColor(0xFFEE4341);

        askSmallPaint = new Paint(askPaint);
        askSmallPaint.setTextSize(DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        highlightPaint = new Paint(paint);
        highlightPaint.setColor(0x20444444);

        rowFontMetrics = bidPaint.getFontMetrics();
        rowHeight = (int) Math.ceil(rowFontMetrics.bottom - rowFontMetrics.top);

        // FIXME !!! 4dip 写死了
        paddingTop = (int) DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);
        paddingBottom = (int) DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);

        headerHeight = (int) DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_SP, 9) + paddingTop;
        // Negating the negative top gives the distance from the font's top to its baseline; adding
        // paddingTop lands the top of the header text at paddingTop.
        headerBaseline = -(int) bidSmallPaint.getFontMetrics().top + paddingTop;

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Every touch goes through the detector. Because onDown always returns true, the detector
        // keeps receiving the rest of each gesture.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        Resources res = getResources();

        mPriceUSDLabel = res.getString(R.string.futures_depth_price_usd);
        mPriceCNYLabel = res.getString(R.string.futures_depth_price_cny);

        mAmountBTCLabel = res.getString(R.string.futures_depth_amount_coin_btc);
        mAmountLTCLabel = res.getString(R.string.futures_depth_amount_coin_ltc);
        mAmountContractLabel = res.getString(R.string.futures_depth_amount_contract);

        mValueBTCLabel = res.getString(R.string.futures_depth_value_coin_btc);
        mValueLTCLabel = res.getString(R.string.futures_depth_value_coin_ltc);
        mValueContractLabel = res.getString(R.string.futures_depth_value_contract);

        BID_LABEL = res.getString(R.string.depth_bid);
        ASK_LABEL = res.getString(R.string.depth_ask);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The geometry is recomputed on each layout from the assigned bounds.
        width = right - left;
        contentHeight = bottom - top - headerHeight;

        centerX = width / 2;
        // Example: a 400px-tall view with a 25px header gives contentHeight 375 and centerY 212.5.
        centerY = contentHeight / 2 + headerHeight;
        baselineY = centerY - priceTextHeight / 2 - priceFontMetrics.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The integer part is measured exactly, while the suffix is assumed to be dotWidth wide.
        // The pair is centred on centerX and the suffix is drawn right after the integer part.
        float xInt = pricePaint.measureText(priceText);
        float xDot = dotWidth;

        float xCenter = centerX;
        float xLeft = xCenter - (xInt + xDot) / 2;

        // 价格
        canvas.drawText(priceText, xLeft, baselineY, pricePaint);
        canvas.drawText(priceSuffix, xLeft + xInt, baselineY, pricePaint);

        // 深度

        if(depth != null) {
            // Horizontal inset for the row labels on the left and for the amount column on the
            // right.
            float mPadding = DensityUtil.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);

            // bid row
            float xPrice = (width + bidPaint.measureText(BID_LABEL + 1)) / 2;
            if (symbolStyle == 1) {
                xPrice -= bidPaint.measureText("0");
            }

            float xQuantity = width - mPadding;

            // Both header labels are right-aligned on the same x positions as their columns.
            String label = priceStyle == 0 ? mPriceUSDLabel : mPriceCNYLabel;
            canvas.drawText(label, xPrice - labelPaint.measureText(label), headerBaseline, labelPaint);

            // amountStyle 0 picks the coin label, BTC for symbolStyle 0 and LTC otherwise. Any
            // other amountStyle picks the contract label.
            if(symbolStyle == 0) {
                if(amountStyle == 0) {
                    label = mAmountBTCLabel;
                } else {
                    label = mAmountContractLabel;
                }
            } else{
                if(amountStyle == 0) {
                    label = mAmountLTCLabel;
                } else {
                    label = mAmountContractLabel;
                }
            }
            canvas.drawText(label, xQuantity - labelPaint.measureText(label), headerBaseline, labelPaint);

            // Bid rows start at the bottom edge of the price band; y1 is that row's text baseline.
            float y1_top = centerY + priceTextHeight / 2;
            float y1 = y1_top - rowFontMetrics.top;

            // The 1-based number shown after BID_LABEL. The loop header increments it only when
            // the loop continues, so on a break it equals the number of rows drawn.
            int bidDepthSize = 1;

            for (int i = 0; i < depth.bids.size(); ++i, ++bidDepthSize) {
                DepthData.DepthEntry entry = depth.bids.get(i);

                // Bids are encoded as selectedIndex -(i+1). The flag is cleared once the highlight
                // is painted, so the highlight shows only on the first draw after a tap; any later
                // redraw, such as from setDepth, draws no highlight.
                if (selectionChanged && selectedIndex == -(i+1)) {
                    canvas.drawRect(0, y1_top, width, y1_top + rowHeight, highlightPaint);

                    selectionChanged = false;
                }

                canvas.drawText(BID_LABEL + bidDepthSize, mPadding, y1, bidPaint);

                // The price is drawn in two right-aligned pieces: priceFracText ends at xPrice and
                // priceIntText ends where priceFracText begins. onDown joins them in the same order,
                // so "2450" and ".32" parse as 2450.32.
                float xPriceFrac = xPrice - bidPaint.measureText(entry.priceFracText);
                canvas.drawText(entry.priceFracText, xPriceFrac, y1, bidPaint);

                float xPriceInt = xPriceFrac - bidPaint.measureText(entry.priceIntText);
                canvas.drawText(entry.priceIntText, xPriceInt, y1, bidPaint);

                // amountStyle picks which pre-formatted amount pair is shown; both pairs are
                // right-aligned at xQuantity.
                String amountInt, amountFrac;
                if(amountStyle == 0){
                    amountInt = entry.coinAmountIntText;
                    amountFrac = entry.coinAmountFracText;
                } else {
                    amountInt = entry.contractAmountIntText;
                    amountFrac = entry.contractAmountFracText;
                }

                // The fraction is right-aligned at the edge, with the integer part directly to its
                // left.
                float xAmountFrac = xQuantity - bidPaint.measureText(amountFrac);
                canvas.drawText(amountFrac, xAmountFrac, y1, bidPaint);

                canvas.drawText(amountInt, xAmountFrac - bidPaint.measureText(amountInt), y1, bidPaint);

                y1_top += rowHeight;
                y1 += rowHeight;

                // The left side is the bottom of the next row. Example: a next row top of 500 with
                // rowHeight 20 gives 520; if headerHeight + contentHeight - paddingBottom is 515,
                // the loop stops and maxDepthSize becomes the count drawn so far.
                if (y1 + rowFontMetrics.top + rowHeight > headerHeight + contentHeight - paddingBottom) {
                    maxDepthSize = bidDepthSize;

                    break;
                }
            }

            // ask row
            float y2_top = centerY - priceTextHeight / 2 - rowHeight;
            float y2 = y2_top - rowFontMetrics.top;

            int askDepthSize = 1;

            // Asks are walked from the last list index, so the last element sits next to the price
            // under ASK_LABEL1, and row numbers grow upward.
            for (int i = depth.asks.size() - 1; i >= 0; --i, ++askDepthSize) {
                DepthData.DepthEntry entry = depth.asks.get(i);

                // Asks are encoded as the list index plus one, not as the displayed row number.
                if (selectionChanged && selectedIndex == (i + 1)) {
                    canvas.drawRect(0, y2_top, width, y2_top + rowHeight, highlightPaint);

                    selectionChanged = false;
                }

                canvas.drawText(ASK_LABEL + askDepthSize, mPadding, y2, askPaint);

                float xPriceFrac = xPrice - askPaint.measureText(entry.priceFracText);
                canvas.drawText(entry.priceFracText, xPriceFrac, y2, askPaint);

                float xPriceInt = xPriceFrac - askPaint.measureText(entry.priceIntText);
                canvas.drawText(entry.priceIntText, xPriceInt, y2, askPaint);

                String amountInt, amountFrac;
                if(amountStyle == 0){
                    amountInt = entry.coinAmountIntText;
                    amountFrac = entry.coinAmountFracText;
                } else {
                    amountInt = entry.contractAmountIntText;
                    amountFrac = entry.contractAmountFracText;
                }

                float xAmountFrac = xQuantity - askPaint.measureText(amountFrac);
                canvas.drawText(amountFrac, xAmountFrac, y2, askPaint);

                canvas.drawText(amountInt, xAmountFrac - askPaint.measureText(amountInt), y2, askPaint);

                y2_top -= rowHeight;
                y2 -= rowHeight;

                // Stops once the next ask row's top would rise above the header plus paddingTop;
                // unlike the bid loop, this does not update maxDepthSize.
                if (y2 + rowFontMetrics.top < headerHeight + paddingTop) {
                    break;
                }
            }
        }
    }

    /**
     * 当前的深度数据
     */
    public DepthData depth = null;

    public final void setDepth(DepthData depth) {
        this.depth = depth;
        invalidate();
    }

    /**
     * selectedIndex is 0 for the price band, -(i+1) for bids[i] and i+1 for asks[i].
     * selectionChanged asks the next draw to paint the highlight once.
     */
    private boolean selectionChanged = false;
    private int selectedIndex = 0;
    private GestureDetector gestureDetector;

    private Paint highlightPaint;

    private PriceSelectedListener priceListener;

    public void setOnPriceSelectedListener(PriceSelectedListener listener) {
        this.priceListener = listener;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public final boolean onDown(MotionEvent e) {
            // With no depth there is nothing to select, but the gesture is still consumed.
            if (depth == null) return true;

            // Without a listener, taps change neither the selection nor the display.
            if (priceListener != null) {
                // Same price band that onDraw uses, built from centerY and the integer half of
                // priceTextHeight.
                float priceTop = centerY - priceTextHeight / 2;
                float priceBottom = centerY + priceTextHeight / 2;

                float y = e.getY();

                if (y > priceBottom) {
                    // currentY is the bottom of the first bid row. Example: priceBottom 300,
                    // rowHeight 20 and y 335 miss row 0 (up to 320) and hit row 1 (up to 340), so
                    // selectedIndex becomes -2.
                    float currentY = priceBottom + rowHeight;

                    for (int i = 0; i < depth.bids.size(); ++i) {
                        if (y <= currentY) {
                            selectionChanged = true;
                            selectedIndex = -(i + 1);
                            invalidate();
                            try {
                                // The integer and fraction texts joined back together form the
                                // price. If parsing fails, the selection and redraw still happen
                                // but the listener is not called.
                                priceListener.onPriceSelected(Double.parseDouble(depth.bids.get(i).priceIntText + depth.bids.get(i).priceFracText));
                            } catch (NumberFormatException ex) {
                            }

                            break;
                        }

                        currentY += rowHeight;

                        // Same stop rule as onDraw: a row whose bottom passes the content bottom
                        // less bottom padding is not drawn.
                        if (currentY > headerHeight + contentHeight - paddingBottom) {
                            break;
                        }
                    }
                } else if (y < priceTop) {
                    // currentY is the top of the ask row nearest the price, and each step moves up
                    // one row, mirroring the draw order of the ask loop.
                    float currentY = priceTop - rowHeight;

                    for (int i = depth.asks.size() - 1; i >= 0; --i) {
                        if (y >= currentY) {
                            selectionChanged = true;
                            selectedIndex = i + 1;
                            invalidate();
                            try {
                                priceListener.onPriceSelected(Double.parseDouble(depth.asks.get(i).priceIntText + depth.asks.get(i).priceFracText));
                            } catch (NumberFormatException ex) {
                            }

                            break;
                        }

                        currentY -= rowHeight;

                        // Same stop rule as onDraw: rows starting above the header bottom plus top
                        // padding are not drawn.
                        if (currentY < headerHeight + paddingTop) {
                            break;
                        }
                    }
                } else {
                    // 点中现价了, 按照现价下单
                    selectionChanged = true;
                    selectedIndex = 0;
                    invalidate();
                    // With an empty priceText the band is still highlighted, but no price is
                    // reported.
                    if (!priceText.isEmpty()) {
                        try {
                            priceListener.onPriceSelected(Double.parseDouble(priceText + priceSuffix));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            }

            return true;
        }

        // The remaining callbacks are no-ops and return false; only onDown drives selection.
        @Override
        public final void onShowPress(MotionEvent e) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Receives the price parsed from the tapped row's text, or from the current price text.
     */
    public interface PriceSelectedListener {
        void onPriceSelected(double price);
    }

    /**
     * Holds the book as two lists: bids[0] is drawn nearest the price going down, and the last
     * element of asks is drawn nearest the price going up.
     */
    public static final class DepthData {
        /**
         * The display texts are pre-split so that integer and fraction parts can be aligned
         * separately. priceIntText followed by priceFracText must parse as a double for a tap to
         * report a price. Of the numbers, only volume is read in this view.
         */
        public static final class DepthEntry {
            public double price;
            public double amount;
            public double volume;

            public String priceIntText;
            // 币
            public String coinAmountIntText;
            public String coinAmountFracText;
            // 合约
            public String contractAmountIntText;
            public String contractAmountFracText;

            public String priceFracText;
        }

        public ArrayList<DepthEntry> bids;
        public ArrayList<DepthEntry> asks;
    }

    /**
     * Current price shown in the centre band, split into an integer part and a suffix. Assigning
     * either field does not redraw, so the caller must invalidate.
     */
    public String priceText = "";
    public String priceSuffix = "";

    /**
     * Returns the encoding described at selectedIndex: negative for bids, positive for asks, 0 for
     * the price band.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Adds up volume from the row next to the price out to the selected row. Example: -3 sums
     * bids[0..2]; 2 sums asks[1] through the last ask, which are the rows between the selection
     * and the price. Returns 0 for the price band or when depth is null.
     */
    public double getEnoughVol4Selected() {
        double vol = 0;

        if (depth != null) {
            if (selectedIndex > 0) {
                for (int i = selectedIndex - 1; i < depth.asks.size(); ++i) {
                    vol += depth.asks.get(i).volume;
                }
            } else if (selectedIndex < 0) {
                for (int i = 0; i < -selectedIndex; ++i) {
                    vol += depth.bids.get(i).volume;
                }
            }
        }

        return vol;
    }
}
