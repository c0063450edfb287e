/*
 * Follows the dashboard round trip. The menu item of MainActivity starts DashboardActivity and
 * finishes the main screen. The dashboard's list then starts MainActivity on Denmark and finishes
 * too. A later start without a table extra comes back on Denmark. Each step is handed over through
 * the intent that Robolectric recorded, and that intent is built into the next activity, so its
 * extras pass along.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renretia.apps.footballplus.activities.DashboardActivity;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The dashboard: from the menu to the list of tables, and on to the Denmark table for good. */
public class DashboardTest extends DrawerTestBase {

	@Test
	public void menuOpensDashboardWhereDenmarkStaysChosenAfterRestart() {
		MainActivity activity = start(null).get();
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		// Intents left over from start-up were drained just before, so the next started activity
		// read below is the one this click started.
		shadowOf(activity).clickMenuItem(R.id.menu_dashboard);
		Intent toDashboard = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), toDashboard.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
		// The dashboard's content view has the ListView as its first child.
		ListView tables = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(List.of("Endspiel", "Denmark"), texts(tables));
		// Position 1 is Denmark in the list just checked.
		tables.performItemClick(tables.getChildAt(1), 1, 1);
		Intent toMain = shadowOf(dashboard).getNextStartedActivity();
		assertTrue(dashboard.isFinishing());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		MainActivity denmark = controller.get();
		List<String> entries = titles(denmark);
		// Denmark's drawer begins with its three leagues and ends with the two fixed entries.
		assertEquals(List.of("Superliga", "NordicBet Liga", "2. division"), entries.subList(0, 3));
		assertEquals(List.of("Competitions", "Settings"), entries.subList(entries.size() - 2, entries.size()));
		assertEquals("NordicBet Liga", denmark.getSupportActionBar().getSubtitle());
		assertEquals("ViewPagerLigaFragment", content(denmark).getClass().getSimpleName());

		// a new process starts with the default table, the app restores Denmark
		controller.pause().stop().destroy();
		GlobalsToOverride.Push_Table = "Endspiel";
		MainActivity again = start(null).get();
		// start(null) adds no table extra, so the Denmark entries can only come from what the app
		// stored.
		assertEquals(entries, titles(again));
		assertEquals("NordicBet Liga", again.getSupportActionBar().getSubtitle());
	}
}
