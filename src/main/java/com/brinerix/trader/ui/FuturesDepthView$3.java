package com.brinerix.trader.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FuturesDepthView$3 implements GestureDetector.OnGestureListener {

	final FuturesDepthView owner;

	FuturesDepthView$3(FuturesDepthView view) {
		super();
		owner = view;
	}

	/**
	 * Hit-tests with the same geometry onDraw uses. Below the price band selects asks[k], above it
	 * selects bids[l], and inside it selects the price line. Always returns true so the detector
	 * keeps receiving the gesture.
	 */
	public boolean onDown(MotionEvent event) {
		// Without depth or a listener, a press selects nothing.
		if (owner.depth != null && owner.priceSelectedListener != null) {
			float upper = owner.centerY - owner.priceLineHeight / 2;
			float lower = owner.centerY + owner.priceLineHeight / 2;

			float y = event.getY();
			if (y > lower) {
				// Rows are tested by their bottom edge, starting one rowHeight below the band, in
				// the order onDraw stacks them.
				float rowBottom = owner.rowHeight + lower;
				for (int k = 0; k < owner.depth.asks.size(); k++) {
					if (y <= rowBottom) {
						owner.hasSelection = true;
						owner.selectedIndex = -(k + 1);
						owner.selectionTimer.restart();
						owner.invalidate();
						try {
							// whole + fraction rebuilds the price, e.g. "1234" + ".56" parses to
							// 1234.56. If parsing fails, the row stays selected but the listener
							// is not called.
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

				return true;
			} else {
				float rowTop;
				if (y < upper) {
					rowTop = upper - owner.rowHeight;
					int l = owner.depth.bids.size() - 1;
					for (; l >= 0; l--) {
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
					owner.hasSelection = true;
					owner.selectedIndex = 0;
					owner.selectionTimer.restart();
					owner.invalidate();
					// Before setPrice supplies an integer part there is nothing to report, but the
					// price line is still selected.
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
