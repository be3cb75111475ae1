/*
 * Turns request exceptions into toasts the user sees. getExceptionMessage maps an exception type
 * to a string resource id, with 0 meaning no message, and handle shows that message through the
 * ToastProvider's toast. handle returns null once a toast has been shown and otherwise hands the
 * exception back, so callers can tell whether it still needs handling. A maintenance exception
 * skips the toast: the user is logged out, and the exception is bound to the provider when the
 * provider is a StateManager.
 */
package com.brinerix.trader.request;

import com.o.android.net.HttpRequester;
import com.o.android.ui.OToast;
import com.o.android.ui.StateManager;
import com.o.android.ui.ToastProvider;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.util.LoginManager;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class ExceptionHandler {
	/**
	 * Branches are tested in order and the first match wins. An order-not-found exception, or one
	 * of no listed type, yields 0.
	 */
	private static int getExceptionMessage(Exception e) {
		int resId = 0;
		if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			resId = R.string.okcoin_on_exception_socket_timeout;
		} else if (e instanceof FileNotFoundException || e instanceof EOFException
				|| e instanceof UnknownHostException || e instanceof SSLException) {
			resId = R.string.okcoin_on_exception_file_not_found;
		} else if (e instanceof ConnectException || e instanceof HttpRequester.ApiGenericException){
			resId = R.string.okcoin_on_exception_connection_not_found;
		} else if (e instanceof HttpRequester.ApiAccountLockedException) {
			resId = R.string.okcoin_on_exception_order_not_found;
		} else if (e instanceof HttpRequester.ApiFundsException) {
			resId = R.string.balance_not_enough;
		} else if (e instanceof HttpRequester.ApiSignatureException) {
			resId = R.string.okcoin_on_exception_system;
		} else if (e instanceof HttpRequester.ApiOrderNotFoundException) {
			// no message for this one
		} else if (e instanceof HttpRequester.ApiWithdrawLimitException) {
			resId = R.string.okcoin_on_exception_20030;
		} else if(e instanceof FutureNetHelper.FutureException){
			// Future exceptions carry their own resource id, which is returned as is.
			resId = ((FutureNetHelper.FutureException)e).getExceptionMessage();
		}
		return resId;
	}

	public static Exception handle(Exception e, ToastProvider helper) {
		// -1 makes the three-argument form use its default durations.
		return handle(e, helper, -1);
	}

	public static Exception handle(Exception e, ToastProvider helper, int duration) {
		// A null exception gives null, and a null provider gets the exception back unchanged,
		// before any logout or toast.
		if (e == null) return null;
		if (helper == null) return e;
		if (e instanceof HttpRequester.ApiMaintenanceException) {
			LoginManager.logout(OKApplication.getInstance());
			if(helper instanceof StateManager){
				((StateManager) helper).bind(e);
			}
			return e;
		}
		OToast toast = helper.getToast();
		// With no toast, or with a resource id of 0, nothing is shown and e is returned.
		if (toast != null) {
			int resId = getExceptionMessage(e);
			if (resId != 0) {
				if (e instanceof HttpRequester.ApiAccountLockedException) {
					// A non-negative duration always overrides the defaults. Otherwise
					// account-locked messages use the three-argument showResource, and the others
					// use 3000.
					if (duration >= 0) {
						toast.showResource(resId, duration);
					} else {
						toast.showResource(resId, 0, 500);
					}
				} else if (e instanceof HttpRequester.ApiFundsException) {
					if(duration >= 0){
						toast.showResource(resId, duration);
					}else{
						toast.showResource(resId, 3000);
					}
				} else {
					if(duration >= 0){
						toast.showResource(resId, duration);
					}else{
						toast.showResource(resId, 3000);
					}
				}
				// Returning null tells the caller the exception has already been reported.
				return null;
			}
		}
		return e;
	}
}
