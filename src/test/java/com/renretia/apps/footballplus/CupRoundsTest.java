/*
 * Drives the Denmark table's cup and European round entries through the drawer and checks the
 * round spinner, the round it opens at and the match rows below it. roundsOf waits until the round
 * page holds the expected number of rows, and items reads the spinner's labels, so each test can
 * compare whole lists. Picking another round in the spinner starts a download whose request path
 * is counted with requests. The test then waits for a team of that round to appear before it reads
 * rows.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.fragments.SpinnerFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.NotificationFavorites;
import com.renretia.apps.footballplus.helpers.TeamCup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Cup rounds and CL/EL rounds, from the drawer of the Denmark table. */
public class CupRoundsTest extends LiveMatchesBase {

	/**
	 * Labels in adapter order, one per position up to getCount; an empty spinner gives an empty
	 * list.
	 */
	static List<String> items(Spinner spinner) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			items.add(spinner.getItemAtPosition(i).toString());
		return items;
	}

	static View roundsOf(MainActivity activity, int rowCount) {
		// Both conditions must hold, because the page can exist before its rows arrive; waitFor
		// fails the test if they do not hold within its 400 polls.
		waitFor(() -> page(activity, SpinnerFragment.class) != null && rows(page(activity, SpinnerFragment.class)).getChildCount() == rowCount);
		return page(activity, SpinnerFragment.class);
	}

	@Test
	public void theCupOpensAtTheCurrentRoundAndAPickedRoundShowsItsMatches() {
		MainActivity activity = start("Denmark").get();
		// the start view's download brings the settings (current cup round "1/8") and the cup names
		waitFor(() -> Globals.NEW_SETTINGS.getCurrentRoundCup() == 3 && TeamCup.TeamNames != null);
		openEntry(activity, 4);
		View cup = roundsOf(activity, 2);

		Spinner rounds = cup.findViewById(R.id.spRounds);
		assertEquals(List.of("Matchday 1", "Matchday 2", "Matchday 3", "Round of 16", "Quarter-finals", "Semi-finals", "Final"), items(rounds));
		// The selection follows getCurrentRoundCup as an index into the list above: 0 is Matchday
		// 1, 1 is Matchday 2, 2 is Matchday 3 and 3 is Round of 16.
		assertEquals("Round of 16", rounds.getSelectedItem());
		// subList(2, 6) takes the first team, its score, the second team and its score out of the
		// row's shown texts; a match not yet played shows "-" for both scores.
		assertEquals(List.of("Næsby BK", "(0)  1", "Brøndby IF", "(1)  3"), row(cup, 0).subList(2, 6));
		assertEquals(List.of("Hvidovre IF", "-", "Vejgaard B", "-"), row(cup, 1).subList(2, 6));

		// Index 4 is Quarter-finals, and its request path carries round=1/4.
		rounds.setSelection(4);
		waitFor(() -> texts(rows(cup)).contains("B 1913"));
		assertTrue(requests("EndspielHandler/72/round=1/4&gt=2") > 0);
		assertEquals(List.of("Brøndby IF", "-", "B 1913", "-"), row(cup, 0).subList(2, 6));
	}

	@Test
	public void aRestartOntoTheKnockoutStageOpensAtTheStoredRound() {
		// stored by an earlier run: the settings with the current round "1/4", and the knockout stage as the last entry
		Globals.writeToCacheFile(RuntimeEnvironment.getApplication(), "NEW-SETTINGS", "{\"z\": \"1/4\"}");
		// commit writes synchronously, so the stored position is in place before the activity
		// reads it on start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("SETTING_LAST_POSITION", 7).commit();
		View knockout = roundsOf(start("Endspiel").get(), 1);

		// With the cached settings naming round "1/4", the spinner opens at Quarter-finals.
		assertEquals("Quarter-finals", ((Spinner) knockout.findViewById(R.id.spRounds)).getSelectedItem());
	}

	@Test
	public void clRoundsPutMatchesOfKnownTeamsFirstAndStoreThemAsEuroMatches() {
		MainActivity activity = start("Denmark").get();
		waitFor(() -> requests("EndspielHandler/132/") == 1);
		openEntry(activity, 7);
		View cl = roundsOf(activity, 2);

		Spinner rounds = cl.findViewById(R.id.spRounds);
		assertEquals(14, rounds.getCount());
		// Of the 14 rounds, the spinner opens at the first one.
		assertEquals("Matchday 1", rounds.getSelectedItem());
		// FC København is in the team list
		assertEquals(List.of("Bayern Munich", "-", "FC København", "-"), row(cl, 0).subList(2, 6));
		assertEquals(List.of("Real Madrid", "(0)  1", "Liverpool", "(1)  1"), row(cl, 1).subList(2, 6));
		// Only the first row, the match with the listed team, shows the double divider; the second
		// row has it gone.
		assertEquals(View.VISIBLE, rows(cl).getChildAt(0).findViewById(R.id.vMatchDividerDouble).getVisibility());
		assertEquals(View.GONE, rows(cl).getChildAt(1).findViewById(R.id.vMatchDividerDouble).getVisibility());
		NotificationFavorites favorites = new NotificationFavorites(activity);
		// The known team's match is stored among the initial euro matches, and the other match is
		// not.
		assertTrue(favorites.containsInitielEuroMatches("6602"));
		assertFalse(favorites.containsInitielEuroMatches("6601"));

		rounds.setSelection(1);
		waitFor(() -> texts(rows(cl)).contains("Rosenborg"));
		// Position 1 of the 14 is Qualifying 2, and its request path carries round=2.
		assertEquals("Qualifying 2", rounds.getSelectedItem());
		assertTrue(requests("EndspielHandler/62/round=2&gt=8") > 0);
		assertEquals(List.of("Rosenborg", "-", "Malmo FF", "-"), row(cl, 0).subList(2, 6));
	}
}
