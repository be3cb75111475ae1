/*
 * Shows the saved accounts grouped by site and lets the user switch between them. onCreate seeds
 * the store from settings when no last user id exists, then saves a copy of the current user with
 * the cookie for its site. onResume rebuilds the UserRecord rows with section labels and footer
 * flags, then revalidates the current user with a user-info request. Choosing a row either closes
 * the screen, sends an expired account to login, or switches user and fetches user info.
 * userInfoRequest holds the one active request; a new request or onDestroy stops it.
 */
package com.brinerix.trader.ui.account.usermanager;

import com.brinerix.trader.util.RequestCodes;
import android.os.Bundle;
import android.widget.ListView;

import com.o.android.net.AbstractNetTask;
import com.o.android.net.CookieCache;
import com.o.android.net.HttpRequester;
import com.o.android.net.NetTask;
import com.o.android.queue.QueueItem;
import com.brinerix.trader.widget.OToast;
import com.brinerix.trader.GesturePasswordActivity;
import com.brinerix.trader.LoginActivity;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.request.ExceptionHandler;
import com.brinerix.trader.request.GetAssetsRequest;
import com.brinerix.trader.request.UserInfoRequest;
import com.brinerix.trader.ui.account.usermanager.UserManager.UserRecord;
import com.brinerix.trader.ui.base.BaseActivity;
import com.brinerix.trader.util.DateUtils;
import com.brinerix.trader.util.DensityUtil;
import com.brinerix.trader.util.GlobalSettings;
import com.brinerix.trader.util.GpStore;
import com.brinerix.trader.util.LoginManager;
import com.brinerix.trader.util.SiteSettings;
import com.brinerix.trader.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends BaseActivity {
	private ListView listView;
	private UserAdapter adapter;
	private UserInfoRequest userInfoRequest;
	private User currentUser;
	private List<UserRecord> items;
	/**
	 * The first maintenance error only shows the hint; a second one sends the user to login and
	 * resets this flag. Any success also resets it.
	 */
	private boolean loginHintShown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermanager);
		
		// 没有记录的用户时，添加设置中保存的账户
		if (StringUtil.isEmpty(GlobalSettings.getLastUserId(this))) {
			String email = GlobalSettings.getAccountEmail(this);
			UserManager.getInstance().addUser(StringUtil.isEmpty(email) ? GlobalSettings.getNickName(this) : email,
					GlobalSettings.getUserId(this), this);
		}	
		listView = (ListView) findViewById(R.id.list_view);
		toast = (OToast) findViewById(R.id.toast);
		currentUser = UserManager.getInstance().getCurrentUser(this);
		
		// 保存当前用户的副本及其站点的cookie
		UserManager userManager = UserManager.getInstance();
		User user = currentUser;
		// The copy carries the email, type and both ids. Its cookie is read from the cookie cache
		// rather than from the stored User, and the copy is saved keyed by userId.
		User savedUser = new User();
		savedUser.accountEmail = user.accountEmail;
		savedUser.type = user.type;
		savedUser.userId = user.userId;
		savedUser.id = user.id;
		try {
			// If the URL is malformed, url keeps its previous value and the cookie below is
			// read for that URL.
			userManager.url = new URL(UserManager.getApiUrlByType(user.type));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		savedUser.cookie = CookieCache.getCookie(this, userManager.url);
		GlobalSettings.saveUser(this, savedUser.userId, savedUser);
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		UserManager userManager = UserManager.getInstance();
		List<User> users = userManager.getUsers(this);
		
		// Both section label strings are set on the shared UserManager before the records are
		// built, because the records copy them into userId.
		userManager.baseUrl = getResources().getString(R.string.user_manager_cn);
		userManager.siteSuffix = getResources().getString(R.string.user_manager_com);
		
		List<UserRecord> newItems = new ArrayList<UserRecord>();
		// With no saved accounts, the list holds only the two section rows, type 0 then type 1,
		// each with its footer shown and no user.
		if (users == null || users.size() == 0) {
			UserRecord userRecord = userManager.new UserRecord();
			userRecord.userId = userManager.baseUrl;
			userRecord.hasCookie = true;
			userRecord.type = 0;
			newItems.add(userRecord);
			
			UserRecord userFooter = userManager.new UserRecord();
			userFooter.userId = userManager.siteSuffix;
			userFooter.hasCookie = true;
			userFooter.type = 1;
			newItems.add(userFooter);
			
		} else {
			
			// If the first account is type 1, an empty type-0 section row with its footer is
			// placed first, so the type-0 label still appears.
			if (users.get(0).type == 1) {  // 若第一个账户不为国内站账户，需要排序前添加国内站label
				UserRecord userRecord = userManager.new UserRecord();
				userRecord.userId = userManager.baseUrl;
				userRecord.hasCookie = true;
				userRecord.type = 0;
				newItems.add(userRecord);
			}
			
			int lastSite = -1;
			for (int i = 0; i < users.size(); i++) {
				User user = users.get(i);
				UserRecord userRecord = userManager.new UserRecord();
				// Example with users of types [0, 0, 1]: record 0 gets the baseUrl label (its type
				// differs from -1), record 1 gets no label, and record 2 gets the siteSuffix
				// label. hasCookie, which shows the footer, is true for record 1 (the next type
				// differs) and for record 2 (the last record).
				if (user.type != lastSite) {
					userRecord.userId = (user.type == 0) ? userManager.baseUrl : userManager.siteSuffix;
					lastSite = user.type;
				}
				userRecord.hasCookie = false;
				
				if (i < (users.size() - 1) && user.type != users.get(i + 1).type) {
					userRecord.hasCookie = true;
				}
				if (i == users.size() - 1) { 
					userRecord.hasCookie = true;
				}				
				userRecord.user = user;
				userRecord.type = user.type;
				// Carries whether the cookie has expired. The adapter uses it for the off-line
				// suffix, and the listener uses it to route the user to login.
				userRecord.isCurrent = DateUtils.isCookieExpired(user.cookie);
				newItems.add(userRecord);
				
				if (i == users.size() - 1 && user.type == 0) {  // 最后一个账户为国内站账户，需要添加国际站label
					UserRecord userFooter = userManager.new UserRecord();
					userFooter.userId = userManager.siteSuffix;
					userFooter.hasCookie = true;
					userFooter.type = 1;
					newItems.add(userFooter);
				}
				
			}
		}
		this.items = newItems;
		adapter = new UserAdapter(this);
		adapter.setItems(items);
		listView.setAdapter(adapter);
		adapter.listener = userSelectListener;

		currentUser = UserManager.getInstance().getCurrentUser(this);
		// Re-applies the stored current user, then validates it with isLogin false, so success
		// refreshes the session without closing the screen.
		UserManager.getInstance().switchUser(this, currentUser);
		loadUserInfo(currentUser, false);		
		SiteSettings.setTradeSelected(this, SiteSettings.isDefaultSite(this) ? 0 : 1);
		
	}
	
	
	UserAdapter.UserSelectListener userSelectListener = new UserAdapter.UserSelectListener() {
		@Override
		public final void onUserAction(User user, boolean isCurrent, boolean isSelected) {
			// A tap on the checked row closes the screen. An expired cookie switches the user,
			// clears the session and opens login, returning to MainActivity. Otherwise the user is
			// switched and fetched with isLogin true.
			if (isSelected) {  // 点击当前账户时关闭界面
				finish();
			} else if (isCurrent) {
				
				UserManager.getInstance().switchUser(UserManagerActivity.this, user);
				LoginManager.clearSession(UserManagerActivity.this);
				SiteSettings.setTradeSelected(UserManagerActivity.this, user.type);
				LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FIVE);
				LoginManager.clearSession(UserManagerActivity.this);
				LoginActivity.startWithBackActivity(UserManagerActivity.this, LoginActivity.class, RequestCodes.forListener(MainActivity.class));
				finish();
			} else {
				UserManager.getInstance().switchUser(UserManagerActivity.this, user);		
				loadUserInfo(user, true);
			}
		}
	};
	
	
	private void loadUserInfo(final User user, final boolean isLogin) {
        // A previous user-info request is stopped before the new one replaces it, so only one is
        // active at a time.
        if (userInfoRequest != null) {
        	userInfoRequest.stop();
        }
        userInfoRequest = new UserInfoRequest();
        userInfoRequest.addListener(new AbstractNetTask() {
            
            @Override
            public final void onComplete(NetTask task, Object response) {
            	
            	// On success, the old site cookie and the session are cleared before logging in as
            	// user.id. Then user.userId is recorded as lastUserId and an asset refresh request
            	// is sent.
            	UserManager.getInstance().clearCurrentSiteCookie(UserManagerActivity.this);
            	LoginManager.clearSession(UserManagerActivity.this);
            	
                UserInfoRequest.UserInfo userInfo = (UserInfoRequest.UserInfo) ((UserInfoRequest)task).getResponseConverted();
                GlobalSettings.setAccountPref(UserManagerActivity.this, "nickName", userInfo.mNickname);
                LoginManager.login(UserManagerActivity.this, user.id);
                GlobalSettings.setPref(UserManagerActivity.this, "lastUserId", user.userId);
                loginHintShown = false;
                UserManagerActivity.this.sendRequest(GetAssetsRequest.getUpdateUserInfoRequest());
                
                
                // Only a switch made from the list saves the email to the user list and closes the
                // screen. It first opens the gesture-password screen when that is enabled for the
                // user's id.
                if (isLogin) {
                	UserManager.getInstance().saveUserIdToList(UserManagerActivity.this, user.accountEmail); 
					if (GpStore.getInstance(UserManagerActivity.this).isEnabled(user.id)) {
                    	startWithBackActivity(UserManagerActivity.this, GesturePasswordActivity.class, null);						
					}
			    	finish();
				}
            }
            
            @Override
            public final void onException(QueueItem item, Exception exception) {
            	
            	if((exception instanceof HttpRequester.ApiMaintenanceException) && (loginHintShown == false)){
            		toast.showResource(R.string.user_manager_login_hint, 3000);
            		loginHintShown = true;
            	} else if ((exception instanceof HttpRequester.ApiMaintenanceException) && (loginHintShown == true)){
                	SiteSettings.setTradeSelected(UserManagerActivity.this, user.type);
                	LoginManager.setCurrentMode(LoginManager.LoginMode.MODE_FIVE);
                	LoginManager.clearSession(UserManagerActivity.this);
                	LoginActivity.startWithBackActivity(UserManagerActivity.this, LoginActivity.class, RequestCodes.forListener(MainActivity.class));
                	loginHintShown = false;
                	finish();
                	
                }else{
                	ExceptionHandler.handle(exception, UserManagerActivity.this);
                } 
            	// Any failure ends by re-activating the current user in UserManager, and onStop
            	// does the same when the request is stopped.
            	UserManager.getInstance().activateCurrentUser(UserManagerActivity.this);
            }
            
            @Override
            public final void onStop(QueueItem item) {
                UserManager.getInstance().activateCurrentUser(UserManagerActivity.this);
            }
        });
        userInfoRequest.setRunInBackground(false);
        userInfoRequest.setBlockUI(true);
        sendRequest(userInfoRequest);
    }
	@Override
	public void onDestroy() {
	    // Any pending user-info request is stopped and dropped before the activity is torn down.
	    if (userInfoRequest != null) {
	        userInfoRequest.stop();
	        userInfoRequest = null;
	    }
	    super.onDestroy();
	}
	
}
