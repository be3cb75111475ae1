/*
 * Draws an order book with the last price in a centred band, ask rows stacked downward below it
 * and bid rows stacked upward above it, under a header that holds the currency and coin labels.
 * setDepth, setLastPrice and setSymbol store data and trigger a redraw. onLayout derives the
 * geometry that both onDraw and the touch handler depend on. A tap picks an ask row, a bid row or
 * the price band, stores it in selectedIndex, highlights it until selectionTimer clears the flag,
 * and passes the row's parsed price to the listener. getEnoughVol4Selected then totals amounts
 * using the same index.
 */
package com.brinerix.trader.ui;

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

import com.o.android.util.ResettableTimer;
import com.brinerix.trader.R;
import com.brinerix.trader.request.DepthData;
import com.brinerix.trader.request.DepthLevel;
import com.brinerix.trader.request.PriceValue;
import com.brinerix.trader.util.DimensionUtil;
import com.brinerix.trader.util.FuturesModeUtil;

public class DepthView extends View {
    private Paint labelPaint;
    private Paint priceTextPaint;
    private Paint integerPaint;
    private Paint askPaint;
    private Paint askHighlightPaint;
    private Paint askSmallPaint;
    private Paint bidPaint;
    private Paint bidHighlightPaint;
    private Paint bidSmallPaint;
    private Paint selectionPaint;

    private String btcLabel;
    private String ltcLabel;
    private String usdLabel;
    private String cnyLabel;
    private String askPrefix;
    private String bidPrefix;

    private Paint.FontMetrics priceFontMetrics;
    private Paint.FontMetrics askFontMetrics;

    private float centerX;
    private float viewWidth;
    private float contentHeight;
    private float textBaseline;
    /**
     * Height of the price text line in pixels. centerY plus or minus half of it bounds the
     * last-price band.
     */
    int priceLineHeight;
    /**
     * Height of one depth row, taken from the 14 sp ask paint's metrics; used for all ask and bid
     * rows.
     */
    int rowHeight;

    /**
     * The last price split at its first dot, with the dot kept in fractionPart; an empty
     * integerPart means no price has been set yet.
     */
    String integerPart = "";
    String fractionPart = "";

    /**
     * Width of ".00" at price size. The price is centred as if its fraction were this wide, so the
     * integer part stays steady while fraction lengths vary.
     */
    private int dotWidth;
    /**
     * Width of ".000" at row size; volumeText starts this far left of the right margin, and
     * totalText ends there.
     */
    private int volumeDotWidth;

    /**
     * Cleared on expiry, after which the next onDraw skips the highlight; each new selection calls
     * reset.
     */
    ResettableTimer selectionTimer;
    private int headerHeight;
    private int topPadding;
    private int bottomPadding;
    /**
     * Baseline for the header labels, computed so their ascent starts at topPadding.
     */
    private int labelBaseline;
    DepthData depth = null;
    DepthView.OnPriceSelectedListener priceSelectedListener;
    boolean hasSelection = false;
    // Negative values select an ask row, positive values a bid row, zero the last price.
    int selectedIndex = 0;
    /**
     * Vertical middle of the content area below the header, set in onLayout; both the drawing code
     * and the hit testing measure from it.
     */
    float centerY;
    /**
     * 0 selects the BTC header label, and any other value selects LTC.
     */
    private int symbol = 0;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (depth != null && priceSelectedListener != null) {
                // priceLineHeight / 2 is integer division, so an odd height of 29 gives 14 on each
                // side.
                float bidBottom = centerY - priceLineHeight / 2;
                float askTop = centerY + priceLineHeight / 2;
                float y = e.getY();
                int i;
                // askPointer is the bottom edge of row i. With askTop 300, rowHeight 20 and a tap
                // at y 345, the bottoms 320 and 340 miss and 360 hits at i = 2, so selectedIndex
                // becomes -3.
                if (y > askTop) {
                    float askPointer = askTop + rowHeight;
                    for (i = 0; i < depth.asks.length; i++) {
                        // Rows past the content bottom are not drawn (onDraw), so nothing is picked.
                        if (i > 0 && askPointer > headerHeight + contentHeight - bottomPadding) break;
                        if (y <= askPointer) {
                            hasSelection = true;
                            selectedIndex = -(i + 1);
                            selectionTimer.reset();
                            invalidate();
                            try {
                                // The price is rebuilt by joining the row's integer and fraction
                                // strings; if parsing fails the row still shows as selected, but
                                // the listener is not called.
                                priceSelectedListener.onPriceSelected(Double.parseDouble(depth.asks[i].priceInteger + depth.asks[i].priceFraction));
                            } catch (NumberFormatException ignore) {
                            }
                            return true;
                        } else {
                            askPointer += rowHeight;
                        }
                    }
                } else if (y < bidBottom) {
                    // bidTop is the top edge of the row, and scanning starts from the last bid,
                    // the one drawn next to the price. With 5 bids, bids[4] maps to selectedIndex
                    // 5.
                    float bidTop = bidBottom - rowHeight;
                    for (i = depth.bids.length - 1; i >= 0; i--) {
                        // Rows above the header and top padding are not drawn either.
                        if (i < depth.bids.length - 1 && bidTop < headerHeight + topPadding) break;
                        if (y >= bidTop) {
                            hasSelection = true;
                            selectedIndex = i + 1;
                            selectionTimer.reset();
                            invalidate();
                            try {
                                priceSelectedListener.onPriceSelected(Double.parseDouble(depth.bids[i].priceInteger + depth.bids[i].priceFraction));
                            } catch (NumberFormatException ignore) {
                            }
                            return true;
                        } else {
                            bidTop -= rowHeight;
                        }
                    }
                } else {
                    // A tap on the price band selects index 0, but the listener is called only
                    // once setLastPrice has supplied a non-empty integer part.
                    hasSelection = true;
                    selectedIndex = 0;
                    selectionTimer.reset();
                    invalidate();
                    if (!integerPart.isEmpty()) {
                        try {
                            priceSelectedListener.onPriceSelected(Double.parseDouble(integerPart + fractionPart));
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
            }
            // A tap below the last ask that fits, or above the last bid, runs through the loop
            // without a match and leaves the selection unchanged.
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
    GestureDetector gestureDetector;

    public DepthView(Context context) {
        super(context);
        initPaints();
    }

    public DepthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Called from both constructors, so paints, sizes, the gesture detector, the timer and the
     * labels all exist before onLayout or onDraw run.
     */
    private void initPaints() {
        Paint basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStyle(Paint.Style.FILL);
        basePaint.setTextAlign(Paint.Align.LEFT);

        labelPaint = new Paint(basePaint);
        labelPaint.setColor(0xFF666666);
        labelPaint.setTextSize(DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        priceTextPaint = new Paint(basePaint);
        priceTextPaint.setColor(0x80444444);
        priceTextPaint.setTextSize(DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 22));
        priceTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        integerPaint = new Paint(priceTextPaint);
        integerPaint.setColor(0xFF444444);

        priceFontMetrics = priceTextPaint.getFontMetrics();
        // Font-metric top is negative, so bottom minus top gives the full line height, rounded up
        // to whole pixels.
        priceLineHeight = (int) Math.ceil(priceFontMetrics.bottom - priceFontMetrics.top);
        dotWidth = (int) priceTextPaint.measureText(".00");

        askPaint = new Paint(basePaint);
        askPaint.setColor(0x8000A646);
        askPaint.setTextSize(DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 14));

        askHighlightPaint = new Paint(askPaint);
        askHighlightPaint.setColor(0xFF00A646);

        askSmallPaint = new Paint(askHighlightPaint);
        askSmallPaint.setTextSize(DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        // Copying askPaint gives bids the same 14 sp size and changes only the colour, which keeps
        // rowHeight valid for both sides.
        bidPaint = new Paint(askPaint);
        bidPaint.setColor(0x80EE4341);

        bidHighlightPaint = new Paint(askPaint);
        bidHighlightPaint.setColor(0xFFEE4341);

        bidSmallPaint = new Paint(bidHighlightPaint);
        bidSmallPaint.setTextSize(DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 12));

        selectionPaint = new Paint(basePaint);
        selectionPaint.setColor(0x20444444);

        askFontMetrics = askPaint.getFontMetrics();
        rowHeight = (int) Math.ceil(askFontMetrics.bottom - askFontMetrics.top);
        volumeDotWidth = (int) askPaint.measureText(".000");

        topPadding = (int) DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);
        bottomPadding = (int) DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);
        // The header is 9 sp of label space plus the top padding; onLayout subtracts it from the
        // view height.
        headerHeight = (int) DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_SP, 9) + topPadding;
        labelBaseline = -(int) askSmallPaint.getFontMetrics().top + topPadding;

        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Every touch goes to the gesture detector, and only its onDown reacts.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Selection lasts 2000 ms, and a new tap calls reset to restart that countdown.
        selectionTimer = new ResettableTimer(new Runnable() {
            @Override
            public void run() {
                hasSelection = false;
            }
        }, 2000L);
        Resources resources = getResources();
        usdLabel = resources.getString(R.string.label_usd);
        cnyLabel = resources.getString(R.string.label_cny);
        btcLabel = resources.getString(R.string.label_btc);
        ltcLabel = resources.getString(R.string.label_ltc);
        askPrefix = resources.getString(R.string.label_ask);
        bidPrefix = resources.getString(R.string.label_bid);
    }

    public void setDepth(DepthData depth) {
        this.depth = depth;
        invalidate();
    }

    public void setLastPrice(PriceValue value) {
        // Splits at the first dot: "1234.56" becomes "1234" and ".56", while "1234" becomes "1234"
        // and "".
        int dotIndex = value.text.indexOf('.');
        if(dotIndex < 0) {
            integerPart = value.text;
            fractionPart = "";
        } else {
            integerPart = value.text.substring(0, dotIndex);
            fractionPart  = value.text.substring(dotIndex);
        }
        invalidate();
    }

    // Sums the amounts from the selected row up to the row next to the last price.
    public double getEnoughVol4Selected() {
        double vol = 0.0D;
        if (this.depth != null) {
            // A bid index k sums bids[k-1] through the last bid. With 5 bids and k = 3 that is
            // bids[2], bids[3] and bids[4], the last of which sits next to the price.
            if (this.selectedIndex > 0) {
                for (int i = this.selectedIndex - 1; i < this.depth.bids.length; i++) {
                    vol += this.depth.bids[i].amount;
                }
            } else if (this.selectedIndex < 0) {
                // An ask index -k sums asks[0] through asks[k-1]. Index 0, or no depth data,
                // returns 0.
                for (int i = 0; i < -this.selectedIndex; i++) {
                    vol += this.depth.asks[i].amount;
                }
            }
        }
        return vol;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pollingX;
        float integerWidth = priceTextPaint.measureText(integerPart);
        // Centred as integer plus ".00": with centerX 200, integerWidth 80 and dotWidth 30, the
        // text starts at 200 - 55 = 145.
        float price_label_x = centerX - (dotWidth + integerWidth) / 2.0F;
        canvas.drawText(integerPart, price_label_x, textBaseline, integerPaint);
        canvas.drawText(fractionPart, price_label_x + integerWidth, textBaseline, priceTextPaint);
        if (this.depth != null) {
            float askLabelWidth = 0.0F;
            float askPriceWidth = 0.0F;
            float askVolumeWidth = 0.0F;
            // The first pass only measures. This is the first ask row's baseline: the band's
            // bottom edge minus the negative metric top.
            float pollingY = centerY + priceLineHeight / 2 - askFontMetrics.top;
            int i = 0;
            int level = 1;
            while (i < this.depth.asks.length) {
                DepthLevel ask = this.depth.asks[i];
                pollingX = askPaint.measureText(askPrefix + level);
                if (askLabelWidth <= pollingX) {
                    askLabelWidth = pollingX;
                }
                pollingX = askPaint.measureText(ask.priceInteger) + askPaint.measureText(ask.priceFraction);
                if (askPriceWidth <= pollingX) {
                    askPriceWidth = pollingX;
                }
                pollingX = askPaint.measureText(ask.totalText) + volumeDotWidth;
                if (askVolumeWidth <= pollingX) {
                    askVolumeWidth = pollingX;
                }
                pollingY += rowHeight;
                // This uses the same stop test as the drawing loop below, so the widths cover only
                // rows that will actually be drawn.
                if (askFontMetrics.top + pollingY + rowHeight > headerHeight + contentHeight - bottomPadding) {
                    break;
                }
                i++;
                level++;
            }
            pollingY = (centerY - priceLineHeight / 2 - rowHeight) - askFontMetrics.top;
            // Seeding the bid maxima with the ask maxima gives one column layout shared by both
            // sides.
            float bidLabelWidth = askLabelWidth;
            float bidPriceWidth = askPriceWidth;
            float bidVolumeWidth = askVolumeWidth;
            i = this.depth.bids.length - 1;
            level = 1;
            while (i >= 0) {
                DepthLevel bid = this.depth.bids[i];
                pollingX = bidPaint.measureText(bidPrefix + level);
                if (bidLabelWidth <= pollingX) {
                    bidLabelWidth = pollingX;
                }
                pollingX = bidPaint.measureText(bid.priceInteger) + bidPaint.measureText(bid.priceFraction);
                if (bidPriceWidth <= pollingX) {
                    bidPriceWidth = pollingX;
                }
                pollingX = bidPaint.measureText(bid.totalText) + volumeDotWidth;
                if (bidVolumeWidth <= pollingX) {
                    bidVolumeWidth = pollingX;
                }
                pollingY -= rowHeight;
                if (askFontMetrics.top + pollingY < headerHeight + topPadding) {
                    break;
                }
                i--;
                level++;
            }
            String usdCnyText;
            if (FuturesModeUtil.isCnyMode(getContext())) {
                usdCnyText = cnyLabel;
            } else {
                usdCnyText = usdLabel;
            }
            float unitWidth = labelPaint.measureText(usdCnyText);
            // The currency label is drawn right-aligned at the price column's edge, so that column
            // must be at least as wide as the label.
            if (bidPriceWidth <= unitWidth) {
                bidPriceWidth = unitWidth;
            }
            String coinText;
            if (symbol == 0) {
                coinText = btcLabel;
            } else {
                coinText = ltcLabel;
            }
            float coinWidth = labelPaint.measureText(coinText);
            float volumeColumnWidth;
            // The volume column is as wide as the widest volume text or the coin label, whichever
            // is larger.
            if (bidVolumeWidth <= coinWidth) {
                volumeColumnWidth = coinWidth;
            } else {
                volumeColumnWidth = bidVolumeWidth;
            }
            float horizontalMargin = DimensionUtil.toPixels(getContext(), TypedValue.COMPLEX_UNIT_DIP, 4);
            // center is the right edge of the price column: the label and price widths plus half
            // of the leftover width. With viewWidth 400, label 40, price 100 and volume 60, that
            // gives 140 + 100 = 240.
            float center = bidLabelWidth + bidPriceWidth + (viewWidth - bidLabelWidth - bidPriceWidth - volumeColumnWidth) / 2.0F;
            float sideMargin = viewWidth - horizontalMargin;
            canvas.drawText(usdCnyText, center - unitWidth, labelBaseline, labelPaint);
            canvas.drawText(coinText, sideMargin - coinWidth, labelBaseline, labelPaint);
            float tempY2 = centerY + priceLineHeight / 2;
            pollingY = tempY2 - askFontMetrics.top;
            level = 1;
            for (i = 0; i < this.depth.asks.length; i++) {
                DepthLevel tempLevel2 = this.depth.asks[i];
                // The highlight rectangle covers the row band from tempY2 to tempY2 + rowHeight
                // and is drawn before the text, so the text stays on top.
                if (this.hasSelection) {
                    if (selectedIndex == -(i + 1)) {
                        canvas.drawRect(0.0F, tempY2, viewWidth, tempY2 + rowHeight, selectionPaint);
                    }
                }
                canvas.drawText(askPrefix + level, horizontalMargin, pollingY, askHighlightPaint);
                // The fraction is right-aligned to center and the integer placed to its left,
                // which lines up the dots across rows; askPriceWidth and askVolumeWidth are reused
                // here as x positions.
                pollingX = center - askPaint.measureText(tempLevel2.priceFraction);
                canvas.drawText(tempLevel2.priceFraction, pollingX, pollingY, askPaint);
                askPriceWidth = pollingX - askHighlightPaint.measureText(tempLevel2.priceInteger);
                canvas.drawText(tempLevel2.priceInteger, askPriceWidth, pollingY, askHighlightPaint);
                // volumeText starts at sideMargin minus volumeDotWidth, and totalText is
                // right-aligned to end at that same x.
                askVolumeWidth = sideMargin - volumeDotWidth;
                canvas.drawText(tempLevel2.volumeText, askVolumeWidth, pollingY, askPaint);
                askPriceWidth = askVolumeWidth - askHighlightPaint.measureText(tempLevel2.totalText);
                canvas.drawText(tempLevel2.totalText, askPriceWidth, pollingY, askHighlightPaint);
                tempY2 += rowHeight;
                pollingY += rowHeight;
                if (askFontMetrics.top + pollingY + rowHeight > headerHeight + contentHeight - bottomPadding) {
                    break;
                }
                level++;
            }
            // Bids are drawn upward from the row just above the price band, starting with the last
            // bid as level 1.
            tempY2 = (centerY - priceLineHeight / 2) - rowHeight;
            pollingY = tempY2 - askFontMetrics.top;
            level = 1;
            i = this.depth.bids.length - 1;
            while (i >= 0) {
                DepthLevel tempLevel2 = this.depth.bids[i];
                if (this.hasSelection && selectedIndex == i + 1) {
                    canvas.drawRect(0.0F, tempY2, viewWidth, tempY2 + rowHeight, selectionPaint);
                }
                canvas.drawText(bidPrefix + level, horizontalMargin, pollingY, bidHighlightPaint);
                pollingX = center - bidPaint.measureText(tempLevel2.priceFraction);
                canvas.drawText(tempLevel2.priceFraction, pollingX, pollingY, bidPaint);
                askPriceWidth = pollingX - bidHighlightPaint.measureText(tempLevel2.priceInteger);
                canvas.drawText(tempLevel2.priceInteger, askPriceWidth, pollingY, bidHighlightPaint);
                askVolumeWidth = sideMargin - volumeDotWidth;
                canvas.drawText(tempLevel2.volumeText, askVolumeWidth, pollingY, bidPaint);
                askPriceWidth = askVolumeWidth - bidHighlightPaint.measureText(tempLevel2.totalText);
                canvas.drawText(tempLevel2.totalText, askPriceWidth, pollingY, bidHighlightPaint);
                tempY2 -= rowHeight;
                pollingY -= rowHeight;
                // This return ends onDraw once the next bid row would rise into the header and top
                // padding.
                if (askFontMetrics.top + pollingY < topPadding + headerHeight) {
                    return;
                }
                i--;
                level++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        // The header height is removed from the content height. For example, a height of 400 with
        // a header of 30 gives contentHeight 370 and centerY 215.
        contentHeight = (bottom - top) - headerHeight;
        centerX = viewWidth / 2.0F;
        centerY = (contentHeight / 2.0F) + headerHeight;
        // Places the top of the price text at the top of the centred band.
        textBaseline = centerY - priceLineHeight / 2 - priceFontMetrics.top;
    }

    public void setOnPriceSelectedListener(OnPriceSelectedListener listener) {
        this.priceSelectedListener = listener;
    }

    public void setSymbol(int symbol) {
        // Redraws only when the symbol actually changes.
        if (this.symbol != symbol) {
            this.symbol = symbol;
            invalidate();
        }
    }

    public interface OnPriceSelectedListener {
        /**
         * Receives the tapped row's price, or the last price, parsed as a double.
         */
        void onPriceSelected(double price);
    }
}
