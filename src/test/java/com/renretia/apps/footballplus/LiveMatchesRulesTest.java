/*
 * Robolectric tests for three rules of the live list: a match kicking off within a day shows a
 * countdown that keeps ticking, a failed download keeps both the shown rows and the cached feed,
 * and a match popup with no events shows a placeholder while an incomplete lineup is shown as
 * plain text. Each test starts the main activity on a dashboard entry, waits for the live page's
 * rows, then reads texts from the rows or the popup. The first two tests point the feed at a JUnit
 * temporary folder through serveFrom, so the app downloads only what the test writes there.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.fragments.LiveFragment;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.LineupView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import feedserver.FeedServer;

/** The rules the live lists and the match popup rest on. */
public class LiveMatchesRulesTest extends LiveMatchesBase {

	/**
	 * A fresh folder for each test; its root is handed to serveFrom as the feed's data directory,
	 * so files written under it become the downloads.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void aMatchStartingWithinADayCountsDownEverySecond() throws Exception {
		// The folder name and the file name 67.json match the request path EndspielHandler/67/
		// that the live page asks for.
		Path handler = Files.createDirectories(data.getRoot().toPath().resolve("EndspielHandler"));
		// Kick-off two hours ahead (2 × 3,600,000 ms) keeps the match inside the one-day countdown
		// window and far enough off that the hours field stays at 01 while the test runs.
		long kickOff = System.currentTimeMillis() + 2 * 3600000L;
		// A single match whose k field is the kick-off time computed above, in milliseconds.
		Files.writeString(handler.resolve("67.json"), "[{\"j\":\"9001\",\"b\":\"1\",\"c\":\"2\",\"o\":\"Home\",\"p\":\"Away\",\"f\":\"0\",\"g\":\"0\","
				+ "\"s\":\"-1\",\"t\":\"-1\",\"k\":\"" + kickOff + "\",\"l\":\"1\",\"q\":\"15\"}]");
		serveFrom(data.getRoot().toPath());

		// start(...).get() gives the launched activity, and page finds the LiveFragment's view
		// inside it.
		View live = page(start("Endspiel").get(), LiveFragment.class);
		waitFor(() -> rows(live).getChildCount() == 1);
		TextView status = rows(live).getChildAt(0).findViewById(R.id.tvStatusText);
		String first = status.getText().toString();
		// Two hours minus the seconds since kickOff was taken: for example, 7,200,000 ms less 3 s
		// prints (01:59:57). The trailing space is part of the text.
		assertTrue(first, first.matches("\\(01:59:[0-5][0-9]\\) "));
		// Columns 2 to 5 hold home team, home score, away team and away score; a match that has
		// not started shows dashes instead of its 0 scores.
		assertEquals(List.of("Home", "-", "Away", "-"), row(live, 0).subList(2, 6));
		// Waiting for any change in the text shows that the countdown is refreshed while the row
		// stays on screen, and is not only set when the row is bound.
		waitFor(() -> !status.getText().toString().equals(first));
		// After a tick the text must still fit the same hour and minute pattern, so the countdown
		// moved by seconds and was not reset.
		assertTrue(status.getText().toString().matches("\\(01:59:[0-5][0-9]\\) "));
	}

	@Test
	public void aFailedDownloadLeavesTheRowsAndTheCache() throws Exception {
		// Starts on the default feed, so three rows and a cache entry exist before the feed is
		// swapped.
		MainActivity activity = start("Endspiel").get();
		View live = page(activity, LiveFragment.class);
		waitFor(() -> rows(live).getChildCount() == 3);
		List<String> shown = texts(rows(live));
		// The live page's download is cached under this key; it is read now so it can be compared
		// after the failed refresh.
		String cache = Globals.readFromCacheFile(activity, "LIVE-EndspielHandler-67-");

		// The temporary folder is empty, so the live request gets no data; empty is kept so the
		// requests it received can be read.
		FeedServer empty = serveFrom(data.getRoot().toPath());
		pull(live);
		SwipeRefreshLayout swipe = live.findViewById(R.id.swipe);
		// Both conditions are needed: the request shows that the refresh reached the server, and
		// the stopped spinner shows that the empty answer has been handled, so the asserts do not
		// run early.
		waitFor(() -> empty.requests.contains("EndspielHandler/67/") && !swipe.isRefreshing());

		// Equal lists mean the empty result neither cleared nor replaced the rows.
		assertEquals(shown, texts(rows(live)));
		assertEquals(cache, Globals.readFromCacheFile(activity, "LIVE-EndspielHandler-67-"));
	}

	@Test
	public void aMatchWithoutEventsSaysNoInformationAndAnIncompleteLineupIsAList() {
		MainActivity activity = start("Denmark").get();
		// openEntry(activity, 9) switches to another entry, whose live page lists two matches.
		openEntry(activity, 9);
		// page is called again inside the wait because the LiveFragment may not exist yet right
		// after the switch; the null check covers the first polls.
		waitFor(() -> page(activity, LiveFragment.class) != null && rows(page(activity, LiveFragment.class)).getChildCount() == 2);
		View live = page(activity, LiveFragment.class);
		// Column 0 is the status; a running match shows its period and minute in brackets.
		assertEquals("(1st half, 45')", row(live, 0).get(0));
		assertEquals(List.of("Denmark", "1", "England", "0"), row(live, 0).subList(2, 6));

		// The click goes to vItemView inside the row, not to the row view itself.
		rows(live).getChildAt(0).findViewById(R.id.vItemView).performClick();
		waitFor(() -> popup(activity) != null);
		View popup = popup(activity).getContentView();
		ViewGroup tab = popup.findViewById(R.id.llPopupLive);
		// tab is the popup's content area, and each of the popup's buttons refills it; with no
		// events the goals view holds only the placeholder.
		assertEquals(List.of("No information yet"), texts(tab));
		popup.findViewById(R.id.btnPopupLiveDetails).performClick();
		// The details button shows the same placeholder, because the match has no detail events
		// either.
		assertEquals(List.of("No information yet"), texts(tab));

		popup.findViewById(R.id.btnPopupLiveLineup).performClick();
		// The lineup can arrive after the click, so the wait is for the team header text to
		// appear.
		waitFor(() -> texts(tab).contains("DENMARK"));
		// An incomplete lineup is rendered as text rows, not as the LineupView field that the
		// other test gets for a full lineup.
		assertFalse(((ViewGroup) tab.getChildAt(0)).getChildAt(0) instanceof LineupView);
		// For each team: the name in upper case, then number, name and role for each player. The
		// coach has a dash as number, and every role ends in a space.
		assertEquals(List.of("DENMARK", "1", "Kasper Schmeichel", "Goalkeeper ", "6", "Andreas Christensen", "Starting ",
				"10", "Christian Eriksen", "Starting ", "-", "Kasper Hjulmand", "Coach ",
				"ENGLAND", "1", "Jordan Pickford", "Goalkeeper ", "10", "Jude Bellingham", "Starting "), texts(tab));
	}
}
