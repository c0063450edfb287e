package com.renretia.apps.footballplus;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.GlobalsToOverride;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Path;
import java.util.List;

import feedserver.FeedServer;

/** What the live-match and round tests do as a user: start a table, pick entries, tabs and rows. */
public abstract class LiveMatchesBase extends FeedTestBase {

	private FeedServer _otherFeed;

	protected static ActivityController<MainActivity> start(String table) {
		GlobalsToOverride.Push_Table = table;
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Opens the drawer, taps the entry and lets the drawer close (without its animation). */
	protected static void openEntry(MainActivity activity, int position) {
		DrawerLayout drawer = activity.findViewById(R.id.layoutDrawer);
		drawer.openDrawer(GravityCompat.START, false);
		ListView list = activity.findViewById(R.id.listDrawer);
		list.performItemClick(null, position, position);
		drawer.closeDrawer(GravityCompat.START, false);
	}

	protected static void tapTab(MainActivity activity, int position) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
		strip.getChildAt(position).performClick();
	}

	/** The view of the shown entry, or of its page of the given class when the entry has tabs. */
	protected static View page(MainActivity activity, Class<? extends Fragment> pageClass) {
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (pageClass.isInstance(shown))
			return shown.getView();
		for (Fragment fragment : shown.getChildFragmentManager().getFragments()) {
			if (pageClass.isInstance(fragment) && fragment.getView() != null)
				return fragment.getView();
		}
		return null;
	}

	protected static ViewGroup rows(View page) {
		return page.findViewById(R.id.tlLive);
	}

	protected static List<String> row(View page, int index) {
		return texts(rows(page).getChildAt(index));
	}

	/** The pull-to-refresh gesture ends in the listener of the page's SwipeRefreshLayout. */
	protected static void pull(View page) {
		SwipeRefreshLayout swipe = page.findViewById(R.id.swipe);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
	}

	protected static int starOf(View page, int index) {
		return shadowOf(rows(page).getChildAt(index).findViewById(R.id.ibFavorite).getBackground()).getCreatedFromResId();
	}

	protected static PopupWindow popup(MainActivity activity) {
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	protected static int requests(String prefix) {
		synchronized (feed.requests) {
			return (int) feed.requests.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}

	/** From now on the app's feed is a stand-in serving dir (an empty dir: every download fails). */
	protected FeedServer serveFrom(Path dir) throws Exception {
		_otherFeed = new FeedServer(0, dir);
		System.setProperty("footballplus.server", "http://127.0.0.1:" + _otherFeed.getPort() + "/");
		return _otherFeed;
	}

	@After
	public void serveStubData() {
		if (_otherFeed != null) {
			_otherFeed.stop();
			System.setProperty("footballplus.server", "http://127.0.0.1:" + feed.getPort() + "/");
		}
	}
}
