/*
 * Builds the account-switcher rows from UserRecord items. Each row has a section label (head), the
 * account email (content) and a footer action, and each part is shown or hidden from the record's
 * fields. Tapping an email stores the record's type as the trade selection, then passes the user,
 * its isCurrent flag and whether the row is checked to the UserSelectListener. Tapping the footer
 * clears the saved email and the session, then opens the login screen for that record's type.
 */
package com.brinerix.trader.ui.account.usermanager;

import com.brinerix.trader.util.RequestCodes;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.usermanager.UserManager.UserRecord;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;

public final class UserAdapter extends ItemAdapter<UserRecord> {
	public Context context;
	/**
	 * Set by the owning activity after construction. While it is null, email taps do nothing.
	 */
	UserSelectListener listener;

	UserAdapter(final Context context){
		this.context = context;
	}
	
	@Override
	public final OItemView<UserRecord> createItemView() {
		return new UserMenuItemView(context);
	}
	
	 
	class UserMenuItemView extends OItemView<UserManager.UserRecord> {
		private LinearLayout contentLayout;
		private LinearLayout headLayout;
		private LinearLayout footerLayout;
		private TextView userNameView;
		private TextView userTypeView;
		/**
		 * The current user is looked up only on a row view's first onResume and is cached in
		 * currentUser after that.
		 */
		private boolean needsInit = true;
		private User currentUser;
		public UserMenuItemView(Context context) {
			super(context);
		}
		
		@Override
		public void onCreate() {
			setContentView(R.layout.list_item_user_manager);
			contentLayout = (LinearLayout) findViewById(R.id.ll_item_content);
			headLayout = (LinearLayout) findViewById(R.id.ll_item_head);
			footerLayout = (LinearLayout) findViewById(R.id.ll_item_footer);
			userNameView = (TextView) findViewById(R.id.tv_user_name);
			userTypeView = (TextView) findViewById(R.id.tv_item_type);
			userNameView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null) {
						// The site choice is stored before the listener runs, so whatever the
						// listener opens sees this record's type.
						SiteSettings.setTradeSelected(getContext(), mDataProvider.type);
						listener.onUserAction(mDataProvider.user, mDataProvider.isCurrent, userNameView.isSelected());
					}
				}
			});

			footerLayout.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					// 清空记录的邮箱
					GlobalSettings.clearAccountEmail(getContext());
					SiteSettings.setTradeSelected(getContext(), mDataProvider.type);
					LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FIVE);
					LoginManager.clearSession(getContext());
					LoginActivity.startWithBackActivity(getContext(), LoginActivity.class, RequestCodes.forListener(this));			
					}
			});
		}
		
		@Override
		public void onResume() {
			 if (needsInit) {
				 currentUser = UserManager.getInstance().getCurrentUser(getContext());
				 // Only a non-empty email changes the site: type 0 selects the default site and
				 // type 1 the alternate site. Other types, or an empty email, leave the site as it
				 // is.
				 if ((!StringUtil.isEmpty(currentUser.accountEmail)) && (currentUser.type == 0)) {
					 SiteSettings.setDefaultSite(getContext());
				 } else if ((!StringUtil.isEmpty(currentUser.accountEmail)) && (currentUser.type == 1)) {
					 SiteSettings.setAltSite(getContext());
				}				 
				 needsInit = false;
				 }
			
			// Records with an empty userId get no head label. UserManagerActivity puts section
			// label text into userId only on the first record of each site group.
			if (StringUtil.isEmpty(mDataProvider.userId)) {
				headLayout.setVisibility(GONE);
			} else {
				headLayout.setVisibility(VISIBLE);
				userTypeView.setText(mDataProvider.userId);
			}
			
			if ( mDataProvider.hasCookie ) {
				footerLayout.setVisibility(VISIBLE);
			} else {
				footerLayout.setVisibility(GONE);
			}
			
			if (mDataProvider.user == null) {
				contentLayout.setVisibility(GONE);
			} else {
				contentLayout.setVisibility(VISIBLE);
				if (mDataProvider.isCurrent) {
					// isCurrent is set from whether the account's cookie has expired, and such
					// rows get the off-line suffix appended to the email.
					userNameView.setText(mDataProvider.user.accountEmail + getResources().getString(R.string.user_manager_off_line));
				} else {
					userNameView.setText(mDataProvider.user.accountEmail);
				}
			} 
			
			// The check mark and selected state go to the row whose type and email match the
			// current user. userNameView.isSelected() later tells the listener that a tap landed
			// on that row.
			if ( !StringUtil.isEmpty(currentUser.accountEmail) && mDataProvider.type == currentUser.type && mDataProvider.user != null
					&& mDataProvider.user.accountEmail.equals(currentUser.accountEmail) ) {
				userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_blue, 0);
				userNameView.setSelected(true);
			} else if (!StringUtil.isEmpty(currentUser.accountEmail)){
				userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				userNameView.setSelected(false);
			} 
		}
	}
	

	public interface UserSelectListener {
		
		void onUserAction(User user, boolean isCurrent, boolean isSelected);
	}
	
}
