/*
 * Checks that home-tab tiles open their screens inside the tab group, where the Index screen keeps
 * its place in the group's page history, and that the same tile starts an ordinary activity when
 * Index runs alone. FirstGroupTab.history is static and shared between tests, so the first test
 * clears it before building the tab shell.
 */
package com.elravo.fingertip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.elravo.androidfmk.utils.InfoConf;
import com.elravo.fingertip.R;
import com.elravo.fingertip.ServerTestBase;
import com.elravo.fingertip.activity.activity.GroupBuyActivity;
import com.elravo.fingertip.activity.activity.HotWeekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexTest extends ServerTestBase {

	@Test
	public void aTileOpensItsScreenInsideTheHomeTabAndItsBackButtonReturns() throws Exception {
		InfoConf.context = context; // as the splash leaves it
		// Clearing the static history makes index 0 the Index page, so the first screen a tile
		// pushes is at index 1.
		FirstGroupTab.history.clear();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FirstGroupTab home = (FirstGroupTab) main.getLocalActivityManager().getCurrentActivity();
		Index index = (Index) home.getLocalActivityManager().getCurrentActivity();

		index.findViewById(R.id.indexHotImg).performClick();
		HotWeekActivity hot = (HotWeekActivity) home.getLocalActivityManager().getCurrentActivity();
		// The group shows a page by its window's decor view, and the history holds that same
		// instance rather than a copy.
		assertSame(hot.getWindow().getDecorView(), FirstGroupTab.history.get(1));
		// HotWeekActivity loads its data in the background, so the test waits until rows arrive
		// before it presses back.
		idleUntil(() -> hot.data.size() > 0, 10000);

		hot.findViewById(R.id.backBtn).performClick();
		// Back pops the screen and leaves only the Index page, without finishing the tab shell.
		assertEquals(1, FirstGroupTab.history.size());
		assertFalse(main.isFinishing());

		index.findViewById(R.id.gotoMember).performClick();
		// The member tile does not push a page; it switches the shell's tab host to the tab at
		// index 3.
		assertEquals(3, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void outsideTheTabsATileOpensAPlainScreen() {
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		// Index is built here with no ActivityGroup around it, so the click goes through a plain
		// startActivity, which the shadow records.
		index.findViewById(R.id.indexGroupbuyImg).performClick();
		assertEquals(GroupBuyActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}
}
