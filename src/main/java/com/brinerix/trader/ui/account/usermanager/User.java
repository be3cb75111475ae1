/*
 * Plain data holder for one saved account: email, identifiers, cookie string and type.
 */
package com.brinerix.trader.ui.account.usermanager;

import com.o.android.io.INoProguard;

public class User implements INoProguard {
	
	public String accountEmail;
	
	public String id;

	public String cookie;
	
	public int type;
	
	public String userId;
}
