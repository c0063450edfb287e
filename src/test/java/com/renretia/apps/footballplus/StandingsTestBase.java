package com.renretia.apps.footballplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/**
 * Helpers of the standings, groups and schedule tests: the app started on a table, a drawer
 * entry and a tab tapped as a user does.
 */
@Config(qualifiers = "h1600dp")
public abstract class StandingsTestBase extends FeedTestBase {

	private ActivityController<MainActivity> _controller;
	private FeedServer _otherFeed;
	protected MainActivity activity;
	protected View content;

	/** Starts the app on the table and waits until its first view shows the text. */
	protected void start(String table, String firstText) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FROM_PUSH_TABLE_NAME", table);
		_controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = _controller.get();
		content = activity.findViewById(R.id.content_frame);
		waitLong(() -> texts(content).contains(firstText));
	}

	/**
	 * Ends the activity, which stops the live views' timers before the next test, and points the
	 * app at the usual feed again.
	 */
	@After
	public void finishActivity() {
		if (_controller != null)
			_controller.pause().stop().destroy();
		if (_otherFeed != null) {
			System.setProperty("footballplus.server", "http://127.0.0.1:" + feed.getPort() + "/");
			_otherFeed.stop();
		}
	}

	/** Points the app at a feed stand-in serving the data folder. */
	protected FeedServer useFeed(Path data) throws IOException {
		_otherFeed = new FeedServer(0, data);
		System.setProperty("footballplus.server", "http://127.0.0.1:" + _otherFeed.getPort() + "/");
		return _otherFeed;
	}

	/** waitFor with 30 s, for a machine busy with other builds. */
	protected static void waitLong(BooleanSupplier condition) {
		for (int i = 1; ; i++) {
			try {
				waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (i == 3)
					throw e;
			}
		}
	}

	/** The resource an image or background was made from. */
	protected static int resourceOf(Drawable drawable) {
		if (drawable == null || drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null)
			return 0;
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** The arrow image of a standings row. */
	protected static int arrow(ListView list, int index) {
		return resourceOf(((ImageView) list.getChildAt(index).findViewById(R.id.ivStandingUpDown)).getDrawable());
	}

	/**
	 * Opens the drawer, taps the entry and ends the drawer's closing slide at once (Robolectric
	 * draws no frames to run it), which shows the entry's view.
	 */
	protected void openEntry(int position) {
		DrawerLayout layout = activity.findViewById(R.id.layoutDrawer);
		View drawer = activity.findViewById(R.id.linearDrawer);
		layout.openDrawer(drawer, false);
		ListView list = activity.findViewById(R.id.listDrawer);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		layout.closeDrawer(drawer, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the refresh menu item while the feed answers every request with an empty body, until
	 * the request was asked and the swipe spinner stopped.
	 */
	protected void refreshWithEmptyFeed(String request, SwipeRefreshLayout swipe) throws IOException {
		FeedServer empty = useFeed(Files.createTempDirectory("emptyfeed"));
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitLong(() -> empty.requests.contains(request) && !swipe.isRefreshing());
	}

	/** Taps the tab of the shown view and returns its page. */
	protected Fragment tab(int position) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) content.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewPagerAdapterBase) ((ViewPager) content.findViewById(R.id.viewPager)).getAdapter()).getFragment(position);
	}
}
