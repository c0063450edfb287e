/*
 * Starts MainActivity with no extras on the Endspiel table and prints the drawer entries, the
 * action bar subtitle and the shown texts to standard output before checking them. The drawer is
 * read through its adapter, and the content is read only once the live matches have loaded.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.renretia.apps.footballplus.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity on the Endspiel table with the feed stand-in. Also the README's start
 * command, which prints what the screen shows.
 */
public class StartTest extends FeedTestBase {

	@Test
	public void startShowsDrawerAndLiveMatches() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		ListView drawer = activity.findViewById(R.id.listDrawer);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// getView with a null convertView builds every entry, including those below the
			// screen.
			entries.add(String.join(" ", texts(drawer.getAdapter().getView(i, null, drawer))));
		}
		View content = activity.findViewById(R.id.content_frame);
		// The live view fills in after the feed answers, so the test waits for a team name before
		// reading it.
		waitFor(() -> texts(content).contains("Croatia"));

		System.out.println("Drawer:");
		entries.forEach(entry -> System.out.println("  " + entry));
		System.out.println("Shown: " + activity.getSupportActionBar().getSubtitle());
		System.out.println("  " + String.join(" | ", texts(content)));

		// Entry 1 must be the group entry, with the text ending in "Group A".
		assertEquals(11, entries.size());
		assertTrue(entries.get(1), entries.get(1).endsWith("Group A"));
		List<String> shown = texts(content);
		assertTrue(shown.toString(), shown.containsAll(List.of("Germany", "Scotland", "Spain", "Croatia", "Italy", "Albania")));
	}
}
