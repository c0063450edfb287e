package com.renretia.apps.footballplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.navigation.NavigationItem;
import com.renretia.apps.footballplus.navigation.ViewPagerAdapterBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import feedserver.FeedServer;

/** Starts MainActivity and uses its drawer, tabs and lists as a user would. */
public abstract class DrawerTestBase extends FeedTestBase {

	/** MainActivity on the given table (null: the saved one), resumed. */
	protected static ActivityController<MainActivity> start(String table) {
		Intent intent = new Intent();
		if (table != null) {
			intent.putExtra("FROM_PUSH_TABLE_NAME", table);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Lets a second pass and then draws the drawer once: DrawerLayout moves a sliding drawer when
	 * it is drawn, which Robolectric does not do, so this ends the slide.
	 */
	protected static void settle(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((DrawerLayout) activity.findViewById(R.id.layoutDrawer)).computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean drawerOpen(MainActivity activity) {
		return ((DrawerLayout) activity.findViewById(R.id.layoutDrawer)).isDrawerOpen(activity.findViewById(R.id.linearDrawer));
	}

	/** Opens the drawer with the home button when closed, taps the entry, lets the drawer close. */
	protected static void tapDrawer(MainActivity activity, int position) {
		if (!drawerOpen(activity)) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			settle(activity);
		}
		ListView list = activity.findViewById(R.id.listDrawer);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		settle(activity);
	}

	/** Taps tab index of the strip over the content. */
	protected static void tapTab(MainActivity activity, int index) {
		((ViewGroup) ((ViewGroup) content(activity).getView().findViewById(R.id.tabs)).getChildAt(0)).getChildAt(index).performClick();
	}

	protected static ListView drawer(MainActivity activity) {
		return activity.findViewById(R.id.listDrawer);
	}

	protected static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static ViewPager pager(MainActivity activity) {
		return content(activity).getView().findViewById(R.id.viewPager);
	}

	/** The view the user sees: the content, or the shown page of its tabs. */
	protected static View shown(MainActivity activity) {
		ViewPager pager = pager(activity);
		if (pager == null) {
			return content(activity).getView();
		}
		return ((ViewPagerAdapterBase) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
	}

	/** Match rows and list rows under view. */
	protected static int rows(View view) {
		if (view instanceof TableLayout) {
			return ((TableLayout) view).getChildCount();
		}
		if (view instanceof RecyclerView) {
			RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
			return adapter == null ? 0 : adapter.getItemCount();
		}
		int count = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += rows(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	/** Lays the lists out, so their rows exist as views. */
	protected static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
	}

	protected static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < drawer(activity).getAdapter().getCount(); i++) {
			titles.add(((NavigationItem) drawer(activity).getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Row position of the list the user sees, laid out. */
	protected static View row(MainActivity activity, int position) {
		View view = shown(activity);
		layout(view);
		RecyclerView list = view.findViewById(R.id.rvTopScorer) != null ? view.findViewById(R.id.rvTopScorer) : view.findViewById(R.id.rvTeamCounter);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs action while the app asks a feed stand-in without any data. */
	protected static void onEmptyFeed(Consumer<FeedServer> action) throws Exception {
		FeedServer empty = new FeedServer(0, Files.createTempDirectory("feed"));
		String server = System.getProperty("footballplus.server");
		try {
			System.setProperty("footballplus.server", "http://127.0.0.1:" + empty.getPort() + "/");
			action.accept(empty);
		} finally {
			System.setProperty("footballplus.server", server);
			empty.stop();
		}
	}
}
