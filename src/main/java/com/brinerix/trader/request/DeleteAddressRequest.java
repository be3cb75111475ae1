/*
 * Deletes a saved multi-withdrawal address. The caller fills Req with a coin symbol and an address
 * id, and setContext chooses the host by site. Resp reports success through its result flag and
 * maps resultCode to a localized message.
 */
package com.brinerix.trader.request;

import android.content.Context;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

public class DeleteAddressRequest extends HttpRequester<DeleteAddressRequest.Req, DeleteAddressRequest.Resp> {
	@Override
	public void setContext(Context context) {
		super.setContext(context);

		mUrl = (SiteSettings.isDefaultSite(context) ? URL_OKCOIN_API : URL_OKCOIN_API_COM) + "/deleteOutMultiAddress.do";
		mReferer = SiteSettings.isDefaultSite(mContext) ? "www.okcoin.cn" : "www.brinerix.com";
	}

	public static class Req extends ORequest {
		public int symbol; // btc:0, ltc:1
		public int addressId;
	}

	public static class Resp extends OResponse {
		public boolean result;
		public int resultCode;
		public int errorNum;
		public int errorCode;

		/**
		 * Only the result flag decides success; resultCode, errorNum and errorCode are not
		 * consulted.
		 */
		public boolean isSuccess() {
			return result;
		}
		
		public String getErrMsg(Context context) {
			String error ;
			switch (resultCode) {
			case 100:
				error  = context.getString(R.string.withdrawal_btc_err_100);
				break;
			case 10008:
				error = context.getString(R.string.withdrawal_btc_err_10008);
				break;
			case 10216:
				error = context.getString(R.string.withdrawal_btc_err_10216);
				break;
			// Any code other than 10008 and 10216, including 0, falls back to the same message as
			// 100.
			default:
				error = context.getString(R.string.withdrawal_btc_err_100);
				break;
			}
			return error ;
		}
	}
}
