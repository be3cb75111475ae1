package com.brinerix.trader.ui.account;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brinerix.trader.MyAssetsActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.account.statement.AccountStatementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountCenterTest extends MineTestBase {

    @Test
    public void summaryShowsBalances() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        waitFor(() -> view.findViewById(R.id.brief_assets).isShown());
        System.out.println("TEXTS " + texts(view));
    }

    @Test
    public void spotAndLendingBalances() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        view.findViewById(R.id.layout_trading_account).performClick();
        MyAssetsActivity assets = next((Activity) view.getContext(), MyAssetsActivity.class);
        TextView cny = (TextView) assets.findViewById(R.id.trading_account_view).findViewById(R.id.cny_available);
        waitFor(() -> cny.getText().length() > 0);
        System.out.println("TEXTS " + texts(assets.getWindow().getDecorView()));
    }

    @Test
    public void statementListsRecords() {
        logIn("alice@example.com", "alice123");
        AccountCenterView view = showMineTab();
        view.findViewById(R.id.account_statement).performClick();
        AccountStatementActivity statement = next((Activity) view.getContext(), AccountStatementActivity.class);
        RecyclerView list = (RecyclerView) statement.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        statement.getWindow().getDecorView().measure(360, 640);
        System.out.println("TEXTS " + texts(statement.getWindow().getDecorView()));
    }

    @Test
    public void loggedOutShowsLoginRow() {
        AccountCenterView view = showMineTab();
        waitFor(() -> true);
        System.out.println("TEXTS " + texts(view));
    }
}
