/*
 * Holds the process-wide list of futures tickers and the user's selected one, and persists that
 * selection per user id. The selected index, plus a digit taken from the selected contract id, are
 * stored as int preferences under "futures_view_config". They are named by the user id and by the
 * user id plus "_s". resolveSelectedIndex reloads both only when the user id differs from the one
 * last seen, and setSelectedIndex writes them back. FuturesView replaces tickers after each load
 * and reads the selection through the getters.
 */
package com.brinerix.trader.ui.futures;

import com.o.android.codec.AppUtils;
import com.brinerix.trader.OKApplication;
import com.brinerix.trader.R;
import com.brinerix.trader.request.FutureTickerRequest;
import com.brinerix.trader.util.GlobalSettings;

import java.util.ArrayList;

public final class FuturesTickerHolder {

    private static FuturesTickerHolder instance = new FuturesTickerHolder();

    public static FuturesTickerHolder getInstance() {
        return instance;
    }

    private FuturesTickerHolder() {

    }

    /**
     * Replaced wholesale by FuturesView after each load and patched in place by socket pushes;
     * selectedIndex points into this list.
     */
    public ArrayList<FutureTickerRequest.Ticker> tickers = new ArrayList<FutureTickerRequest.Ticker>();
    int selectedIndex;
    int cachedIndex = 0;
    /**
     * Starts as "unknown", so the first call with any other user id loads from preferences.
     */
    String cachedSymbol = "unknown";

    final int resolveSelectedIndex() {
        OKApplication app = OKApplication.getInstance();
        String symbol = GlobalSettings.getUserId(app);
        String key = "futures_view_config";
        if (!symbol.equals(cachedSymbol)) {
            // Assigned before getSelectedContractId runs, because that call re-enters this method
            // through getSelectedTicker; with the id already matching, it returns at once instead
            // of recursing.
            cachedSymbol = symbol;
            selectedIndex = AppUtils.getIntPref(app, key, symbol);
            if (getSelectedContractId() > 0) {
                cachedIndex = parseContractDigit(getSelectedContractId());
            } else {
                // With no tickers loaded the contract id is 0, so the digit falls back to the last
                // one stored under the "_s" name.
                cachedIndex = AppUtils.getIntPref(app, key, symbol + "_s");
            }
        }
        return selectedIndex;
    }

    private void setSelectedIndex(int selectedIndex) {
        if (resolveSelectedIndex() != selectedIndex) {
            this.selectedIndex = selectedIndex;
            OKApplication app = OKApplication.getInstance();
            String symbol = GlobalSettings.getUserId(app);
            String key = "futures_view_config";
            AppUtils.putIntPref(app, key, symbol, selectedIndex);
            // Comes after the field update so getSelectedContractId reads the newly chosen ticker.
            int digit = parseContractDigit(getSelectedContractId());
            if (cachedIndex != digit) {
                cachedIndex = digit;
                AppUtils.putIntPref(app, key, symbol + "_s", digit);
            }
        }
    }

    /**
     * Returns the ninth decimal character of the id, or 0 when the string has eight or fewer
     * characters or does not parse; for example, 123456789 gives substring(8, 9) = "9", so 9.
     */
    public static int parseContractDigit(long contractId) {
        String idStr = String.valueOf(contractId);
        if(idStr.length() > 8) {
            try {
                return Integer.parseInt(idStr.substring(8, 9));
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * For id 123456789 the label starts "LTC 5678 ", because the ninth digit 9 is nonzero and
     * characters 4 to 7 are "5678"; digit 0 gives "BTC". Contract types 1 to 4 then add a text,
     * other types add none, and null gives "".
     */
    public static String describeTicker(FutureTickerRequest.Ticker ticker) {
        if(ticker == null) return "";
        StringBuilder sb = new StringBuilder();
        String idStr = "" + ticker.contractId;
        if(idStr.length() > 8) {
            int digit = 0;
            try {
                digit = Integer.parseInt(idStr.substring(8, 9));
            } catch (Exception e) {

            }
            sb.append(digit == 0 ? "BTC" : "LTC");
            sb.append(" ").append(idStr.substring(4, 8)).append(" ");
        }
        switch (ticker.contractType) {
            case 1:
                sb.append(OKApplication.getInstance().getString(R.string.futures_contract_this_week));
                break;
            case 2:
                sb.append(OKApplication.getInstance().getString(R.string.futures_contract_next_week));
                break;
            case 4:
                sb.append(OKApplication.getInstance().getString(R.string.futures_contract_quarter));
                break;
            case 3:
                sb.append(OKApplication.getInstance().getString(R.string.futures_contract_month));
                break;
        }
        return sb.toString();
    }

    public final int getCachedIndex() {
        resolveSelectedIndex();
        return cachedIndex;
    }

    public FutureTickerRequest.Ticker getSelectedTicker() {
        if (tickers.size() == 0) {
            return null;
        }
        int index = resolveSelectedIndex();
        // An index left over from a longer list is reset to 0 and persisted; the field then holds
        // the valid value read below.
        if (index >= tickers.size()) {
            setSelectedIndex(0);
        }
        return tickers.get(selectedIndex);
    }

    public long getSelectedContractId() {
        return getSelectedTicker() == null ? 0L : getSelectedTicker().contractId;
    }

    public void selectContract(long contractId) {
        // Takes the first ticker with a matching id; an id not in the list leaves the selection
        // unchanged.
        for (int i=0;i<tickers.size();i++) {
            if (contractId == tickers.get(i).contractId) {
                setSelectedIndex(i);
                break;
            }
        }
    }
}
