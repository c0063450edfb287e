/*
 * Tests rules behind the cup round views. Each cup or stage lists its own rounds and asks the feed
 * with its own game type, the teams stay named after a restart, and a failed round download keeps
 * the caches. Each test opens a drawer entry, then reads the round spinner and rows of a pager
 * page through the CupRoundsTest helpers.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.TeamCup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import feedserver.FeedServer;

/** The rules the round views rest on. */
public class CupRoundsRulesTest extends LiveMatchesBase {

	/**
	 * An empty folder, served by a FeedServer in the last test so that round downloads there get
	 * no data.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void theSecondCupAndTheKnockoutStageHaveTheirOwnRoundsAndGameTypes() {
		MainActivity endspiel = start("Endspiel").get();
		openEntry(endspiel, 7);
		View knockout = CupRoundsTest.roundsOf(endspiel, 2);
		Spinner rounds = knockout.findViewById(R.id.spRounds);
		assertEquals(List.of("Round of 16", "Quarter-finals", "Semi-finals", "Final"), CupRoundsTest.items(rounds));
		// The knockout stage's first round is requested with gt=15 exactly once.
		assertEquals(1, requests("EndspielHandler/72/round=1/8&gt=15"));
		assertEquals(List.of("Germany", "(1)  2", "Denmark", "(1)  1"), row(knockout, 0).subList(2, 6));

		MainActivity denmark = start("Denmark").get();
		waitFor(() -> TeamCup.TeamNames != null);
		openEntry(denmark, 5);
		View cupTwo = CupRoundsTest.roundsOf(denmark, 1);
		rounds = cupTwo.findViewById(R.id.spRounds);
		assertEquals(List.of("Matchday 1", "Matchday 2", "Round of 32", "Round of 16", "Quarter-finals", "Semi-finals", "Final"), CupRoundsTest.items(rounds));
		assertEquals("Matchday 1", rounds.getSelectedItem());
		// The second cup asks with gt=12, unlike the gt=2 of the first cup.
		assertEquals(1, requests("EndspielHandler/72/round=1&gt=12"));
		assertEquals(List.of("B 1913", "-", "Næsby BK", "-"), row(cupTwo, 0).subList(2, 6));
	}

	@Test
	public void elRoundsReopenedAfterARestartStillNameTheTeams() throws Exception {
		ActivityController<MainActivity> controller = start("Denmark");
		// The rows name cup teams, so the test waits for TeamCup's names before it opens entry 8.
		waitFor(() -> TeamCup.TeamNames != null);
		openEntry(controller.get(), 8);
		// Brøndby is a cup team
		assertEquals(List.of("Anderlecht", "-", "Broendby IF", "-"), row(CupRoundsTest.roundsOf(controller.get(), 2), 0).subList(2, 6));

		// Tearing down the activity and calling resetApp lets the rows checked afterwards show
		// that team names survive a restart.
		controller.pause().stop().destroy();
		resetApp();
		MainActivity again = start("Denmark").get();
		View el = CupRoundsTest.roundsOf(again, 2);
		// The restarted activity opens on the Europa League view without a drawer tap.
		assertEquals("Europa League", again.getSupportActionBar().getSubtitle());
		assertEquals(List.of("Anderlecht", "-", "Broendby IF", "-"), row(el, 0).subList(2, 6));
		assertEquals(List.of("Roma", "-", "Lyon", "-"), row(el, 1).subList(2, 6));
	}

	@Test
	public void aFailedRoundDownloadLeavesTheCaches() throws Exception {
		MainActivity activity = start("Denmark").get();
		// Waits for the cup's current round from the settings, then keeps the first round's cache
		// to compare later.
		waitFor(() -> Globals.NEW_SETTINGS.getCurrentRoundCup() == 3);
		openEntry(activity, 4);
		View cup = CupRoundsTest.roundsOf(activity, 2);
		String cache = Globals.readFromCacheFile(activity, "LIVE-EndspielHandler-72-round=1/8&gt=2");

		FeedServer empty = serveFrom(data.getRoot().toPath());
		((Spinner) cup.findViewById(R.id.spRounds)).setSelection(4);
		SwipeRefreshLayout swipe = cup.findViewById(R.id.swipe);
		waitFor(() -> empty.requests.contains("EndspielHandler/72/round=1/4&gt=2") && !swipe.isRefreshing());

		assertEquals(cache, Globals.readFromCacheFile(activity, "LIVE-EndspielHandler-72-round=1/8&gt=2"));
		// No cache file is written for the round that failed.
		assertFalse(Globals.fileExists(activity, "LIVE-EndspielHandler-72-round=1/4&gt=2"));
	}
}
