/*
 * Tests of the Superliga schedule tab on a 470 dp tall screen, where only part of the
 * sticky-header list is laid out at a time. openSchedule starts the Denmark dashboard on a team,
 * takes tab 2 and waits until the row of match 8303 is shown; match then finds a laid-out row by
 * the text of its id view. The first test checks the opening position, row texts, TV logo, stars
 * and the round headers at both ends; the second checks that an empty download changes neither the
 * list nor its cache.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The schedule tab of the Superliga (package 123), on a phone-sized screen. */
@Config(qualifiers = "h470dp")
public class ScheduleTest extends StandingsTestBase {

	/** The shown row of the match, or null. */
	private static View match(StickyListHeadersListView list, String idSchedule) {
		// getWrappedList is the list view inside the sticky-header list; only laid-out rows are
		// its children, so a match scrolled out of view is not found.
		ViewGroup rows = list.getWrappedList();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView id = rows.getChildAt(i).findViewById(R.id.tvIdSchedule);
			// Rows without an id view are skipped.
			if (id != null && id.getText().toString().equals(idSchedule))
				return rows.getChildAt(i);
		}
		return null;
	}

	private StickyListHeadersListView openSchedule() {
		start("Denmark", "FC København");
		Fragment schedule = tab(2);
		StickyListHeadersListView list = schedule.getView().findViewById(R.id.lvSchedule);
		waitLong(() -> match(list, "8303") != null);
		return list;
	}

	@Test
	public void scheduleOpensAtCurrentRoundWithScoresStarsAndTvLogo() {
		NotificationFavorites favorites = new NotificationFavorites(RuntimeEnvironment.getApplication());
		// Teams 507 and 508 are excluded before the list loads, which leaves the star of 8302
		// unchecked.
		favorites.putInMapAndSave_ExcludedTeams("507", true);
		favorites.putInMapAndSave_ExcludedTeams("508", true);
		StickyListHeadersListView list = openSchedule();

		// Round 3 of Globals.NEW_SETTINGS (package 133) starts at the 6th match
		assertEquals(5, list.getFirstVisiblePosition());
		assertTrue(texts(list).contains("Round 3 / 22"));
		View tvMatch = match(list, "8301");
		// A match that has not been played shows dashes for its scores and ends with its round.
		assertEquals(List.of("01.01.2100 00:00", "FC København", "-", "Brøndby IF", "-", "Round 3 / 22"), texts(tvMatch));
		ImageView tvLogo = tvMatch.findViewById(R.id.ivTvLogo);
		// The logo loads after the row appears, so the wait is on the drawable.
		waitLong(() -> tvLogo.getDrawable() != null);
		assertEquals(View.VISIBLE, tvLogo.getVisibility());
		// A match with no TV entry hides the logo view completely.
		assertEquals(View.GONE, match(list, "8302").findViewById(R.id.ivTvLogo).getVisibility());
		// Stars from the favourite teams: FC Nordsjælland and Silkeborg IF are not favourites
		assertEquals(R.drawable.favorite_states_checked, resourceOf(tvMatch.findViewById(R.id.ibFavorite).getBackground()));
		assertEquals(R.drawable.favorite_states_unchecked, resourceOf(match(list, "8302").findViewById(R.id.ibFavorite).getBackground()));

		// Jumps to the top, where the finished rounds are; idling lays out the new rows before
		// match searches them.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View finished = match(list, "8103");
		assertNotNull(finished);
		assertEquals(List.of("01.12.2025 00:00", "FC Nordsjælland", "1", "Silkeborg IF", "3"), texts(finished));
		// A finished match shows its status icon and hides its star.
		assertEquals(View.VISIBLE, finished.findViewById(R.id.ivMatchStatus).getVisibility());
		assertEquals(View.GONE, finished.findViewById(R.id.ibFavorite).getVisibility());

		// rounds not yet in the data get their headers, up to the last round
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's texts are the failure message, so a failure shows which headers were found.
		assertTrue(texts(list).toString(), texts(list).contains("Round 22 / 22"));
	}

	@Test
	public void emptyDownloadKeepsScheduleAndCache() throws IOException {
		StickyListHeadersListView list = openSchedule();
		List<String> shown = texts(list);
		String cached = Globals.readFromCacheFile(activity, Globals.getCurrentCacheSchedule());

		// The pull goes to the SwipeRefreshLayout that holds the list, while the schedule request
		// gets an empty answer.
		refreshWithEmptyFeed("SuperligaHandler/123/", (SwipeRefreshLayout) list.getParent());

		assertEquals(shown, texts(list));
		assertEquals(cached, Globals.readFromCacheFile(activity, Globals.getCurrentCacheSchedule()));
		// Checks that the compared cache held match data, so the equality above is not between two
		// empty strings.
		assertTrue(cached.contains("\"b\":\"8401\""));
	}
}
