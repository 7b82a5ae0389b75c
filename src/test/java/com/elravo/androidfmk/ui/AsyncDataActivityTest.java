/*
 * Drives AsyncDataActivity through a small subclass that builds its own views and starts a
 * shop-detail query in onCreate. The test then checks how the screen ends up for a found shop, an
 * unknown id, a stopped server and no network. load() treats the hiding of listLoadLayout as the
 * end of a load and waits for it on the main looper.
 */
package com.elravo.androidfmk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AsyncDataActivityTest extends ServerTestBase {

    /** A detail screen as the app writes them: the shop detail of SHOP_ID. */
    public static class ShopDetail extends AsyncDataActivity {
        /**
         * Static because Robolectric creates the activity itself; load() sets it before
         * setupActivity so onCreate can read it.
         */
        static long shopId;
        Map<String, Object> filled;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout detail = new LinearLayout(this);
            // Ids are set by hand on views built in code, since no layout is inflated;
            // setContentView runs before startDataLoad.
            detail.setId(R.id.detailView);
            LinearLayout content = new LinearLayout(this);
            content.setId(R.id.contentLayout);
            detail.addView(content);
            setContentView(detail);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("SHOP_ID", shopId);
            startDataLoad(InfoConf.QUERY_SHOP_DETAIL, params);
        }

        @Override
        public void fillView(Map<String, Object> dataMap) {
            // Stays null when fillView never runs, which the empty-result test relies on.
            filled = dataMap;
        }
    }

    private ShopDetail load(long shopId) throws Exception {
        ShopDetail.shopId = shopId;
        final ShopDetail screen = Robolectric.setupActivity(ShopDetail.class);
        // The query runs off the main thread, so idleUntil keeps running posted work until the
        // loading layout is gone, failing after 5000 ms.
        idleUntil(() -> screen.listLoadLayout.getVisibility() == View.GONE, 5000);
        return screen;
    }

    @Test
    public void aReplyFillsTheScreen() throws Exception {
        ShopDetail screen = load(server.rows("shops").get(0).getLong("SHOP_ID"));
        assertEquals(server.rows("shops").get(0).getString("SHOP_NAME"), screen.filled.get("SHOP_NAME"));
        // The map handed to fillView carries a loadEndState entry, and this successful reply must
        // give it the value 3.
        assertEquals(3, screen.filled.get("loadEndState"));
        assertEquals(View.VISIBLE, screen.contentView.getVisibility());
        assertEquals(View.GONE, screen.listLoadingContent.getVisibility());
    }

    @Test
    public void resultStatesShowTheirTips() throws Exception {
        // Id 999 is expected to match no shop, so fillView never runs and the tip shows without a
        // retry link.
        ShopDetail empty = load(999);
        assertNull(empty.filled);
        assertEquals("暂无查询结果!", empty.listTip.getText().toString());
        assertEquals(View.GONE, empty.listTryText.getVisibility());

        // With the server stopped the call yields RESULT 50, which shows the same tip plus a retry
        // link and hides the content.
        server.stop(); // RESULT 50
        ShopDetail failed = load(1);
        assertEquals("暂无查询结果!", failed.listTip.getText().toString());
        assertEquals(View.VISIBLE, failed.listTryText.getVisibility());
        assertEquals(View.GONE, failed.contentView.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No network yields a different tip and, unlike a failed call, no retry link.
        shadowOf(cm).setActiveNetworkInfo(null); // RESULT 51
        ShopDetail offline = load(1);
        assertEquals("网络连接不正确！", offline.listTip.getText().toString());
        assertEquals(View.GONE, offline.listTryText.getVisibility());
    }
}
