/*
 * Robolectric tests of the live list from a fresh app start. They check the rows and favourite
 * stars for the Endspiel feed, standing positions added to a league's rows once the standings tab
 * has cached its table, the popup's goals, details and lineup tabs, and a star tap that lasts
 * across an activity restart. Favourite state is read and written through NotificationFavorites,
 * so the tests compare the star a row shows with what that store says about the match id. Rows are
 * filled from a background download, so each test first waits for the expected row count.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LineupView;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Live lists, the match popup and the favourite star, each from the start of the app. */
public class LiveMatchesTest extends LiveMatchesBase {

	@Test
	public void endspielLiveShowsTheMatchesAndSetsTheirFavouritesFromTheTeams() {
		// as the favourite-teams dialog leaves them: Italy and Albania are no favourites
		NotificationFavorites teams = new NotificationFavorites(RuntimeEnvironment.getApplication());
		// Teams 107 and 108 are the two sides of match 5003 (Italy - Albania); their entries are
		// written before the activity starts, so the live download sets that match's state from
		// them.
		teams.putInMapAndSave_ExcludedTeams("107", false);
		teams.putInMapAndSave_ExcludedTeams("108", true);

		MainActivity activity = start("Endspiel").get();
		View live = page(activity, LiveFragment.class);
		// The served Endspiel live file holds three matches.
		waitFor(() -> rows(live).getChildCount() == 3);

		List<String> first = row(live, 0);
		assertEquals("(Finished) ", first.get(0));
		// Only the end of column 1 is checked: the group name in brackets.
		assertTrue(first.get(1), first.get(1).endsWith("(Group A)"));
		// A finished match shows the half-time score in brackets before the final score, for
		// example (3) then 5 for the home side.
		assertEquals(List.of("Germany", "(3)  5", "Scotland", "(0)  1"), first.subList(2, 6));
		assertEquals(List.of("(Not started) "), row(live, 2).subList(0, 1));
		// A match that has not started shows dashes for both scores.
		assertEquals(List.of("Italy", "-", "Albania", "-"), row(live, 2).subList(2, 6));

		NotificationFavorites matches = new NotificationFavorites(activity);
		// The stored state matches the stars below: 5002 is included and 5003 is excluded.
		assertFalse(matches.isMatchExcluded("5002"));
		assertTrue(matches.isMatchExcluded("5003"));
		// starOf gives the drawable resource of a row's star; row 1 is the included match and row
		// 2 the excluded one.
		assertEquals(R.drawable.favorite_states_checked, starOf(live, 1));
		assertEquals(R.drawable.favorite_states_unchecked, starOf(live, 2));
	}

	@Test
	public void leagueLiveTabAddsTheStandingPositionsOnPullToRefresh() {
		MainActivity activity = start("Denmark").get();
		// Entry 2 of the Denmark dashboard opens a league whose live page has two matches.
		openEntry(activity, 2);
		waitFor(() -> page(activity, LiveFragment.class) != null && rows(page(activity, LiveFragment.class)).getChildCount() == 2);
		View live = page(activity, LiveFragment.class);
		// While no standings are cached, the team names carry no position.
		assertEquals(List.of("Hvidovre IF", "(1)  2", "Fremad Amager", "(0)  1"), row(live, 0).subList(2, 6));

		// the standings tab caches the table whose positions the live rows show
		tapTab(activity, 1);
		// readFromCacheFile returning "" is taken as nothing cached, so the wait ends once the
		// standings tab has stored its table.
		waitFor(() -> !Globals.readFromCacheFile(activity, "STANDING-LIVETABLE-DivisionHandler-").equals(""));
		// Back on the live tab, so the pull below reaches the live list.
		tapTab(activity, 0);
		// The count is taken first so the assert below can prove that the pull made exactly one
		// more download.
		int downloads = requests("DivisionHandler/2/");
		pull(live);
		// The (#n) suffix is the team's position, taken from the cached standings.
		waitFor(() -> row(live, 0).contains("Hvidovre IF (#2)"));

		assertEquals(downloads + 1, requests("DivisionHandler/2/"));
		assertEquals(List.of("Hvidovre IF (#2)", "(1)  2", "Fremad Amager (#4)", "(0)  1"), row(live, 0).subList(2, 6));
		// Both teams in every row get a position, including those in the match that has not
		// started.
		assertEquals(List.of("Brabrand IF (#3)", "-", "Skive IK (#1)", "-"), row(live, 1).subList(2, 6));
	}

	@Test
	public void tappingAMatchShowsItsGoalsDetailsAndTheLineupOnTheField() {
		MainActivity activity = start("Endspiel").get();
		View live = page(activity, LiveFragment.class);
		waitFor(() -> rows(live).getChildCount() == 3);

		// Row 0 is the finished Germany - Scotland match.
		rows(live).getChildAt(0).findViewById(R.id.vItemView).performClick();
		waitFor(() -> popup(activity) != null);
		View popup = popup(activity).getContentView();
		ViewGroup tab = popup.findViewById(R.id.llPopupLive);
		// The home side's goals come first, then the away side's, each with its minute. An assist
		// follows on an indented line in brackets, and a penalty or an own goal is added as an
		// indented note.
		assertEquals(List.of("Florian Wirtz    10'", "   (Joshua Kimmich)", "Jamal Musiala    19'", "   (Ilkay Gündogan)",
				"Kai Havertz    45'", "   Penalty", "Ryan Porteous    44'", "Antonio Rüdiger    87'", "   Own goal"), texts(tab));
		popup.findViewById(R.id.btnPopupLiveDetails).performClick();
		// The details tab lists the other events, here two at minute 63.
		assertEquals(List.of("Leroy Sané    63'", "Jamal Musiala    63'"), texts(tab));

		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		// A full lineup is a LineupView one level inside the tab's only child; the wait covers the
		// lineup arriving after the click.
		waitFor(() -> tab.getChildCount() == 1 && ((ViewGroup) tab.getChildAt(0)).getChildAt(0) instanceof LineupView);
		LineupView field = (LineupView) ((ViewGroup) tab.getChildAt(0)).getChildAt(0);
		// The field is as wide as the popup.
		assertEquals(popup(activity).getWidth(), field.getLayoutParams().width);
		// The log count under the app's tag is taken before drawing, so any failure the draw logs
		// shows up as a difference.
		int logged = ShadowLog.getLogsForTag("FootballPlus").size();
		// Drawing onto an ARGB_8888 bitmap of the field's own size runs the view's drawing code in
		// full.
		field.draw(new Canvas(Bitmap.createBitmap(field.getLayoutParams().width, field.getLayoutParams().height, Bitmap.Config.ARGB_8888)));
		assertEquals("drawing logged no failure", logged, ShadowLog.getLogsForTag("FootballPlus").size());
	}

	@Test
	public void theStarExcludesTheMatchAtOnceAndKeepsItAfterARestart() {
		// The controller is kept so that this exact activity can be torn down later.
		ActivityController<MainActivity> controller = start("Endspiel");
		View live = page(controller.get(), LiveFragment.class);
		waitFor(() -> rows(live).getChildCount() == 3);
		View star = rows(live).getChildAt(1).findViewById(R.id.ibFavorite);
		assertEquals(R.drawable.favorite_states_checked, starOf(live, 1));

		// The click changes both the drawable and the stored state before any wait.
		star.performClick();
		assertEquals(R.drawable.favorite_states_unchecked, starOf(live, 1));
		assertTrue(new NotificationFavorites(controller.get()).isMatchExcluded("5002"));

		// Pause, stop and destroy end the first activity, so the next start can only get the
		// star's state from storage.
		controller.pause().stop().destroy();
		View again = page(start("Endspiel").get(), LiveFragment.class);
		waitFor(() -> rows(again).getChildCount() == 3);
		assertEquals(R.drawable.favorite_states_unchecked, starOf(again, 1));
		// Tapping on the new activity puts the match back.
		rows(again).getChildAt(1).findViewById(R.id.ibFavorite).performClick();
		assertEquals(R.drawable.favorite_states_checked, starOf(again, 1));
		// Checked through the application context, the store shows the match is no longer
		// excluded.
		assertFalse(new NotificationFavorites(RuntimeEnvironment.getApplication()).isMatchExcluded("5002"));
	}
}
