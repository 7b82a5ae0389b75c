/*
 * Drives the brand screens under Robolectric against the server data held by ServerTestBase. It
 * covers the lettered brand grid reached through the main tab bar, with its letter bar and
 * overlay, the search and map button of the brand list, the category screen, a brand's detail, and
 * a list whose data holds an empty brand name. Each test builds a screen, waits with idleUntil for
 * data that arrives after setup, then checks views and the Intents the screen starts. The first
 * test leaves entries in the static BrandGroupTab.history and clears them at its end.
 */
package com.elravo.fingertip.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elravo.androidfmk.location.NoahLocationServer;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.BrandGroupTab;
import com.elravo.fingertip.activity.MainActivity;
import com.elravo.fingertip.activity.activity.ShopAcDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class BrandScreensTest extends ServerTestBase {

    /**
     * Returns the brand grid only once idleUntil, given 5000, sees an adapter set and at least one
     * row laid out, so callers can read getChildAt(0) without getting null.
     */
    private ListView loadedList(Activity a) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.lv_brand);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000);
        return list;
    }

    /** The names of the brands on a grid row. */
    private static String row(View row) {
        // Joins the visible names of the row's three slots with a space after each and trims the
        // end, so a row with two brands yields "旺旺 周大福"; a hidden slot adds nothing.
        String names = "";
        for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3}) {
            TextView t = (TextView) row.findViewById(id);
            names += t.getVisibility() == View.VISIBLE ? t.getText() + " " : "";
        }
        return names.trim();
    }

    /**
     * Sends one touch event at x 5 and the given y, with down time and event time both 0, straight
     * to the view's dispatchTouchEvent.
     */
    private void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
    }

    @Test
    public void theAToZListFilesChineseNamesUnderTheirPinyinLetterAndTheLetterBarJumpsThere() throws Exception {
        // the brand tab of the app's tab bar
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_brand)).setChecked(true);
        // The brand tab loads its list screen into BrandGroupTab.group under the name "BrandList",
        // so the wait covers both the static group and that child activity before either is used.
        idleUntil(() -> BrandGroupTab.group != null
                && BrandGroupTab.group.getLocalActivityManager().getActivity("BrandList") != null, 5000);
        Activity activity = BrandGroupTab.group.getLocalActivityManager().getActivity("BrandList");
        ListView list = loadedList(activity);
        // Three grid rows of up to three brands: row 0 holds the A, B and H brands and row 2 the W
        // and Z ones, so names are filed by the first letter of their pinyin.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("安踏 百丽 华为", row(list.getChildAt(0)));
        assertEquals("旺旺 周大福", row(list.getChildAt(2)));

        // the bar holds A B H L M S W Z; the finger goes down on W and lifts there
        View bar = activity.findViewById(R.id.brandLetterView);
        // With eight equal letters, W is the seventh and spans 6/8 to 7/8 of the bar's height;
        // 6.5/8 is its middle, e.g. 520 for a bar 640 high.
        float w = bar.getHeight() * 6.5f / 8;
        touch(bar, MotionEvent.ACTION_DOWN, w);
        // The letter overlay is added to the window manager as a view of its own, so the newest
        // view of the shadow window manager is taken as the overlay.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        TextView overlay = (TextView) windows.get(windows.size() - 1);
        assertEquals("W", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        touch(bar, MotionEvent.ACTION_UP, w);
        // The main looper is idled after the lift so the work it posted runs before the list's
        // selection is read; W's brands are on row 2.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, list.getSelectedItemPosition());

        // allBigImg2 is the second slot of row 0, the B brand, and the detail Intent carries its
        // id as the long 2.
        list.getChildAt(0).findViewById(R.id.allBigImg2).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getExtras().get("id"));
        // history is static on BrandGroupTab, so it would carry into the next test of the same
        // run; it is cleared here.
        BrandGroupTab.history.clear();
    }

    @Test
    public void aBrandSearchNarrowsTheListEvenAfterTheMapButtonWasUsed() throws Exception {
        // The location server is started with map type 2 before the list is built and stopped at
        // the end, so other tests start their own.
        NoahLocationServer.start(context, 2);
        BrandListActivity activity = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        ListView list = loadedList(activity);
        ((ViewGroup) activity.findViewById(R.id.headRightLayout)).getChildAt(0).performClick();
        // The click above on the first child of headRightLayout, the map button, fills
        // mapBrandList after setup; the wait holds until it exists.
        idleUntil(() -> activity.mapBrandList != null, 5000);

        // The search runs after the map list exists and must still reduce the grid to one row
        // holding only 李宁.
        activity.search("李");
        idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals("李宁", row(list.getChildAt(0)));
        NoahLocationServer.stop();
    }

    @Test
    public void aCategoryFiltersTheListAndTheActivityBrandsEntryOpens() throws Exception {
        BrandSortListActivity sorts = Robolectric.buildActivity(BrandSortListActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) sorts.findViewById(R.id.brand_sort_layout);
        // Four category rows appear once the categories have loaded.
        idleUntil(() -> rows.getChildCount() == 4, 5000);

        sorts.findViewById(R.id.linearLayout1).performClick();
        // The entry in linearLayout1 starts the brand list with brandSortId -1; 0 is only
        // getLongExtra's default for a missing extra.
        assertEquals(-1L, shadowOf(sorts).getNextStartedActivity().getLongExtra("brandSortId", 0));

        // The Intent started by the second row is fed to a new BrandListActivity, so its title and
        // filtered grid come from that Intent's extras.
        rows.getChildAt(1).performClick();
        Intent intent = shadowOf(sorts).getNextStartedActivity();
        BrandListActivity activity = Robolectric.buildActivity(BrandListActivity.class, intent).setup().get();
        ListView list = loadedList(activity);
        assertEquals("休闲服饰", ((TextView) activity.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("百丽 美特斯邦威 森马", row(list.getChildAt(0)));
    }

    @Test
    public void aBrandsDetailShowsItsDataAndOpensItsGoodsAndActivities() throws Exception {
        Intent intent = new Intent(context, BrandDetailActivity.class).putExtra("id", 1L);
        BrandDetailActivity activity = Robolectric.buildActivity(BrandDetailActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.brandName);
        // The name is set once the brand's data arrives, so its text is the sign that the detail
        // has loaded.
        idleUntil(() -> "安踏".equals(name.getText().toString()), 5000);
        WebView story = (WebView) activity.findViewById(R.id.brandStoryIntr);
        // The story reaches the WebView through loadDataWithBaseURL, and both web views take
        // gray_bg as their background.
        assertEquals("安踏体育，专业运动装备。", shadowOf(story).getLastLoadDataWithBaseURL().data);
        assertEquals(activity.getResources().getColor(R.color.gray_bg), shadowOf(story).getBackgroundColor());
        assertEquals(activity.getResources().getColor(R.color.gray_bg), shadowOf((WebView) activity.findViewById(R.id.brandStory)).getBackgroundColor());

        activity.findViewById(R.id.gotoCommLy).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityListActivity.class.getName(), goods.getComponent().getClassName());
        // The goods list is keyed by brandId as a long and headed by the brand's name followed by
        // -品牌.
        assertEquals(1L, goods.getLongExtra("brandId", 0));
        assertEquals("安踏-品牌", goods.getStringExtra("commHearName"));

        ViewGroup content = (ViewGroup) activity.findViewById(R.id.contentLayout);
        // The last child of contentLayout is the brand's activity entry; its id goes out as the
        // string "1", not as a number.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent ac = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopAcDetailActivity.class.getName(), ac.getComponent().getClassName());
        assertEquals("1", ac.getStringExtra("ACTIVITY_ID"));
    }

    @Test
    public void aBrandWithAnEmptyNameStillLetsTheListShow() throws Exception {
        // Brand 2's name is emptied in the server data before the screen loads, and the grid must
        // still build all three rows.
        server.find("brands", "BRAND_ID", 2).put("BRAND_NAME", "");
        BrandListActivity activity = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        assertEquals(3, loadedList(activity).getAdapter().getCount());
    }
}
