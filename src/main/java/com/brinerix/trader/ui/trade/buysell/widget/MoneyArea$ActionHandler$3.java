package com.brinerix.trader.ui.trade.buysell.widget;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.o.android.ui.DialogBuilder;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.recharge.RechargeActivity;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.UserInfoManager;

public final class MoneyArea$ActionHandler$3 extends AbstractNetTask {

	final MoneyArea.ActionHandler handler;

	@Override
	public final void onComplete(NetTask nettask, Object obj) {
		// The completed result is ignored; the choice uses the cached user info.
		UserInfoManager.UserInfo userinfo = UserInfoManager.getUserInfo(handler.outer
				.getContext());
		// With no identity bound, users without user details get the approval dialog and the rest
		// get the phone-binding dialog. Bound users go straight to recharge.
		if (!userinfo.isBindIdentity) {
			if (!userinfo.isUserDetail) {
				DialogBuilder dialogbuilder = new DialogBuilder(handler.outer
						.getContext());
				dialogbuilder.setPositiveText(R.string.approve_ok);
				dialogbuilder.setNegativeText(R.string.approve_cancel);
				dialogbuilder.setTitle(R.string.approve_dialog_title);
				dialogbuilder.setListener(new MoneyArea$ActionHandler$5(handler));
				dialogbuilder.show();
			} else {
				DialogBuilder dialogbuilder1 = new DialogBuilder(handler.outer
						.getContext());
				dialogbuilder1.setTitle(R.string.SetBindPhoneDialog_msg);
				dialogbuilder1.setPositiveText(R.string.SetAdminPwdDialog_ok);
				dialogbuilder1
						.setNegativeText(R.string.SetAdminPwdDialog_cancel);
				dialogbuilder1.setListener(new MoneyArea$ActionHandler$4(handler));
				dialogbuilder1.show();
			}
		} else {
			BaseActivity.start(handler.outer.getContext(), RechargeActivity.class);
		}
	}

	@Override
	public final void onException(QueueItem queueitem, Exception exception) {
	}

	public MoneyArea$ActionHandler$3(MoneyArea.ActionHandler handler) {
		this.handler = handler;
	}
}
