/*
 * Tests the top scorer lists. Each test starts MainActivity, taps a drawer entry and optionally a
 * tab, and waits for the list's rows before reading a row's texts: rank, name, team code and
 * goals. The request each list makes is checked in feed.requests. Domestic rows open a popup of
 * the player's matches, loaded on tap, while international rows open nothing. A refresh against an
 * empty feed must leave the list and its cache file unchanged.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;

import org.junit.Test;

import java.util.List;

/** Top scorers: the ranked lists of package 4 and a domestic player's matches of package 7. */
public class TopScorerTest extends DrawerTestBase {

	@Test
	public void internationalAndChampionsLeagueListsAreRanked() {
		// A start with no table extra opens on the default table, where drawer entry 8 is the top
		// scorer view.
		MainActivity activity = start(null).get();
		tapDrawer(activity, 8);
		assertEquals("TopScorerFragment", content(activity).getClass().getSimpleName());
		waitFor(() -> rows(shown(activity)) == 3);
		// The international list asks package 4 with gt=15.
		assertTrue(feed.requests.contains("EndspielHandler/4/gt=15"));
		assertEquals(List.of("1", "Jamal Musiala", "GER", "3"), texts(row(activity, 0)));
		// Row 2 is ranked 3, so ranks are read from the data, not counted from the row index.
		assertEquals(List.of("3", "Harry Kane", "ENG", "2"), texts(row(activity, 2)));
		// international rows open nothing
		row(activity, 0).findViewById(R.id.llTopItemRow).performClick();
		// No popup was ever created, because tapping an international row starts nothing.
		assertNull(popup());

		// the third tab of the Champions League
		MainActivity denmark = start("Denmark").get();
		tapDrawer(denmark, 7);
		tapTab(denmark, 2);
		waitFor(() -> rows(shown(denmark)) == 2);
		// The Champions League tab asks the same package 4 with gt=6.
		assertTrue(feed.requests.contains("EndspielHandler/4/gt=6"));
		assertEquals(List.of("1", "Serhou Guirassy", "BVB", "13"), texts(row(denmark, 0)));
	}

	@Test
	public void aDashRowShowsNothingOfTheRowWhoseHolderItReuses() {
		MainActivity denmark = start("Denmark").get();
		tapDrawer(denmark, 8);
		tapTab(denmark, 2);
		waitFor(() -> rows(shown(denmark)) == 3);
		RecyclerView list = shown(denmark).findViewById(R.id.rvTopScorer);
		// A holder made outside the list's own layout is bound at position 0 first, so it starts
		// out carrying that row's texts.
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(holder, 0);
		assertEquals(List.of("1", "Ayoub El Kaabi", "OLY", "7"), texts(holder.itemView));

		list.getAdapter().bindViewHolder(holder, 2);
		// Rebinding the same holder to position 2 must leave no text, so nothing from position 0
		// remains.
		assertEquals(List.of(), texts(holder.itemView));
	}

	@Test
	public void domesticPlayerShowsHisMatchesOrNoInformation() {
		MainActivity activity = start("Denmark").get();
		tapDrawer(activity, 3);
		waitFor(() -> rows(shown(activity)) == 3);
		assertEquals(List.of("1", "Jonas Holm", "FCM", "14"), texts(row(activity, 0)));

		row(activity, 0).findViewById(R.id.llTopItemRow).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		// The tap asks package 7 for the tapped player's id, 9001.
		assertTrue(feed.requests.contains("SuperligaHandler/7/idp=9001"));
		// The popup holds pairs of date and match, one pair per match played.
		assertEquals(List.of("02.08.25", "FCM-AGF", "16.08.25", "BIF-FCM"), texts(popup().getContentView()));

		row(activity, 1).findViewById(R.id.llTopItemRow).performClick();
		PopupWindow first = popup();
		// A second tap creates a new popup, so the test waits until the latest popup differs from
		// the first.
		waitFor(() -> popup() != first);
		assertEquals(List.of(activity.getString(R.string.txtNoInformation)), texts(popup().getContentView()));

		// an empty answer shows no popup and hides the row's progress again
		PopupWindow second = popup();
		View third = row(activity, 2);
		third.findViewById(R.id.llTopItemRow).performClick();
		// The test waits for both the request and the row's progress bar to be hidden again, which
		// marks the end of handling.
		waitFor(() -> feed.requests.contains("SuperligaHandler/7/idp=9003") && third.findViewById(R.id.pbTopScorer).getVisibility() == View.GONE);
		// The latest popup is still the second one, so the empty answer created no popup.
		assertSame(second, popup());
	}

	@Test
	public void emptyDownloadKeepsListAndCache() throws Exception {
		MainActivity activity = start(null).get();
		tapDrawer(activity, 8);
		waitFor(() -> rows(shown(activity)) == 3);
		// The cache is read before the refresh so it can be compared afterwards.
		String cache = Globals.readFromCacheFile(activity, "TOPSCORER-EndspielHandler-INTERNATIONAL");
		assertTrue(cache.contains("Jamal Musiala"));

		onEmptyFeed(empty -> {
			synchronized (feed.requests) {
				feed.requests.clear();
			}
			shadowOf(activity).clickMenuItem(R.id.menu_refresh);
			// The empty server must receive the list request and the spinner must stop before the
			// feed is restored.
			waitFor(() -> empty.requests.contains("EndspielHandler/4/gt=15")
					&& !((SwipeRefreshLayout) shown(activity).findViewById(R.id.swipe)).isRefreshing());
		});
		assertEquals(List.of("1", "Jamal Musiala", "GER", "3"), texts(row(activity, 0)));
		assertEquals(cache, Globals.readFromCacheFile(activity, "TOPSCORER-EndspielHandler-INTERNATIONAL"));
	}
}
