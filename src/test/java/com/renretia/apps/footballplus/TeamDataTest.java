package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.TV;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.helpers.TeamCLEL;
import com.renretia.apps.footballplus.helpers.TeamCup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import feedserver.FeedServer;

/**
 * The team list, the settings, the cup and CL/EL names and the team and TV logos from the feed.
 */
public class TeamDataTest extends FeedTestBase {

	private FeedServer _otherFeed;

	@After
	public void backToMainFeed() {
		if (_otherFeed != null)
			_otherFeed.stop();
		System.setProperty("footballplus.server", "http://127.0.0.1:" + feed.getPort() + "/");
	}

	@Test
	public void startLoadsTeamListSettingsAndNames() {
		MainActivity activity = startDenmarkAndWaitForTeamData();
		assertEquals("Denmark", Team.getTeamItemFromOnlineCache(activity, "110").getTeamName());
		assertTrue(Globals.readFromCacheFile(activity, "TEAM-SETTINGS-").contains("\"Denmark\""));
		assertEquals("Vejle BK", TeamCup.getTeamName("404"));
	}

	@Test
	public void teamLogosLoadByGuidAndAreCached() {
		MainActivity activity = AdsTest.start("Endspiel");
		waitFor(() -> logo(activity) != null);
		assertTrue(Globals.fileExists(activity, "team_logo101_.png"));

		// with the feed gone a new start shows the stored logo
		System.setProperty("footballplus.server", "http://127.0.0.1:1/");
		MainActivity again = AdsTest.start("Endspiel");
		waitFor(() -> texts(again.findViewById(R.id.content_frame)).contains("Germany"));
		assertNotNull(logo(again));

		// a logo the feed lacks (404) is noted, not stored and not shown
		backToMainFeed();
		ImageView missing = new ImageView(again);
		Team.setTeamLogo(again, missing, "nologo");
		waitFor(() -> Team.TeamLogosFileNotFound.containsKey("team_nologo_.png"));
		assertFalse(Globals.fileExists(again, "team_nologo_.png"));
		assertNull(missing.getDrawable());
	}

	@Test
	public void aTvLogoCutOffMidDownloadIsNotKept() throws Exception {
		try (ServerSocket media = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("footballplus.server", "http://127.0.0.1:" + media.getLocalPort() + "/");
			TV.setTvLogo(RuntimeEnvironment.getApplication(), new ImageView(RuntimeEnvironment.getApplication()), "77");
			try (Socket socket = media.accept()) {
				socket.getInputStream().read(new byte[4096]);
				// 10 of the 1000 bytes the chunk announces, then the line drops
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes());
				socket.getOutputStream().flush();
				waitFor(() -> Globals.fileExists(RuntimeEnvironment.getApplication(), "tv_77_.png"));
			}
			waitFor(() -> !Globals.fileExists(RuntimeEnvironment.getApplication(), "tv_77_.png"));
		}
	}

	@Test
	public void refreshIsHourlyAndEmptyAnswersKeepTheData() throws Exception {
		MainActivity activity = startDenmarkAndWaitForTeamData();
		String teams = Globals.readFromCacheFile(activity, "TEAM-SETTINGS-");

		// within the hour a new start asks for none of it again
		AdsTest.start("Denmark");
		waitFor(() -> count(feed, "SuperligaHandler/122/") == 2);
		for (String request : new String[]{"EndspielHandler/132/", "EndspielHandler/133/", "EndspielHandler/71/", "EndspielHandler/61/"})
			assertEquals(request, 1, count(feed, request));

		// an hour later the feed answers "[]" for the lists and nothing for the settings
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("TEAM_SETTINGS_LAST_TIME", 1)
				.putLong("TEAM_NAMES_LAST_TIME_CUP", 1).putLong("TEAM_NAMES_LAST_TIME_CLEL", 1).commit();
		Path data = Files.createTempDirectory("emptyfeed");
		Files.createDirectories(data.resolve("EndspielHandler"));
		for (String packageId : new String[]{"132", "71", "61"})
			Files.writeString(data.resolve("EndspielHandler/" + packageId + ".json"), "[]");
		_otherFeed = new FeedServer(0, data);
		System.setProperty("footballplus.server", "http://127.0.0.1:" + _otherFeed.getPort() + "/");
		AdsTest.start("Denmark");
		waitFor(() -> count(_otherFeed, "EndspielHandler/133/") + count(_otherFeed, "EndspielHandler/71/") + count(_otherFeed, "EndspielHandler/61/") == 3);
		// the answers are handled on the threads that asked
		Thread.sleep(500);

		assertEquals(teams, Globals.readFromCacheFile(activity, "TEAM-SETTINGS-"));
		assertEquals("Denmark", Team.TeamNames.get("110").getTeamName());
		assertEquals(3, Globals.NEW_SETTINGS.getCurrentRoundLiga1());
		assertEquals("Vejle BK", TeamCup.TeamNames.get("404"));
		assertEquals("Aalborg BK", TeamCLEL.TeamNames.get("8470"));
	}

	/** Denmark has a cup entry, so its start also loads the cup names (package 71). */
	private static MainActivity startDenmarkAndWaitForTeamData() {
		MainActivity activity = AdsTest.start("Denmark");
		// package 61 replaces the built-in name "AaB" of team 8470; 133 sets round 3
		waitFor(() -> TeamCup.TeamNames != null && "Aalborg BK".equals(TeamCLEL.TeamNames.get("8470"))
				&& Globals.NEW_SETTINGS.getCurrentRoundLiga1() == 3);
		return activity;
	}

	/** The home logo of the first live row. */
	private static Object logo(MainActivity activity) {
		View row = activity.findViewById(R.id.content_frame).findViewById(R.id.ivTeamIconHome);
		return row == null ? null : ((ImageView) row).getDrawable();
	}

	private static int count(FeedServer server, String request) {
		synchronized (server.requests) {
			return (int) server.requests.stream().filter(request::equals).count();
		}
	}
}
