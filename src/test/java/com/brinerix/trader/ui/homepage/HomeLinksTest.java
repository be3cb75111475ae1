/*
 * Starts MainActivity in Robolectric and follows three links out of the first tab. A banner image
 * opens a WebActivity, and its share button is checked through ShareAction.lastShare. The mining
 * footer of the quotes list opens the pool-share screen, and also the latest-block list and a
 * block's detail screen. Each test builds its own MainActivity into the static main field, which
 * the later next(main, ...) calls read. Data arrives asynchronously, so each assertion comes after
 * a waitFor or waitForFrames on the text it needs.
 */
package com.brinerix.trader.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinerix.trader.AppTestBase;
import com.brinerix.trader.MainActivity;
import com.brinerix.trader.R;
import com.brinerix.trader.ui.block.BlockDetailActivity;
import com.brinerix.trader.ui.block.BlockListActivity;
import com.brinerix.trader.ui.common.WebActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tab 0's links: a banner opens its page to share, pool shares, latest blocks and a block. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeLinksTest extends AppTestBase {

    /**
     * Set by miningFooter and by bannerOpensItsPage and overwritten by every test. It is static so
     * the static helper can pass the activity it built back to the tests.
     */
    static MainActivity main;

    /** The mining footer of the spot list, scrolled into view. */
    static MiningDataView miningFooter() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuotesViewNew quotes = findShownView(main.getWindow().getDecorView(), QuotesViewNew.class);
        ListView list = quotes.findViewById(R.id.list_view);
        // The footer sits after the rows, so more than five items must be loaded before scrolling
        // to the last one reaches it.
        waitForFrames(() -> list.getCount() > 5);
        // Selecting the last position scrolls the list so that the footer row is created; a
        // ListView only inflates rows near its visible window.
        list.setSelection(list.getCount() - 1);
        // After the scroll the footer may need more frames to be laid out and shown.
        waitForFrames(() -> findShownView(list, MiningDataView.class) != null);
        return findShownView(list, MiningDataView.class);
    }

    @Test
    public void bannerOpensItsPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        // Both the banner view and one of its images must be shown before clicking, because the
        // banner content loads after setup.
        waitFor(() -> findShownView(root, BannersView.class) != null
                && findShownView(findShownView(root, BannersView.class), ImageView.class) != null);
        findShownView(findShownView(root, BannersView.class), ImageView.class).performClick();

        // The click starts the web screen, which next reads back from main's started activities.
        WebActivity web = next(main, WebActivity.class);
        WebView page = web.findViewById(R.id.webView);
        assertEquals("https://www.trade-cn.example/futures-week.html", shadowOf(page).getLastLoadedUrl());
        // Its share button offers the banner's share text and link.
        web.findViewById(R.id.share_button).performClick();
        // ShareAction.lastShare holds the most recent share that was built. Its title, first
        // platform and target link must match the banner's.
        assertEquals("Futures week", ShareAction.lastShare.title);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.platforms[0]);
        assertEquals("https://www.trade-cn.example/futures-week.html", ShareAction.lastShare.targetUrl);
    }

    @Test
    public void poolSharesList() {
        MiningDataView mining = miningFooter();
        // Waiting for a pool name and its share in the footer makes sure the pool data has arrived
        // before the click.
        waitFor(() -> texts(mining).contains("AntPool") && texts(mining).contains("20.1%"));

        mining.findViewById(R.id.tv_mining_pool).performClick();
        MiningPoolActivity pools = next(main, MiningPoolActivity.class);
        View content = pools.findViewById(android.R.id.content);
        waitFor(() -> texts(content).contains("Example Pool"));
        // The pool list is expected to show two-digit ranks such as 01 and 05 beside the top
        // pool's hashrate and share.
        assertTrue(texts(content).containsAll(java.util.Arrays.asList("01", "AntPool", "420 PH/s", "20.1%", "05")));
    }

    @Test
    public void latestBlocksAndBlockDetail() {
        MiningDataView mining = miningFooter();
        // A block height in the footer shows that block data has loaded before the block row is
        // clicked.
        waitFor(() -> texts(mining).contains("451002"));

        mining.findViewById(R.id.ll_mining_data).performClick();
        Activity blocks = next(main, BlockListActivity.class);
        View content = blocks.findViewById(android.R.id.content);
        // The block list fills asynchronously; 5,102 is a grouped number expected on one of its
        // rows.
        waitFor(() -> texts(content).contains("451000"));
        assertTrue(texts(content).contains("5,102"));

        // Rows run newest first; a row opens its block.
        ViewGroup rows = content.findViewById(R.id.blockListView).findViewById(R.id.list_view);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        // The row click starts the detail screen from the block list, not from main, so next is
        // given blocks.
        Activity detail = next(blocks, BlockDetailActivity.class);
        View detailContent = detail.findViewById(android.R.id.content);
        // The detail loads asynchronously, so the test waits until the block's hash text appears.
        waitFor(() -> texts(detailContent).contains("000000000000000000c4a9f7d4e5c3b1f0a9e8d7c6b5a4f3e2d1c0b9a8f7e6d5"));
    }
}
