/*
 * Backs the call button in the support dialog. It opens the phone dialer with a fixed number
 * filled in, which does not place the call. It then closes the dialog whether or not the dialer
 * could start.
 */
package com.brinerix.trader.ui.account.recharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DialCallListener implements View.OnClickListener {
	final RechargeCNYHisActivity activity;
	final AlertDialog dialog;

	DialCallListener(RechargeCNYHisActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			final Intent intent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:400-555-0100"));
			activity.startActivity(intent);
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		dialog.dismiss();
	}
}
