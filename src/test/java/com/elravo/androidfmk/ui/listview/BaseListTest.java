/*
 * Checks BaseList paging against the shop server with two rows a page. The first page loads on
 * start, each OnLoadMore adds one page until the page count is reached, a failed first load offers
 * a retry link, and a failed later page turns the footer into a retry. ShopPages builds its list
 * in code and renders each row's SHOP_NAME. Replies arrive from other threads, so every wait goes
 * through idleUntil.
 */
package com.elravo.androidfmk.ui.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.androidfmk.utils.WebserviceUtil;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.ShopServer;

public class BaseListTest extends ServerTestBase {

    /** A list screen as the app writes them: the shop list, two rows a page. */
    public static class ShopPages extends BaseList {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout content = new LinearLayout(this);
            content.setId(R.id.listContent);
            content.setOrientation(LinearLayout.VERTICAL);
            RefreshListView list = new RefreshListView(this);
            list.setId(R.id.listView);
            content.addView(list);
            setContentView(content);
            setQueryParams(InfoConf.QUERY_SHOP_LIST, false);
            // Set after setQueryParams but before startLoadingData, so even the first request asks
            // for two rows.
            pageSize = 2;
            startLoadingData();
        }

        @Override
        public View getItemView(int pos, View view, ViewGroup parent) {
            TextView row = new TextView(this);
            row.setText(data.get(pos).get("SHOP_NAME").toString());
            return row;
        }
    }

    private int shops() {
        return server.rows("shops").size();
    }

    @Test
    public void loadMoreFetchesPagesUntilPagecnt() throws Exception {
        final ShopPages screen = Robolectric.setupActivity(ShopPages.class);
        // lisetAdapter stays null until the first page is shown, so it marks the first reply.
        idleUntil(() -> screen.lisetAdapter != null, 5000);
        assertEquals(2, screen.data.size());
        assertEquals(View.VISIBLE, screen.mListView.getVisibility());
        assertFalse(screen.isLoadOver);
        // Ceiling of shops / 2: 5 shops give (5 + 1) / 2 = 3 pages.
        int pages = (shops() + 1) / 2;
        for (int page = 2; page <= pages; page++) {
            // Rows expected once this page is in, capped at the total: with 5 shops, page 3 gives
            // min(5, 6) = 5.
            final int rows = Math.min(shops(), page * 2);
            screen.OnLoadMore();
            // Both checks are needed: the count shows the rows arrived, and leaving LMVS_LOADING
            // shows the reply was fully handled.
            idleUntil(() -> screen.lisetAdapter.getCount() == rows
                    && screen.mListView.viewControl.getmLoadMoreState() != RefreshListView.ILoadMoreViewState.LMVS_LOADING, 5000);
        }
        assertTrue(screen.isLoadOver);
        assertEquals(RefreshListView.ILoadMoreViewState.LMVS_OVER, screen.mListView.viewControl.getmLoadMoreState());
        assertEquals(shops(), screen.data.size());
    }

    @Test
    public void failedCallsOfferARetry() throws Exception {
        server.stop();
        final ShopPages screen = Robolectric.setupActivity(ShopPages.class);
        idleUntil(() -> screen.listTryText.getVisibility() == View.VISIBLE, 5000);
        assertEquals("暂无查询结果!", screen.listTip.getText().toString());
        assertEquals(View.GONE, screen.mListView.getVisibility());

        // wsdl is static, so pointing it at the new server redirects the screen's next call.
        server = new ShopServer();
        WebserviceUtil.wsdl = server.start();
        screen.listTryText.performClick();
        idleUntil(() -> screen.lisetAdapter != null, 5000);
        assertEquals(2, screen.data.size());

        // a failed next page leaves the rows and turns the footer into a retry
        server.stop();
        screen.OnLoadMore();
        idleUntil(() -> screen.mListView.viewControl.getmLoadMoreState() == RefreshListView.ILoadMoreViewState.LMVS_FAIL, 5000);
        assertEquals(View.VISIBLE, screen.mListView.viewControl.footerTryText.getVisibility());
        // The two rows of the first page must still be there after the failure.
        assertEquals(2, screen.data.size());
        server = new ShopServer();
        WebserviceUtil.wsdl = server.start();
        // its retry asks for the page that failed, not the one after it
        screen.mListView.viewControl.footerTryText.performClick();
        idleUntil(() -> screen.mListView.viewControl.getmLoadMoreState() != RefreshListView.ILoadMoreViewState.LMVS_LOADING, 5000);
        // The expected name is the first row of page two, so a retry that skipped ahead would put
        // another shop at index 2.
        assertEquals("永辉超市(五四路店)", screen.data.get(2).get("SHOP_NAME"));
    }
}
