package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import feedserver.FeedServer;

/**
 * Banners, the match popup's ad, the interstitial and the own ad, through the ads stand-in (no ad
 * ever loads) and the settings of EndspielHandler package 133.
 */
public class AdsTest extends FeedTestBase {

	private static final String OWN_AD = "https://ads.example/own.html";
	private FeedServer _adsFeed;

	@Before
	public void allowNextInterstitial() throws Exception {
		lastInterstitial().setLong(null, 0);
	}

	/** The time of the last interstitial request, as Globals records it. */
	private static Field lastInterstitial() throws NoSuchFieldException {
		Field last = Globals.class.getDeclaredField("_lastInterstitial");
		last.setAccessible(true);
		return last;
	}

	@After
	public void backToMainFeed() {
		if (_adsFeed != null)
			_adsFeed.stop();
		System.setProperty("footballplus.server", "http://127.0.0.1:" + feed.getPort() + "/");
	}

	@Test
	public void bannerContainerStaysHiddenWhenNoAdLoads() {
		MainActivity activity = start("Endspiel");
		waitFor(() -> texts(activity.findViewById(R.id.content_frame)).contains("Croatia") && failures("Banner") > 0);
		View ad = banner(activity);
		assertTrue(((ViewGroup) ad).getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void topScorerViewShowsItsBannerContainerAtOnce() {
		MainActivity activity = start("Denmark");
		pick(activity, 3); // Superliga: top scorers
		View ad = banner(activity);
		assertTrue(((ViewGroup) ad).getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void matchPopupGetsNoAdWhenNoneLoaded() throws IOException {
		useAdsFeed();
		MainActivity activity = start("Endspiel");
		View content = activity.findViewById(R.id.content_frame);
		waitFor(() -> texts(content).contains("Germany") && failures("Native ad") > 0);
		content.findViewById(R.id.vItemView).performClick();
		waitFor(() -> popup() != null && texts(popup().getContentView()).contains("Musiala    10'"));
		assertNull(find(popup().getContentView(), AdView.class));
	}

	@Test
	public void interstitialAtMostOncePerSetMinutes() throws Exception {
		useAdsFeed();
		MainActivity activity = start("Denmark");
		waitFor(() -> Globals.NEW_SETTINGS.showInterstitialPerMinute() == 5);
		pick(activity, 4); // cup
		// the spinner's own first selection already asks for one
		waitFor(() -> failures("Interstitial") == 1);
		pickRound(activity, 1, "round=2&gt=2");
		assertEquals(1, failures("Interstitial"));
		// five minutes later
		lastInterstitial().setLong(null, lastInterstitial().getLong(null) - 5 * 60000);
		pickRound(activity, 2, "round=3&gt=2");
		assertEquals(2, failures("Interstitial"));
	}

	@Test
	public void ownAdShowsTheUrlOfTheSettings() throws IOException {
		useAdsFeed();
		MainActivity activity = start("Endspiel");
		waitFor(() -> Globals.NEW_SETTINGS.getOwnAdUrl().equals(OWN_AD));
		pick(activity, 1); // group A: live and standings
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals(OWN_AD, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void noInterstitialAtMinusOneAndNoOwnAdWithoutUrl() {
		MainActivity activity = start("Denmark");
		// package 133 of stubs/data: round 3 of liga 1, interstitial -1, no own ad
		waitFor(() -> Globals.NEW_SETTINGS.getCurrentRoundLiga1() == 3);
		pick(activity, 2); // 2. division: live and standings
		waitFor(() -> activity.findViewById(R.id.ivStandingUpDownHeader) != null);
		pick(activity, 4); // cup
		pickRound(activity, 1, "round=2&gt=2");
		assertEquals(0, failures("Interstitial"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	static MainActivity start(String table) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("FROM_PUSH_TABLE_NAME", table)).setup().get();
	}

	/** Taps the drawer entry and waits until its view is shown. */
	static void pick(MainActivity activity, int position) {
		ListView drawer = activity.findViewById(R.id.listDrawer);
		Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Robolectric does not draw the drawer's slide: open and close it at once
		DrawerLayout layout = activity.findViewById(R.id.layoutDrawer);
		layout.openDrawer(activity.findViewById(R.id.linearDrawer), false);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		layout.closeDrawer(activity.findViewById(R.id.linearDrawer), false);
		waitFor(() -> {
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return shown != before && shown.getView() != null;
		});
	}

	/** Picks a round of the shown cup and waits for its download. */
	private void pickRound(MainActivity activity, int position, String extras) {
		((Spinner) activity.findViewById(R.id.spRounds)).setSelection(position);
		FeedServer server = _adsFeed != null ? _adsFeed : feed;
		waitFor(() -> {
			synchronized (server.requests) {
				return server.requests.contains("EndspielHandler/72/" + extras);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The banner container of the shown view itself, not those of its pages. */
	private static View banner(MainActivity activity) {
		ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getId() == R.id.ad)
				return root.getChildAt(i);
		}
		return root.findViewById(R.id.ad);
	}

	/** How often the app logged that an ad of the kind failed to load. */
	private static int failures(String kind) {
		return (int) ShadowLog.getLogsForTag("FootballPlus").stream().filter(log -> log.msg.startsWith(kind + " failed to load")).count();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The first view of the type under view, or null. */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** stubs/data with settings that turn the interstitial and the own ad on, and events of match 5001. */
	private void useAdsFeed() throws IOException {
		Path stubs = Paths.get("stubs/data");
		Path data = Files.createTempDirectory("adsfeed");
		try (Stream<Path> files = Files.walk(stubs)) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, data.resolve(stubs.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.writeString(data.resolve("EndspielHandler/133.json"), "{\"a\": \"3\", \"g\": \"5\", \"m\": \"" + OWN_AD + "\"}");
		Files.createDirectories(data.resolve("EndspielHandler/6"));
		Files.writeString(data.resolve("EndspielHandler/6/idl=5001.json"), "[{\"a\": \"Musiala\", \"b\": \"10\", \"c\": \"1\", \"d\": \"\", \"e\": \"1\"}]");
		_adsFeed = new FeedServer(0, data);
		System.setProperty("footballplus.server", "http://127.0.0.1:" + _adsFeed.getPort() + "/");
	}
}
