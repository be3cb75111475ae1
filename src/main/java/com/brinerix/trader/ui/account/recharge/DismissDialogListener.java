/*
 * Backs the support dialog's cancel button, and a tap only dismisses the dialog passed in at
 * construction.
 */
package com.brinerix.trader.ui.account.recharge;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	final RechargeCNYHisActivity activity;
	final AlertDialog dialog;

	DismissDialogListener(RechargeCNYHisActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}
}
