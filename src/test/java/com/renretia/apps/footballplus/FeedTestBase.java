/*
 * Sets up every app test. It starts one feed server over stubs/data for the whole run and points
 * the footballplus.server property at it. Before each test it resets the app's static state, so no
 * test sees another test's settings, team names or handler. waitFor drives the main looper between
 * short sleeps so that callbacks of background downloads get run. texts flattens a view tree into
 * its shown strings for the assertions.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.apps.footballplus.helpers.Globals;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;
import com.renretia.apps.footballplus.helpers.Team;
import com.renretia.apps.footballplus.helpers.TeamCLEL;
import com.renretia.apps.footballplus.helpers.TeamCup;
import com.renretia.apps.footballplus.models.NewSettings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * Base of the app's tests: the feed stand-in on stubs/data, footballplus.server pointing at it,
 * and the app's static state reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

	/**
	 * Static, so it is shared by every subclass and outlives each test class; its requests list is
	 * read and cleared under its own lock.
	 */
	protected static FeedServer feed;

	@BeforeClass
	public static void startFeed() throws Exception {
		// @BeforeClass runs once per test class; the null check keeps a single server for the
		// whole run.
		if (feed == null) {
			feed = new FeedServer(0, Paths.get("stubs/data").toAbsolutePath());
			// The URL uses the port the server reports, not the 0 it was created with.
			System.setProperty("footballplus.server", "http://127.0.0.1:" + feed.getPort() + "/");
		}
	}

	@Before
	public void resetApp() throws ReflectiveOperationException {
		GlobalsToOverride.Push_Table = "Endspiel";
		// A private static flag, reached by reflection and set to false.
		Field settingsLoaded = Team.class.getDeclaredField("_settingsLoaded");
		settingsLoaded.setAccessible(true);
		settingsLoaded.setBoolean(null, false);
		Globals.CurrentHandler = "";
		Globals.CurrentMyCheck = "";
		Globals.NEW_SETTINGS = new NewSettings();
		Team.TeamNames = null;
		TeamCup.TeamNames = null;
		TeamCLEL.TeamNames = null;
		synchronized (feed.requests) {
			feed.requests.clear();
		}
	}

	/** Runs the main looper until the condition holds, while background downloads go on. */
	protected static void waitFor(BooleanSupplier condition) {
		// 400 rounds of idle plus a 25 ms sleep make up the 10 s named in the failure message.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in 10 s");
	}

	/** The texts of the shown TextViews under view, in screen order. */
	protected static List<String> texts(View view) {
		List<String> result = new ArrayList<>();
		// A view that is not VISIBLE drops its whole subtree, so GONE or INVISIBLE children add
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return result;
		}
		// Empty TextViews add nothing, so list indexes count only texts that show.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		// A TextView parent's own text comes first, then its children's texts in child order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return result;
	}
}
