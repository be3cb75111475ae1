/*
 * Base class for the futures requests. It extends HttpRequester with a family of checked
 * exceptions that carry an Android string resource id, and maps futures error codes onto them.
 * handleErrorCode first lets the inherited handler see the code, then looks it up in its own
 * switch. A listed code is thrown as a typed exception, and an unlisted code falls through and
 * returns normally.
 */
package com.brinerix.trader.request;

import com.o.android.net.HttpRequester;
import com.brinerix.trader.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureNetHelper<REQUEST, RESPONSE> extends HttpRequester<REQUEST, RESPONSE> {

    /**
     * Root of the futures exceptions. The int is an R.string resource id, not display text, so it
     * must be resolved through a Context before it is shown.
     */
    public static class FutureException extends Exception {
        protected int exceptionMessage;

        public FutureException(int message) {
            exceptionMessage = message;
        }

        public int getExceptionMessage() {
            return exceptionMessage;
        }

        public void setExceptionMessage(int message) {
            exceptionMessage = message;
        }

    }

    /**
     * Thrown only for code 20015 with the no_data string, so callers can tell an empty result
     * apart from other futures failures.
     */
    public static class NoDataException extends FutureException {
        public NoDataException(int exceptionMessage) {
            super(exceptionMessage);
        }
    }

    /**
     * 无权限。 指用户没有合约交易权限。
     */
    public static class NoFutureUserException extends FutureException {

        public NoFutureUserException(int exceptionMessage) {
            super(exceptionMessage);
        }
    }

    /**
     * Thrown only for code 20018. Unlike its siblings it passes 0 as the message id, so the usable
     * detail is the priceFlag read from the error JSON.
     */
    public static class InvalidPriceException extends FutureException {
        /**
         * <pre>
         * 1: 市价买单时，买入价格小于该合约市价。</li>
         * 2: 市价卖单时，卖出不能低于该合约市价的90%。</li>
         * 3: 限价买单时，买入价高于最高买入限价。</li>
         * 4: 限价卖单时，卖出不能低于该合约最低卖出限价。</li>
         * </pre>
         */
        protected double priceFlag;

        public InvalidPriceException(int exceptionMessage, double priceFlag) {
            super(exceptionMessage);
            this.priceFlag = priceFlag;
        }

        public double getPriceFlag() {
            return priceFlag;
        }
    }

    /**
     * Order matters: super.handleErrorCode runs first, so any code it already throws for never
     * reaches this switch. After that, each listed code throws exactly one exception, and any code
     * not listed leaves the method without throwing.
     */
    @Override
    protected void handleErrorCode(int errorCode, JSONObject jsonError) throws ApiFundsException, ApiMaintenanceException, FutureException, JSONException {
        super.handleErrorCode(errorCode, jsonError);
        switch (errorCode) {
            // Codes 20000 and 20025 reuse the general ApiMaintenanceException and
            // ApiFundsException rather than a FutureException, which is why both appear in the
            // throws clause.
            case 20000:
                throw new ApiMaintenanceException();
            case 20004:
                throw new FutureException(R.string.okcoin_on_exception_20004);
            case 20005:
                // The only code mapped to NoFutureUserException, the case where the user lacks
                // futures trading permission.
                throw new NoFutureUserException(R.string.okcoin_on_exception_20005);
            case 20006:
                throw new FutureException(R.string.okcoin_on_exception_20006);
            case 20009:
                throw new FutureException(R.string.okcoin_on_exception_20009);
            case 20011:
                throw new FutureException(R.string.okcoin_on_exception_20011);
            case 20012:
                throw new FutureException(R.string.okcoin_on_exception_20012);
            case 20013:
                throw new FutureException(R.string.okcoin_on_exception_20013);
            case 20014:
                throw new FutureException(R.string.okcoin_on_exception_20014);
            case 20015:
                throw new NoDataException(R.string.no_data);
            case 20016:
                // Codes 20016 and 20027 use purpose-named strings instead of the numbered per-code
                // exception strings used by the other cases.
                throw new FutureException(R.string.futures_close_msg_larger_position);
            case 20018:
                // getDouble throws JSONException when priceFlag is missing or not numeric, so a
                // malformed 20018 error surfaces as JSONException instead of
                // InvalidPriceException.
                throw new InvalidPriceException(0, jsonError.getDouble("priceFlag"));
            case 20019:
                throw new FutureException(R.string.okcoin_on_exception_20019);
            case 20024:
                throw new FutureException(R.string.okcoin_on_exception_20024);
            case 20025:
                throw new ApiFundsException();
            case 20026:
                throw new FutureException(R.string.okcoin_on_exception_20026);
            case 20027:
                throw new FutureException(R.string.futures_select_account_mode_msg_have_orders);
            case 20028:
                throw new FutureException(R.string.okcoin_on_exception_20028);
            case 20031:
                throw new FutureException(R.string.okcoin_on_exception_20031);
            case 20032:
                throw new FutureException(R.string.okcoin_on_exception_20032);
            case 20033:
                throw new FutureException(R.string.okcoin_on_exception_20033);
            case 20034:
                throw new FutureException(R.string.okcoin_on_exception_20034);
            case 20035:
                throw new FutureException(R.string.okcoin_on_exception_20035);
            case 20036:
                throw new FutureException(R.string.okcoin_on_exception_20036);
            case 20037:
                throw new FutureException(R.string.okcoin_on_exception_20037);
            case 20038:
                throw new FutureException(R.string.okcoin_on_exception_20038);
            case 20039:
                throw new FutureException(R.string.okcoin_on_exception_20039);
            case 20040:
                throw new FutureException(R.string.okcoin_on_exception_20040);
            case 20041:
                throw new FutureException(R.string.okcoin_on_exception_20041);
            case 20042:
                throw new FutureException(R.string.okcoin_on_exception_20042);
            case 20043:
                throw new FutureException(R.string.okcoin_on_exception_20043);
            case 20044:
                throw new FutureException(R.string.okcoin_on_exception_20044);
            case 20045:
                throw new FutureException(R.string.okcoin_on_exception_20045);
            case 20046:
                throw new FutureException(R.string.okcoin_on_exception_20046);
            case 20047:
                throw new FutureException(R.string.okcoin_on_exception_20047);
            case 20049:
                throw new FutureException(R.string.okcoin_on_exception_20049);
            case 20050:
                throw new FutureException(R.string.okcoin_on_exception_20050);
            case 20051:
                throw new FutureException(R.string.okcoin_on_exception_20051);
            case 20052:
                throw new FutureException(R.string.okcoin_on_exception_20052);
            case 20053:
                throw new FutureException(R.string.okcoin_on_exception_20053);
            case 20054:
                throw new FutureException(R.string.okcoin_on_exception_20054);
            case 20055:
                throw new FutureException(R.string.okcoin_on_exception_20055);
        }
    }
}
