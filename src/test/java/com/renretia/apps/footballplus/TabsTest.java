/*
 * Tests the tab strip over the league views. Tapping, swiping and the refresh menu item are
 * checked against both the pager's current item and the strip's position. The test also checks
 * which tab opens when a league view is reopened from the drawer and when a notification intent
 * names a tab. swipeLeft builds a real touch sequence, so the pager's own gesture handling moves
 * the page.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.sliding.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The tab strip over the league views: titles, tap, swipe, refresh, last tab and GOTO_TAB. */
public class TabsTest extends DrawerTestBase {

	private static SlidingTabLayout strip(MainActivity activity) {
		return content(activity).getView().findViewById(R.id.tabs);
	}

	/** A finger moving from the right to the left edge of the pager. */
	private static void swipeLeft(ViewPager pager) {
		long time = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		// The finger goes down at 90% of the width and halfway down the pager.
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Eight moves of 10 ms each step 10% to the left, from 0.8 at i = 1 to 0.1 at i = 8,
			// so the drag covers 80% of the width.
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
	}

	@Test
	public void stripShowsTitlesTapAndSwipeSelectAndRefreshLoadsTheShownTab() {
		MainActivity activity = start("Denmark").get();
		SlidingTabLayout strip = strip(activity);
		ViewPager pager = pager(activity);
		assertEquals(List.of("Live", "Standings", "Schedule"), texts(strip));

		swipeLeft(pager);
		// A single left swipe from the first tab lands on item 1, and the strip follows the pager.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, strip.getCurrentPosition());

		tapTab(activity, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, strip.getCurrentPosition());
		// Opening the schedule tab makes its first request to the league's package 123.
		waitFor(() -> feed.requests.contains("SuperligaHandler/123/"));

		// The server adds to the list from its own threads, so clearing it takes the same lock.
		synchronized (feed.requests) {
			feed.requests.clear();
		}
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> feed.requests.contains("SuperligaHandler/123/"));
		// The list must hold only the schedule request: refresh reloads just the shown tab.
		assertEquals(List.of("SuperligaHandler/123/"), feed.requests);
	}

	@Test
	public void leagueViewsReopenOnTheirLastTabAndGotoTabOpensThatTab() {
		MainActivity activity = start("Denmark").get();
		tapTab(activity, 2);

		// NordicBet Liga keeps its own tab; Superliga comes back on its schedule
		tapDrawer(activity, 1);
		// The other league view opens on tab 0, because it keeps its own last tab, separate from
		// the one tapped before.
		assertEquals(0, pager(activity).getCurrentItem());
		tapDrawer(activity, 0);
		assertEquals(2, pager(activity).getCurrentItem());
		assertEquals(2, strip(activity).getCurrentPosition());

		// a notification's GOTO_TAB opens that tab of the liga
		Intent intent = new Intent().putExtra("FROM_PUSH_TABLE_NAME", "Denmark").putExtra("FROM_NOTIFICATION", true)
				.putExtra("GOTO_LIGA", "liga2").putExtra("GOTO_TAB", 1);
		// A new activity built from the intent runs the notification path through setup.
		MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("NordicBet Liga", fromPush.getSupportActionBar().getSubtitle());
		assertEquals(1, pager(fromPush).getCurrentItem());

		// asked for explicitly, the first tab opens instead of Superliga's saved one
		Intent live = new Intent().putExtra("FROM_PUSH_TABLE_NAME", "Denmark").putExtra("FROM_NOTIFICATION", true)
				.putExtra("GOTO_LIGA", "liga1").putExtra("GOTO_TAB", 0);
		// GOTO_TAB 0 wins over the schedule tab that liga1 saved earlier.
		assertEquals(0, pager(Robolectric.buildActivity(MainActivity.class, live).setup().get()).getCurrentItem());
	}
}
