/*
 * Lists saved accounts as tappable rows, each showing the account email. Accounts whose cookie has
 * expired also show the state label and use a different text colour. A tap passes the row's User
 * to the public listener field, which callers set after construction. While no listener is set,
 * taps are ignored.
 */
package com.brinerix.trader.ui.account.usermanager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o.android.adapter.ItemAdapter;
import com.o.android.adapter.OItemView;
import com.brinerix.trader.R;
import com.brinerix.trader.util.DateUtils;

public final class UserLoginAdapter extends ItemAdapter<User> {
	public Context context;
	public UserLoginAdapter(final Context context){
		this.context = context;
	}
	
	@Override
	public final OItemView<User> createItemView() {
		return new UserMenuItemView(context);
	}
	
	 
	class UserMenuItemView extends OItemView<User> {
		private RelativeLayout itemLayout;
		private TextView userNameView;
		private TextView userStateView;
		public UserMenuItemView(Context context) {
			super(context);
		}
		
		@Override
		public void onCreate() {
			setContentView(R.layout.list_item_user_login);
			itemLayout = (RelativeLayout)findViewById(R.id.Rl_item);
			userNameView = (TextView) findViewById(R.id.tv_user_name);
			userStateView = (TextView) findViewById(R.id.tv_user_state);
			userNameView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null) {
						listener.onUserSelected(mDataProvider);
					}
				}
			});
		}
				
		@Override
		public void onResume() {
			// INVISIBLE hides the state label but keeps its space in the RelativeLayout, unlike
			// GONE.
			if (DateUtils.isCookieExpired(mDataProvider.cookie)) {
				userStateView.setVisibility(View.VISIBLE);
				userNameView.setTextColor(getResources().getColor(R.color.quotes_list_item_fg));
			} else {
				userStateView.setVisibility(View.INVISIBLE);
				userNameView.setTextColor(getResources().getColor(R.color.txt_black));
			}
			
			userNameView.setText(mDataProvider.accountEmail);
		}	
	}
	

	public interface UserLoginListener {
		
		void onUserSelected(User user);
	}
	
	public UserLoginListener listener;
}
