/*
 * Picks a depth-gradient string-array resource from a site kind, a coin type and a currency type,
 * and offers small static helpers that strip dots, join strings with commas and pack settings into
 * integer flags. No method keeps state; resource and site lookups go through the application
 * instance.
 */
package com.brinerix.trader.ui.futures.widget;

import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.util.SiteSettings;

public final class DepthSettingsUtils {

    /**
     * With isCN true, currencyType is ignored and only coinType picks between the two cn arrays;
     * any coinType other than 1 falls to the btc arrays and any currencyType other than 1 to the
     * usd arrays, so coinType 0 with currencyType 2 gives depth_gradient_com_btc_usd.
     */
    public static String[] getDepthGradientArray(boolean isCN, int coinType, int currencyType) {
        if (isCN) {
            // CN
            if (coinType == 1) {
                return OKApplication.getInstance()
                        .getResources().getStringArray(R.array.depth_gradient_cn_ltc_cny);
            } else {
                return OKApplication.getInstance()
                        .getResources().getStringArray(R.array.depth_gradient_cn_btc_cny);
            }
        } else {
            // COM
            if (coinType == 1) {
                if (currencyType == 1) {
                    return OKApplication.getInstance()
                            .getResources().getStringArray(R.array.depth_gradient_com_ltc_cny);
                } else {
                    return OKApplication.getInstance()
                            .getResources().getStringArray(R.array.depth_gradient_com_ltc_usd);
                }
            } else {
                if (currencyType == 1) {
                    return OKApplication.getInstance()
                            .getResources().getStringArray(R.array.depth_gradient_com_btc_cny);
                } else {
                    return OKApplication.getInstance()
                            .getResources().getStringArray(R.array.depth_gradient_com_btc_usd);
                }
            }
        }
    }

    /**
     * String.replace treats the dot literally and removes every one, so "1.250.5" becomes "12505";
     * a null price throws NullPointerException.
     */
    public static String removeDots(String price) {
        return price.replace(".", "");
    }

    /**
     * Null elements become empty fields and no comma follows the last one, so {"a", null, "b"}
     * gives "a,,b" and an empty array gives "".
     */
    public static String joinWithComma(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            String string = array[i];
            sb.append(string == null ? "" : string);
            if (i < array.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }


    /**
     * bit 0 = alt site
     * bit 1 = symbol equals 1
     */
    public static int getSettingFlags(int symbol) {
        // With an alt site and symbol 1 the result is 1 | 2 = 3.
        int flag = 0;
        // Only bits 0 and 1 can be set, so the result always lies from 0 to 3.
        if (SiteSettings.isAltSite(OKApplication.getInstance())) {
            flag |= 1;
        }

        if (symbol == 1) {
            flag |= (1 << 1);
        }
        return flag;
    }

    /**
     * Adds 1 for currency type 1, 2 or 4 for contract type 2 or 4, and 6 for coin type 1.
     */
    public static int getCombinedFlags(int coinType, int contractType, int currencyType) {
        // Results run from 0, when no type matches, up to 11; without coin type 1 the bits stay
        // distinct, so currency type 1 with contract type 2 gives 1 | 2 = 3.
        int flag = 0;
        if (currencyType == 1) {
            flag |= (1 << 0);
        }

        if (contractType == 2) {
            flag |= (1 << 1);
        } else if (contractType == 4) {
            flag |= (1 << 2);
        }

        if (coinType == 1) {
            // Adds rather than ORs. Contract type 2 with coin type 1 gives 2 + 6 = 8, and currency
            // type 1 with contract type 4 and coin type 1 gives 1 + 4 + 6 = 11.
            flag += 6;
        }

        return flag;
    }

}
