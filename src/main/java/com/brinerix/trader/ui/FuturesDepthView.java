/*
 * Draws a vertical order book: the current price in a band at the vertical center, ask rows
 * stacked downward beneath it and bid rows stacked upward above it, under a header strip of column
 * titles. setPrice and setDepth store data and request a redraw, while onLayout fixes the geometry
 * that onDraw and the touch handler both read. onDraw walks the visible rows twice, first
 * measuring the widest index label, price and amount to place the columns, then drawing.
 * GestureListener.onDown maps a tap to selectedIndex, reports that price to
 * OnPriceSelectedListener and highlights the row until ClearSelectionTask resets hasSelection.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.o.android.timer.ResettableTimer;
import com.brinerix.trader.R;
import com.brinerix.trader.util.DimensionUtil;

import java.util.ArrayList;

public class FuturesDepthView extends View {
	
	/**
	 * Loaded from string resources in initPaints; the price header follows priceStyle, and the
	 * amount header follows symbolStyle and amountStyle.
	 */
	private String priceHeaderFirst;
	private String priceHeaderSecond;
	private String amountHeaderFirst;
	private String amountHeaderSecond;
	private String totalHeaderFirst;
	private String totalHeaderSecond;
	private String depthLabelExtraFirst;
	private String depthLabelExtraSecond;
	private String askIndexPrefix;
	private String bidIndexPrefix;

	/**
	 * Receives the tapped price; while this is null, onDown selects nothing.
	 */
	OnPriceSelectedListener priceSelectedListener;

	/**
	 * 0 shows priceHeaderFirst as the price column title and any other value shows
	 * priceHeaderSecond; the rows themselves are unaffected.
	 */
	private int priceStyle = 0;

	/**
	 * 0 fills the right column with volume and any other value with the total; it also picks that
	 * column's header.
	 */
	private int amountStyle = 1;

	private int symbolStyle = 0;
	
	/**
	 * Colors are ARGB: the 0xFF paints draw whole parts and labels opaque, and the 0x80 paints
	 * draw fractions half transparent.
	 */
	private Paint labelPaint;
	private Paint pricePaint;
	private Paint priceSymbolPaint;
	private Paint askPaint;
	private Paint askLabelPaint;
	private Paint askSmallPaint;
	private Paint bidPaint;
	private Paint bidLabelPaint;
	private Paint bidSmallPaint;
	private Paint highlightPaint;
	
	private Paint.FontMetrics priceMetrics;
	private Paint.FontMetrics depthMetrics;
	
	/**
	 * Set by setPrice; fractionPart keeps the leading dot, so joining both gives back the price
	 * string that onDown parses.
	 */
	String integerPart = "";
	String fractionPart = "";
	
	/**
	 * Height of the price band centered on centerY; onDraw and onDown both halve it with integer
	 * division, so their band edges agree.
	 */
	int priceLineHeight;
	/**
	 * Width of ".00" at price size, used to center the price as if its fraction were two digits
	 * wide.
	 */
	private int priceSuffixWidth;
	private int volumeSuffixWidth;
	
	/**
	 * Height of one depth row; every row sits a whole multiple of it away from the price band.
	 */
	int rowHeight;
	
	private int topPadding;
	private int bottomPadding;
	/**
	 * Height of the header strip; onLayout subtracts it to get usableHeight, and bid rows stop
	 * before reaching it.
	 */
	private int listTopOffset;
	private int baselineOffset;
	
	private float viewWidth;
	private float usableHeight;
	private float centerX;
	float centerY;
	private float baselineY;
	
	/**
	 * Null until setDepth; while it is null, onDraw draws only the price and onDown selects
	 * nothing.
	 */
	Depth depth = null;
	boolean hasSelection = false;
	GestureDetector gestureDetector;
	
	/**
	 * -(k+1) selects asks[k], l+1 selects bids[l], and 0 selects the center price; hasSelection
	 * decides whether that row is highlighted.
	 */
	int selectedIndex = 0;
	
	// clear selection after 2 seconds
	ResettableTimer selectionTimer;
	
	public FuturesDepthView(Context context, AttributeSet attrs) {
        super(context, attrs);
		
		initPaints();
	}

	public FuturesDepthView(Context context) {
		super(context);
		initPaints();
	}
	
	/**
	 * Called by both constructors; the text sizes, line heights and paddings computed here are
	 * what onLayout, onDraw and onDown build their geometry on.
	 */
	private void initPaints() {
		Paint basePaint = new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setStyle(Style.FILL);
		basePaint.setTextAlign(Align.LEFT);
		
		labelPaint = new Paint(basePaint);
		labelPaint.setColor(0xFF666666);
		labelPaint.setTextSize(DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_SP, 12));
		
		pricePaint = new Paint(basePaint);
		pricePaint.setColor(0x80444444);
		pricePaint.setTextSize(DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_SP, 22));
		pricePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		
		priceSymbolPaint = new Paint(pricePaint);
		priceSymbolPaint.setColor(0xFF444444);
		
		priceMetrics = pricePaint.getFontMetrics();
		// Rounds the font's full extent up: for example, a top of -23.1 and a bottom of 6.2 span
		// 29.3, giving a line height of 30.
		priceLineHeight = (int)Math.ceil(priceMetrics.bottom - priceMetrics.top);
		
		priceSuffixWidth = (int)pricePaint.measureText(".00");
		
		askPaint = new Paint(basePaint);
		askPaint.setColor(0x8000A646);
		askPaint.setTextSize(DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_SP, 14));
		
		askLabelPaint = new Paint(askPaint);
		askLabelPaint.setColor(0xFF00A646);
		
		askSmallPaint = new Paint(askLabelPaint);
		askSmallPaint.setTextSize(DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_SP, 12));
		
		bidPaint = new Paint(askPaint);
		bidPaint.setColor(0x80EE4341);
		
		bidLabelPaint = new Paint(askPaint);
		bidLabelPaint.setColor(0xFFEE4341);
		
		bidSmallPaint = new Paint(bidLabelPaint);
		bidSmallPaint.setTextSize(DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_SP, 12));
		
		highlightPaint = new Paint(basePaint);
		highlightPaint.setColor(0x20444444);
		
		depthMetrics = askPaint.getFontMetrics();
		rowHeight = (int)Math.ceil(depthMetrics.bottom - depthMetrics.top);
		
		// Width of ".0000" at row size; it stands in for every volume fraction when the right
		// column is measured.
		volumeSuffixWidth = (int)askPaint.measureText(".0000");
		
		topPadding = (int)DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 4);
		bottomPadding = (int)DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 4);
		listTopOffset = topPadding 
				+ (int)DimensionUtil.applyDimension(getContext(),
						TypedValue.COMPLEX_UNIT_SP, 9);
		// The small font's top is negative, so this baseline puts the header text's top edge at
		// topPadding.
		baselineOffset = topPadding -(int)askSmallPaint.getFontMetrics().top;
		
		gestureDetector = new GestureDetector(getContext(), gestureListener);
        setOnTouchListener(new GestureTouchListener(this));
        
        selectionTimer = new ResettableTimer(new ClearSelectionTask(this), 2000);
        
        Resources res = getResources();
        priceHeaderFirst = res.getString(R.string.futures_depth_view_price_header_first);
        priceHeaderSecond = res.getString(R.string.futures_depth_view_price_header_second);
        amountHeaderFirst = res.getString(R.string.futures_depth_view_amount_header_first);
        amountHeaderSecond = res.getString(R.string.futures_depth_view_amount_header_second);
        totalHeaderFirst = res.getString(R.string.futures_depth_view_total_header_first);
        totalHeaderSecond = res.getString(R.string.futures_depth_view_total_header_second);
        depthLabelExtraFirst = res.getString(R.string.futures_depth_view_extra_first);
        depthLabelExtraSecond = res.getString(R.string.futures_depth_view_extra_second);
        
        askIndexPrefix = res.getString(R.string.main_list_ask_index);
        bidIndexPrefix = res.getString(R.string.main_list_bid_index);
	}

    /**
     * Both asks and bids must be non-null, since onDraw and onDown call size() on them; asks[0] is
     * drawn next to the price, and bids are drawn from their last element upward.
     */
    public void setDepth(Depth d) {
        depth = d;
        invalidate();
    }

    /**
     * Splits at the first dot, e.g. "6520.5" gives "6520" and ".5", while "6520" gives an empty
     * fraction; a null price throws NullPointerException.
     */
    public void setPrice(String price) {
	    
        int start = price.indexOf('.');
        if (start < 0) {
            integerPart = price;
            fractionPart = "";
        }
        else {
            integerPart = price.substring(0, start);
            fractionPart = price.substring(start);
        }
        invalidate();
    }
    
	/**
	 * Sums the totals of the rows from the price band out to the selected row inclusive: -2 adds
	 * asks[0] and asks[1], and 3 with five bids adds bids[2] to bids[4]. Returns 0 without depth
	 * or when the price is selected, and it reads selectedIndex whether or not hasSelection is
	 * set.
	 */
	public double getEnoughVol4Selected() {
	    double enough = 0;;
	    if (depth != null) {
            if (selectedIndex > 0) {
                for (int i = selectedIndex - 1; i < depth.bids.size(); i++) {
                    enough += depth.bids.get(i).total; 
                }
            }
            else if (selectedIndex < 0) {
                for (int i = 0; i < -selectedIndex; i++) {
                    enough += depth.asks.get(i).total; 
                }
            }
	    }
	    
	    return enough;
	}
	
	public int getSelectedIndex() {
	    return selectedIndex;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
	    // With an integer width of 80 and a suffix width of 30, the text starts 55 left of
	    // centerX, and the fraction follows straight after the integer.
	    float priceWidth = pricePaint.measureText(integerPart);
	    float priceLeft = centerX - (priceSuffixWidth + priceWidth) / 2;
		canvas.drawText(integerPart, priceLeft, baselineY, priceSymbolPaint);
		canvas.drawText(fractionPart, priceLeft + priceWidth, baselineY, pricePaint);
		
		if (depth == null) {
		    return;
		}
		
		// Baseline of the first ask row; depthMetrics.top is negative, so subtracting it drops the
		// text top onto the band's lower edge.
		float askBottom = centerY + priceLineHeight / 2 - depthMetrics.top;
		int i = 0;
		float indexWidth = 0;
		float leftMaxWidth = 0;
		float rightMaxWidth = 0;
		int seq = 1;
		for (; i < depth.asks.size(); i++, seq++) {
		    Depth.DepthItem di = depth.asks.get(i);
		    float currentWidth = askPaint.measureText(askIndexPrefix + seq);
		    if (indexWidth > currentWidth) {
		        // do nothing
		    }
		    else {
		        indexWidth = currentWidth;
		    }
		    float leftWidth = askPaint.measureText(di.priceWhole)
	                + askPaint.measureText(di.priceFraction);
		    if (leftMaxWidth > leftWidth) {
	            // do nothing
	        }
		    else {
		        leftMaxWidth = leftWidth;
		    }
		    float rightWidth = 0;
		    if (amountStyle == 0) {
		        rightWidth = askPaint.measureText(di.volumeWhole) + volumeSuffixWidth;
		    }
		    else {
		        rightWidth = askPaint.measureText(di.totalWhole);
		    }
		    if (rightMaxWidth > rightWidth) {
                // do nothing
            }
            else {
                rightMaxWidth = rightWidth;
            }
		    
		    // After adding rowHeight this is the next row's baseline, so adding top and rowHeight
		    // gives that row's bottom. The scan stops once that bottom passes the view height less
		    // bottomPadding (listTopOffset plus usableHeight is the view height). The current row
		    // is already measured, so the first ask always counts.
		    if ((askBottom += rowHeight) 
		            + depthMetrics.top
		            + rowHeight 
		            > listTopOffset + usableHeight - bottomPadding) {
		        break;
		    }
		}
		// Baseline of the row just above the price band; bids are walked from their last element,
		// which sits nearest the price.
		float bidTop = centerY - priceLineHeight / 2 - rowHeight - depthMetrics.top;
		int bidSeq = 1;
		for (i = depth.bids.size() - 1; i >= 0; i--, bidSeq++) {
            Depth.DepthItem di = depth.bids.get(i);
            float currentWidth = bidPaint.measureText(bidIndexPrefix + bidSeq);
            if (indexWidth > currentWidth) {
                // do nothing
            }
            else {
                indexWidth = currentWidth;
            }
            float leftWidth = bidPaint.measureText(di.priceWhole)
                    + bidPaint.measureText(di.priceFraction);
            if (leftMaxWidth > leftWidth) {
                // do nothing
            }
            else {
                leftMaxWidth = leftWidth;
            }
            float rightWidth = 0;
            if (amountStyle == 0) {
                rightWidth = bidPaint.measureText(di.volumeWhole) + volumeSuffixWidth;
            }
            else {
                rightWidth = bidPaint.measureText(di.totalWhole);
            }
            if (rightMaxWidth > rightWidth) {
                // do nothing
            }
            else {
                rightMaxWidth = rightWidth;
            }

            // Stops once the next row's top would enter the header strip plus topPadding, which
            // matches the bid draw loop.
            if ((bidTop -= rowHeight) + depthMetrics.top < listTopOffset + topPadding) {
                break;
            }
        }
		
		// Header widths join the maxima, so a column is never narrower than its title.
		String headerText = null;
		if (priceStyle == 0) {
		    headerText = priceHeaderFirst;
		}
		else {
		    headerText = priceHeaderSecond;
		}
		float currentWidth = labelPaint.measureText(headerText);
        if (leftMaxWidth > currentWidth) {
            // do nothing
        }
        else {
            leftMaxWidth = currentWidth;
        }
		
        String amountHeaderText = null;
        if (symbolStyle == 0) {
        	if (amountStyle == 0) {
        		amountHeaderText = amountHeaderFirst;
        	}
        	else {
        		amountHeaderText = totalHeaderFirst;
        	}
        }
        else {
        	if (amountStyle == 0) {
        		amountHeaderText = amountHeaderSecond;
        	} else {
        		amountHeaderText = totalHeaderFirst;
        	}
        }
		float amountHeaderWidth = labelPaint.measureText(amountHeaderText);
		if (rightMaxWidth > amountHeaderWidth) {
            // do nothing
        }
        else {
            rightMaxWidth = amountHeaderWidth;
        }
		
		float leftStart = DimensionUtil.applyDimension(getContext(),
				TypedValue.COMPLEX_UNIT_DIP, 4);
		
		// Splits the leftover width in half: at viewWidth 400 with widths 40, 120 and 100, the
		// margin is 70 and prices end at 230, while amounts end 4dp from the right edge.
		float margin = (viewWidth - indexWidth - leftMaxWidth - rightMaxWidth) / 2;
        float priceRightEnd = indexWidth
                + leftMaxWidth
                + margin;
        
        float amountRightEnd = viewWidth
                - leftStart;
        
        canvas.drawText(headerText, priceRightEnd - currentWidth, 
        		baselineOffset, labelPaint);
        
        canvas.drawText(amountHeaderText, amountRightEnd - amountHeaderWidth, 
        		baselineOffset, labelPaint);
		
		i = 0;
		seq = 1;
		// os is the top of the current ask row and baseline is its text baseline; both advance by
		// rowHeight together.
		float os = centerY + priceLineHeight / 2;
		float baseline = os - depthMetrics.top;
        for (; i < depth.asks.size(); i++, seq++) {
            Depth.DepthItem di = depth.asks.get(i);
            
            // The highlight is drawn first, so the row's text lands on top of it.
            if (hasSelection) {
                if (selectedIndex == -(i + 1)) {
                    canvas.drawRect(0, os,
                            viewWidth, os + rowHeight, highlightPaint);
                }
            }
			canvas.drawText(askIndexPrefix + seq, 
			        leftStart, 
			        baseline, 
			        askLabelPaint);
			// Right-aligns each number: the translucent fraction ends at the column edge, and the
			// opaque whole part is drawn just to its left.
			String fraction = di.priceFraction;
			float offset = 
				    priceRightEnd - askPaint.measureText(fraction);
			canvas.drawText(fraction, 
			        offset, 
			        baseline, 
			        askPaint);
			String whole = di.priceWhole;
			canvas.drawText(whole, 
			        offset - askPaint.measureText(whole), 
			        baseline, 
			        askLabelPaint);
			if (amountStyle == 0) {
			    whole = di.volumeWhole;
	            fraction = di.volumeFraction;
			}
			else {
			    whole = di.totalWhole;
	            fraction = di.totalFraction;
			}
			offset = amountRightEnd - askPaint.measureText(fraction);
			canvas.drawText(fraction, 
			        offset, 
			        baseline, 
			        askPaint);
			canvas.drawText(whole, 
			        offset - askPaint.measureText(whole), 
			        baseline, 
			        askLabelPaint);
			os += rowHeight;
			baseline += rowHeight;
			// Uses the same cut-off as the measuring pass and onDown, so all three see the same
			// rows.
			if (depthMetrics.top + baseline + rowHeight 
			        > listTopOffset + usableHeight - bottomPadding) {
                break;
            }
		}
		
		// Bid rows climb from just above the price band, and the last bid gets index label 1.
		os = centerY - priceLineHeight / 2 - rowHeight;
		baseline = os - depthMetrics.top;
        bidSeq = 1;
        for (i = depth.bids.size() - 1; i >= 0; i--, bidSeq++) {
            Depth.DepthItem di = depth.bids.get(i);
            if (hasSelection) {
                if (selectedIndex == i + 1) {
                    canvas.drawRect(0, os,
                            viewWidth, os + rowHeight, highlightPaint);
                }
            }
            canvas.drawText(bidIndexPrefix + bidSeq, 
                    leftStart, 
                    baseline,
                    bidLabelPaint);
            String fraction = di.priceFraction;
            float offset = priceRightEnd
                    - bidPaint.measureText(fraction);
            canvas.drawText(fraction, offset, baseline, bidPaint);
            String whole = di.priceWhole;
            canvas.drawText(whole, offset
                    - bidPaint.measureText(whole), 
                    baseline, 
                    bidLabelPaint);
            if (amountStyle == 0) {
                whole = di.volumeWhole;
                fraction = di.volumeFraction;
            }
            else {
                whole = di.totalWhole;
                fraction = di.totalFraction;
            }
            offset = amountRightEnd - bidPaint.measureText(fraction);
            canvas.drawText(fraction, offset, baseline, bidPaint);
            canvas.drawText(whole, offset
                    - bidPaint.measureText(whole), 
                    baseline, 
                    bidLabelPaint);
            os -= rowHeight;
            baseline -= rowHeight;
            if (depthMetrics.top + baseline < listTopOffset + topPadding) {
                break;
            }
        }
	}

	/**
	 * usableHeight excludes the header strip and centerY is its midpoint, e.g. a height of 600
	 * with a 20px strip gives 580 and 310; baselineY puts the price text's top at the band's upper
	 * edge.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		viewWidth = right - left;
		usableHeight = bottom - top - listTopOffset;
		centerX = viewWidth / 2;
		centerY = usableHeight / 2 + listTopOffset;
		baselineY = centerY - priceLineHeight / 2 - priceMetrics.top;
	}

	/**
	 * Instance field initializers run before the constructor body, so this is set by the time
	 * initPaints hands it to the GestureDetector.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);

    public void setOnPriceSelectedListener(OnPriceSelectedListener l) {
        priceSelectedListener = l;
    }
    
    /**
     * Each style setter redraws only when the value actually changes.
     */
    public void setStyleAmount(int amountStyle) {
        if (this.amountStyle  != amountStyle) {
            this.amountStyle  = amountStyle;
            invalidate();
        }
    }

    public void setStylePrice(int priceStyle) {
        if (this.priceStyle  != priceStyle) {
            this.priceStyle  = priceStyle;
            invalidate();
        }
    }

    public void setStyleSymbol(int symbolStyle) {
        if (this.symbolStyle  != symbolStyle) {
            this.symbolStyle  = symbolStyle;
            invalidate();
        }
    }

	/**
	 * Passes every touch to the view's GestureDetector and returns its result as whether the event
	 * was consumed.
	 */
	static class GestureTouchListener implements View.OnTouchListener {

		final FuturesDepthView owner;

		GestureTouchListener(FuturesDepthView view) {
			super();
			owner = view;
		}

		public boolean onTouch(View view, MotionEvent event) {
			return owner.gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * Run by selectionTimer; it resets only hasSelection, so selectedIndex keeps the last tapped
	 * row.
	 */
	static class ClearSelectionTask implements Runnable {

		final FuturesDepthView owner;

		ClearSelectionTask(FuturesDepthView view) {
			super();
			owner = view;
		}

		public void run() {
			owner.hasSelection = false;
		}
	}

	/**
	 * Only onDown acts; the other callbacks do nothing and report the event as unhandled.
	 */
	static class GestureListener implements GestureDetector.OnGestureListener {

		final FuturesDepthView owner;

		GestureListener(FuturesDepthView view) {
			super();
			owner = view;
		}

		/**
		 * Splits the tap height into zones: below the price band for asks, above it for bids, and
		 * the band itself, edges included, for the center price. Every path returns true.
		 */
		public boolean onDown(MotionEvent event) {
			if (owner.depth != null && owner.priceSelectedListener != null) {
				float upper = owner.centerY - owner.priceLineHeight / 2;
				float lower = owner.centerY + owner.priceLineHeight / 2;

				float y = event.getY();
				if (y > lower) {
					// The bottom of asks[k] is lower + (k+1) * rowHeight; with lower at 320 and a
					// rowHeight of 30, a tap at y 370 misses asks[0] (350) and picks asks[1]
					// (380).
					float rowBottom = owner.rowHeight + lower;
					for (int k = 0; k < owner.depth.asks.size(); k++) {
						// Rows that onDraw leaves out, past the content bottom, pick nothing.
						if (k > 0 && rowBottom > owner.listTopOffset + owner.usableHeight - owner.bottomPadding) break;
						if (y <= rowBottom) {
							owner.hasSelection = true;
							owner.selectedIndex = -(k + 1);
							owner.selectionTimer.restart();
							owner.invalidate();
							// If the row's price strings don't form a number, the row stays
							// selected but the listener is not called.
							try {
								owner.priceSelectedListener
										.onPriceSelected(Double.parseDouble(owner.depth.asks.get(k).priceWhole
												+ owner.depth.asks.get(k).priceFraction));
								return true;
							} catch (NumberFormatException ne) {
								return true;
							}
						}
						rowBottom += owner.rowHeight;
					}

					// A tap below the last shown ask selects nothing.
					return true;
				} else {
					float rowTop;
					if (y < upper) {
						// Top of the bid nearest the price; each further bid sits one rowHeight
						// higher.
						rowTop = upper - owner.rowHeight;
						int l = owner.depth.bids.size() - 1;
						for (; l >= 0; l--) {
							// So do rows above the header band and top padding.
							if (l < owner.depth.bids.size() - 1 && rowTop < owner.listTopOffset + owner.topPadding) break;
							if (y >= rowTop) {
								owner.hasSelection = true;
								owner.selectedIndex = l + 1;
								owner.selectionTimer.restart();
								owner.invalidate();
								try {
									owner.priceSelectedListener
											.onPriceSelected(Double.parseDouble(owner.depth.bids.get(l).priceWhole
													+ owner.depth.bids.get(l).priceFraction));
									return true;
								} catch (NumberFormatException e1) {
									return true;
								}

							}

							rowTop -= owner.rowHeight;
						}

						return true;
					} else {
						// The listener hears of a band tap only when integerPart is non-empty and
						// integerPart plus fractionPart parses.
						owner.hasSelection = true;
						owner.selectedIndex = 0;
						owner.selectionTimer.restart();
						owner.invalidate();
						if (!owner.integerPart.isEmpty()) {
							try {
								owner.priceSelectedListener
										.onPriceSelected(Double.parseDouble(owner.integerPart
												+ owner.fractionPart));
							} catch (NumberFormatException nfe) {
							}
							return true;
						}
						else {
							return true;
						}

					}
				}
			}

			return true;
		}

		public void onLongPress(MotionEvent event) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public void onShowPress(MotionEvent event) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Holder for one order book snapshot; the constructor leaves asks and bids null, so callers
	 * assign them before setDepth.
	 */
	public static class Depth {

		public ArrayList<DepthItem> asks;
		public ArrayList<DepthItem> bids;

		public Depth() {
			super();
		}

		/**
		 * One price level: the view draws its strings as given and parses priceWhole plus
		 * priceFraction for taps, and of the doubles only total is read, by getEnoughVol4Selected.
		 */
		public static class DepthItem {

			public double price;
			public double volume;
			public double total;
			public String priceWhole;
			public String priceFraction;
			public String volumeWhole;
			public String volumeFraction;
			public String totalWhole;
			public String totalFraction;

			public DepthItem() {
				super();
			}
		}
	}

	/**
	 * Called from onDown with the tapped row's price or with the center price.
	 */
	public interface OnPriceSelectedListener {

		public abstract void onPriceSelected(double d);
	}
}
