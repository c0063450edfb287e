/*
 * Exercises the drawer of MainActivity on the Endspiel and Denmark tables. It checks the list of
 * entries, which fragment each entry type puts in the content frame, the marker on the open entry,
 * the stored position after a restart and the logos of the group rows. Taps go through tapDrawer,
 * which opens the drawer when needed and settles it, because the content only changes once the
 * drawer has closed. The logo check runs against a feed without data, then the regular feed, then
 * the cache, to show when package 131 is fetched.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.renretia.apps.footballplus.activities.DashboardActivity;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.activities.SettingsActivity;
import com.renretia.apps.footballplus.activities.SettingsEndspielActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.navigation.NavigationAdapter;
import com.renretia.apps.footballplus.navigation.NavigationAdapter.NavigationType;
import com.renretia.apps.footballplus.navigation.NavigationItem;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The drawer: its entries, the switch of the content, the stored position, the group logos. */
public class DrawerTest extends DrawerTestBase {

	/**
	 * Maps each entry type that opens a view to the simple class name of its content fragment.
	 * everyNavigationTypeOpensItsView fails on any reached type missing here, and it expects all
	 * 13 keys plus DASHBOARD to be seen, so a type added here must also appear in one of the two
	 * tables.
	 */
	private static final Map<NavigationType, String> VIEWS = Map.ofEntries(
			Map.entry(NavigationType.INTERNATIONAL_LIVE, "LiveFragment"),
			Map.entry(NavigationType.ONLY_LIVE, "LiveFragment"),
			Map.entry(NavigationType.LIVE_WITH_GROUP, "ViewPagerLiveAndGroupFragment"),
			Map.entry(NavigationType.INTERNATIONAL, "SpinnerFragment"),
			Map.entry(NavigationType.CUP, "SpinnerFragment"),
			Map.entry(NavigationType.CUP_TWO, "SpinnerFragment"),
			Map.entry(NavigationType.TOP_SCORER, "TopScorerFragment"),
			Map.entry(NavigationType.LIGA, "ViewPagerLigaFragment"),
			Map.entry(NavigationType.LIGA_EXTENTED, "ViewPagerLigaExtendedFragment"),
			Map.entry(NavigationType.STAT_HIGHSCORE, "ViewPagerTopScorerFragment"),
			Map.entry(NavigationType.CUP_WITH_GROUPS, "ViewPagerRoundAndGroupFragment"),
			Map.entry(NavigationType.CL_LIVE, "ViewPagerRoundAndGroupFragment"),
			Map.entry(NavigationType.EL_LIVE, "ViewPagerRoundAndGroupFragment"));

	/** Positions whose row shows the marker of the opened entry. */
	private static List<Integer> checked(MainActivity activity) {
		// Each row is built anew through getView with no recycled view, so positions off screen
		// are checked too; the positions whose viewNavigation marker is visible are collected.
		ListView list = drawer(activity);
		List<Integer> checked = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.viewNavigation).getVisibility() == View.VISIBLE) {
				checked.add(i);
			}
		}
		return checked;
	}

	private static int logos(MainActivity activity, int position) {
		// The row is built anew for the position; loaded counts only the ImageViews under llLogos
		// that hold a drawable, so empty slots add nothing.
		ViewGroup logos = drawer(activity).getAdapter().getView(position, null, drawer(activity)).findViewById(R.id.llLogos);
		int loaded = 0;
		for (int i = 0; i < logos.getChildCount(); i++) {
			loaded += ((ImageView) logos.getChildAt(i)).getDrawable() != null ? 1 : 0;
		}
		return loaded;
	}

	@Test
	public void drawerListsEntriesSwitchesOnCloseAndKeepsThePosition() {
		ActivityController<MainActivity> controller = start(null);
		MainActivity activity = controller.get();

		assertTrue("opens by itself on the first start", drawerOpen(activity));
		assertEquals(List.of("Live", "Group A", "Group B", "Group C", "Group D", "Group E", "Group F",
				"Knockout stage", "Top scorers", "Competitions", "Settings"), titles(activity));
		// the group rows show the logos of their four teams, from package 131
		waitFor(() -> logos(activity, 2) == 4);
		// The Live row at 0 has no logos.
		assertEquals(0, logos(activity, 0));
		// The downloaded logos are kept in the NAVIGATION-Endspiel cache file.
		assertTrue(Globals.readFromCacheFile(activity, "NAVIGATION-Endspiel").contains("logo105"));

		// the content changes only once the drawer has closed
		ListView list = drawer(activity);
		// The click alone leaves the subtitle on Live, because the switch waits for the closing
		// drawer, and settle finishes the close.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("Live", activity.getSupportActionBar().getSubtitle());
		settle(activity);
		assertFalse(drawerOpen(activity));
		assertEquals("Group B", activity.getSupportActionBar().getSubtitle());
		assertEquals("ViewPagerLiveAndGroupFragment", content(activity).getClass().getSimpleName());
		// Only position 2 carries the marker.
		assertEquals(List.of(2), checked(activity));

		// the settings entry opens the settings and leaves the content
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		// Position 10 is Settings, the last of the eleven titles.
		tapDrawer(activity, 10);
		assertEquals(SettingsEndspielActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Group B", activity.getSupportActionBar().getSubtitle());

		// a Twitter entry opens no view and leaves the content as it is
		((NavigationAdapter) list.getAdapter()).addItem(new NavigationItem("Twitter", 1, NavigationType.TWITTER, "", "", -1, -1, "", -1, ""));
		// Kept to compare by identity, since the Twitter tap must not replace the fragment.
		Object shown = content(activity);
		// The added Twitter item sits at 11, after Settings.
		tapDrawer(activity, 11);
		assertEquals("Group B", activity.getSupportActionBar().getSubtitle());
		assertSame(shown, content(activity));
		// The handler set for the Endspiel table stays in place.
		assertEquals("EndspielHandler", Globals.CurrentHandler);

		// after a restart: the same entry, and the drawer stays closed
		controller.pause().stop().destroy();
		MainActivity again = start(null).get();
		// The drawer opens by itself only on the first start; after the restart it stays shut, and
		// the marker stays on 2.
		assertFalse(drawerOpen(again));
		assertEquals("Group B", again.getSupportActionBar().getSubtitle());
		assertEquals(List.of(2), checked(again));
	}

	@Test
	public void everyNavigationTypeOpensItsView() {
		Set<NavigationType> seen = EnumSet.noneOf(NavigationType.class);
		// Between them, the two tables reach every entry type in VIEWS.
		for (String table : new String[]{"Endspiel", "Denmark"}) {
			MainActivity activity = start(table).get();
			NavigationAdapter adapter = (NavigationAdapter) drawer(activity).getAdapter();
			int count = adapter.getCount();
			assertEquals(NavigationType.SETTINGS, adapter.getItem(count - 1).getNavigationType());
			// Stops before the last two entries, Dashboard and Settings, which start other
			// activities and are tapped after the loop.
			for (int i = 0; i < count - 2; i++) {
				NavigationItem item = adapter.getItem(i);
				// Entry 0 is already shown after start, so it needs no tap.
				if (i > 0) {
					tapDrawer(activity, i);
				}
				assertEquals(item.getTitle(), activity.getSupportActionBar().getSubtitle());
				assertEquals(item.getTitle(), VIEWS.get(item.getNavigationType()), content(activity).getClass().getSimpleName());
				// The view counts as open once its shown page has at least one row.
				waitFor(() -> rows(shown(activity)) > 0);
				seen.add(item.getNavigationType());
			}
			// the drawer's entry and the menu's item open the table's settings screen
			String settings = (table.equals("Denmark") ? SettingsActivity.class : SettingsEndspielActivity.class).getName();
			while (shadowOf(activity).getNextStartedActivity() != null) ;
			// Intents were drained just before, so the intent read next is the one this tap
			// started.
			tapDrawer(activity, count - 1);
			assertEquals(settings, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			shadowOf(activity).clickMenuItem(R.id.menu_settings);
			assertEquals(settings, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// Tapped last, because Dashboard finishes the activity.
			tapDrawer(activity, count - 2);
			assertEquals(NavigationType.DASHBOARD, adapter.getItem(count - 2).getNavigationType());
			assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
			seen.add(NavigationType.DASHBOARD);
		}
		// 13 mapped types plus DASHBOARD, which has no view entry.
		assertEquals(VIEWS.size() + 1, seen.size());
	}

	@Test
	public void groupLogosComeFromPackage131AtMostHourly() throws Exception {
		// without package 131 no cache is written and the rows show no logos
		onEmptyFeed(empty -> {
			MainActivity activity = start(null).get();
			// Waits for the request itself rather than for logos, because with no data no logos
			// will come.
			waitFor(() -> empty.requests.contains("EndspielHandler/131/"));
			assertEquals("", Globals.readFromCacheFile(activity, "NAVIGATION-Endspiel"));
			assertEquals(0, logos(activity, 1));
		});

		// the next start asks again and stores it
		MainActivity activity = start(null).get();
		// With the regular feed back, this start downloads the logos and stores them.
		waitFor(() -> logos(activity, 1) == 4);
		assertTrue(feed.requests.contains("EndspielHandler/131/"));

		// within the hour the cache is used as it is
		synchronized (feed.requests) {
			// Cleared under the same lock that every other reader of feed.requests takes.
			feed.requests.clear();
		}
		MainActivity again = start(null).get();
		// Read right after setup without waiting, so the logos come from the cache file.
		assertEquals(4, logos(again, 1));
		assertFalse(feed.requests.contains("EndspielHandler/131/"));
	}
}
