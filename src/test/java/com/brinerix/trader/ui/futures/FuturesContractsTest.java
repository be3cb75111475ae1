/*
 * Checks the contract picker on the futures tab: the selector starts on the default contract, its
 * popup menu lists both coins with their contracts, and picking another contract changes the
 * selector's text after the page reloads.
 */
package com.brinerix.trader.ui.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brinerix.trader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The contract menu of tab 2 lists the contracts; picking one switches the page to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FuturesContractsTest extends FuturesScreens {

    @Test
    public void pickNextWeekContract() {
        Host host = futures("alice@example.com", "alice123");
        TextView contract = (TextView) host.findViewById(R.id.txt_select);
        // The fresh-preference setup in `futures()` makes this week's BTC contract the starting
        // selection.
        assertEquals("BTC 0217 This week", contract.getText().toString());
        contract.performClick();
        run(300);
        View menu = latestPopupView();
        // The assertion message prints every text in the menu, so a failure shows what the popup
        // actually listed.
        assertTrue(texts(menu).toString(), texts(menu).containsAll(java.util.Arrays.asList("BTC", "BTC 0331 Quarter", "LTC", "LTC 0217 This week")));
        clickText(menu, "BTC 0224 Next week");
        // The page needs a longer run than the popup did, because the new contract's data is
        // loaded before the selector text changes.
        run(1500);
        assertEquals("BTC 0224 Next week", contract.getText().toString());
    }
}
