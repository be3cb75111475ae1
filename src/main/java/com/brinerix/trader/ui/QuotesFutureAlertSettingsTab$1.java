package com.brinerix.trader.ui;

import android.view.MotionEvent;
import android.view.View;

// Hands touches on the alert scroller to the tab.
class QuotesFutureAlertSettingsTab$1
  implements View.OnTouchListener
{
  final QuotesFutureAlertSettingsTab owner;

  QuotesFutureAlertSettingsTab$1(QuotesFutureAlertSettingsTab tab)
  {
    this.owner = tab;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Returns the tab's handleTouch result, so true consumes the touch before the scroller handles
    // it.
    return this.owner.handleTouch(view, event);
  }
}
