/*
 * Two static lookups turn numeric error codes into localized message text: each switch picks a
 * string resource id, and OKApplication.getInstance().getString resolves it. Any code without a
 * case returns an empty string rather than throwing. getMsgByCode covers the strategy codes,
 * including a run of negative ones. getMsgBySendMsgCode covers a separate, unrelated set of codes.
 * Neither method keeps state, but both depend on OKApplication.getInstance() to resolve text.
 */
package com.brinerix.trader.request.trade;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;

public class ErrorCodeUtil {
    /**
     * Returns the strategy message for errCode, or "" for an unknown code. For example, 20010
     * selects okcoin_error_strategy_20010 and 10108 falls to default. Codes are grouped by leading
     * digit (10xxx, 20xxx, 90xxx, negatives), but only the exact values listed match; there are no
     * ranges.
     */
    public static String getMsgByCode(int errCode) {
        // Every case assigns resId and breaks, and default returns early. This lets the compiler
        // prove resId is set before the final getString; a new case that forgets the assignment
        // will not compile.
        int resId;
        switch (errCode) {
        case 10000:
            resId = R.string.okcoin_error_strategy_10000;
            break;
        case 10100:
            resId = R.string.okcoin_error_strategy_10100;
            break;
        case 10101:
            resId = R.string.okcoin_error_strategy_10101;
            break;
        case 10102:
            resId = R.string.okcoin_error_strategy_10102;
            break;
        case 10103:
            resId = R.string.okcoin_error_strategy_10103;
            break;
        case 10104:
            resId = R.string.okcoin_error_strategy_10104;
            break;
        case 10105:
            resId = R.string.okcoin_error_strategy_10105;
            break;
        case 10106:
            resId = R.string.okcoin_error_strategy_10106;
            break;
        case 10107:
            resId = R.string.okcoin_error_strategy_10107;
            break;
        case 10200:
            resId = R.string.okcoin_error_strategy_10200;
            break;
        case 20000:
            resId = R.string.okcoin_error_strategy_20000;
            break;
        case 20001:
            resId = R.string.okcoin_error_strategy_20001;
            break;
        case 20002:
            resId = R.string.okcoin_error_strategy_20002;
            break;
        case 20003:
            resId = R.string.okcoin_error_strategy_20003;
            break;
        case 20010:
            resId = R.string.okcoin_error_strategy_20010;
            break;
        case 20011:
            resId = R.string.okcoin_error_strategy_20011;
            break;
        case 20012:
            resId = R.string.okcoin_error_strategy_20012;
            break;
        case 20013:
            resId = R.string.okcoin_error_strategy_20013;
            break;
        case 20014:
            resId = R.string.okcoin_error_strategy_20014;
            break;
        case 20015:
            resId = R.string.okcoin_error_strategy_20015;
            break;
        case 20016:
            resId = R.string.okcoin_error_strategy_20016;
            break;
        case 20017:
            resId = R.string.okcoin_error_strategy_20017;
            break;
        case 20020:
            resId = R.string.okcoin_error_strategy_20020;
            break;
        case 20021:
            resId = R.string.okcoin_error_strategy_20021;
            break;
        case 20022:
            resId = R.string.okcoin_error_strategy_20022;
            break;
        case 20023:
            resId = R.string.okcoin_error_strategy_20023;
            break;
        case 20024:
            resId = R.string.okcoin_error_strategy_20024;
            break;
        case 20025:
            resId = R.string.okcoin_error_strategy_20025;
            break;
        case 20026:
            resId = R.string.okcoin_error_strategy_20026;
            break;
        case 90001:
            resId = R.string.okcoin_error_strategy_90001;
            break;
        case 90002:
            resId = R.string.okcoin_error_strategy_90002;
            break;
        case 90003:
            resId = R.string.okcoin_error_strategy_90003;
            break;
        // Resource names cannot contain a minus sign, so negative codes use an n prefix. For
        // example, -3 resolves okcoin_error_strategy_n3.
        case -1:
            resId = R.string.okcoin_error_strategy_n1;
            break;
        case -2:
            resId = R.string.okcoin_error_strategy_n2;
            break;
        case -3:
            resId = R.string.okcoin_error_strategy_n3;
            break;
        case -4:
            resId = R.string.okcoin_error_strategy_n4;
            break;
        case -5:
            resId = R.string.okcoin_error_strategy_n5;
            break;
        case -6:
            resId = R.string.okcoin_error_strategy_n6;
            break;
        case -7:
            resId = R.string.okcoin_error_strategy_n7;
            break;
        case -8:
            resId = R.string.okcoin_error_strategy_n8;
            break;
        case -9:
            resId = R.string.okcoin_error_strategy_n9;
            break;
        case -10:
            resId = R.string.okcoin_error_strategy_n10;
            break;
        case -11:
            resId = R.string.okcoin_error_strategy_n11;
            break;
        case -12:
            resId = R.string.okcoin_error_strategy_n12;
            break;
        case -13:
            resId = R.string.okcoin_error_strategy_n13;
            break;
        case -14:
            resId = R.string.okcoin_error_strategy_n14;
            break;
        case -15:
            resId = R.string.okcoin_error_strategy_n15;
            break;
        case -16:
            resId = R.string.okcoin_error_strategy_n16;
            break;
        case -17:
            resId = R.string.okcoin_error_strategy_n17;
            break;
        case -18:
            resId = R.string.okcoin_error_strategy_n18;
            break;
        case -19:
            resId = R.string.okcoin_error_strategy_n19;
            break;
        // An empty string, not null, tells the caller there is no mapped message, so the result
        // can be shown or checked with isEmpty without a null test.
        default:
            return "";
        }

        // getString resolves against the current locale, so the same code yields different text
        // per language.
        return OKApplication.getInstance().getString(resId);
    }

    /**
     * Maps a second, independent code table to resources, returning "" for unknown codes. The
     * cases are not in numeric order, so a new code can be added anywhere, but repeating an
     * existing value is a compile error. A code such as 10008 means something only in this table,
     * so callers must pick the method that matches the source of the code.
     */
    public static String getMsgBySendMsgCode(int errCode) {
        int resId;
        switch (errCode) {

        case 100:
            resId = R.string.request_fail;
            break;

        case 10008:
            resId = R.string.referer_error;
            break;

        case 10216:
            resId = R.string.request_error;
            break;

        case 161:
            resId = R.string.user_info_not_gain;
            break;

        case 172:
            resId = R.string.msg_mistyped;
            break;

        case 215:
            resId = R.string.not_find_address;
            break;

        case 184:
            resId = R.string.phone_not_binding;
            break;

        case 210:
            resId = R.string.withdrawal_amount_less_than_min;
            break;

        case 211:
            resId = R.string.amount_is_too_high;
            break;

        case 201:
            resId = R.string.withdrawal_frost;
            break;
        case 204:
            resId = R.string.account_have_lend;
            break;

        case 213:
            resId = R.string.balance_is_insufficient;
            break;

        case 202:
            resId = R.string.interests_is_negative;
            break;

        case 205:
            resId = R.string.wait_six_ok;
            break;

        // Unknown codes skip the resource lookup entirely.
        default:
            return "";
        }

        return OKApplication.getInstance().getString(resId);
    }
}
