/*
 * Confirmation dialog for closing all of a futures position, with a title built from the
 * contract's name and its long or short side.
 */
package com.brinerix.trader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.o.android.ui.BaseDialog;
import com.brinerix.trader.PositionItem;
import com.brinerix.trader.R;
import com.brinerix.trader.util.ContractUtils;

public class FuturesCloseAllDialog extends BaseDialog {
 
  protected PositionItem position;

  public FuturesCloseAllDialog(Context context) {
    super(context);
    setPositiveButton(R.string.ok);
    setNegativeButton(R.string.cancel);
    setCancelable(false);
    setContentLayout(R.layout.futures_close_all_dialog);
  }
  
  /**
   * Takes effect only before the dialog is built; onCreate reads position, so it must be set
   * first.
   */
  public void setPosition(PositionItem position) {
    if(dialog == null)
      this.position = position;
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    Resources res = getContext().getResources();
    // Side 1 reads as long, and any other value as short.
    String sideText = position.side == 1 ? 
        res.getString(R.string.futures_side_long) : res.getString(R.string.futures_side_short);
    String title = ContractUtils.getContractName(position.holding.contractId);
    ((TextView)findView(R.id.futures_close_all_dialog_title)).setText(res.getString(R.string.futures_close_all_title, title, sideText));
  }

}
