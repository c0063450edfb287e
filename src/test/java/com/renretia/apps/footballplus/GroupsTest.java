/*
 * Reads the group tables on tab 1 of the Superliga league view and of the CL, EL and cup entries
 * of the Denmark table. Each group is read as its header plus the team names in row order. The
 * Superliga test also checks each row's arrow and coloured position circle against the live
 * matches. The last test refreshes from a feed that returns nothing and expects both the shown
 * groups and the cache file to stay as they were.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.renretia.apps.footballplus.helpers.Globals;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The groups tabs: CL, EL and the cup with groups (package 63), and the Superliga league tab. */
public class GroupsTest extends StandingsTestBase {

	private static ListView table(Fragment page, int group) {
		// Group index g is the g-th child of llGroups, and each child holds its own lvStandings.
		return ((ViewGroup) page.getView().findViewById(R.id.llGroups)).getChildAt(group).findViewById(R.id.lvStandings);
	}

	/** Each group as "<header>: <team>, <team>, ...". */
	private static List<String> groups(Fragment page) {
		ViewGroup groups = page.getView().findViewById(R.id.llGroups);
		List<String> result = new ArrayList<>();
		for (int g = 0; g < groups.getChildCount(); g++) {
			List<String> teams = new ArrayList<>();
			ListView list = table(page, g);
			// getChildCount counts the rows that the ListView has created as views.
			for (int i = 0; i < list.getChildCount(); i++)
				teams.add(texts(list.getChildAt(i).findViewById(R.id.tvTeamName)).get(0));
			result.add(texts(groups.getChildAt(g).findViewById(R.id.tvGroupHeaderText)).get(0) + ": " + String.join(", ", teams));
		}
		return result;
	}

	@Test
	public void superligaLeagueTabShowsItsGroupsWithLiveRowsMarked() {
		start("Denmark", "FC København");
		Fragment page = tab(1);
		// Sønderjyske is the last team of the second group, so its text shows that the table is
		// filled.
		waitLong(() -> texts(page.getView()).contains("Sønderjyske"));

		assertEquals(List.of("Mesterskabsspil: FC Midtjylland, FC København, Brøndby IF, OB, FC Nordsjælland, Silkeborg IF",
				"Kvalifikationsspil: Randers FC, Viborg FF, Esbjerg fB, Lyngby BK, Vejle BK, Sønderjyske"), groups(page));
		ListView top = table(page, 0);
		ListView bottom = table(page, 1);
		// Position, team, a label and three numbers; texts leaves out empty or hidden cells.
		assertEquals(List.of("1", "FC Midtjylland", "Champions League", "23", "24", "51"), texts(top.getChildAt(0)));
		// Against package 120: FC Midtjylland passed FC København in their live match; Vejle and
		// Sønderjyske play live in their places; Esbjerg fB's finished match is no live row
		assertEquals(R.mipmap.ic_standing_up, arrow(top, 0));
		assertEquals(R.mipmap.ic_standing_down, arrow(top, 1));
		assertEquals(R.mipmap.ic_standing_live, arrow(bottom, 4));
		assertEquals(R.mipmap.ic_standing_live, arrow(bottom, 5));
		// Esbjerg fB's row, at index 2, shows no arrow, so 0 is expected.
		assertEquals(0, arrow(bottom, 2));
		// Superliga circles: info 4 green, none grey, 6 red
		assertEquals(R.drawable.circle_background_green, resourceOf(bottom.getChildAt(0).findViewById(R.id.tvPosition).getBackground()));
		assertEquals(R.drawable.circle_background_grey, resourceOf(bottom.getChildAt(1).findViewById(R.id.tvPosition).getBackground()));
		assertEquals(R.drawable.circle_background_red, resourceOf(bottom.getChildAt(4).findViewById(R.id.tvPosition).getBackground()));
	}

	@Test
	public void cupAndEuropeanGroupTabsShowOneTablePerGroup() {
		start("Denmark", "FC København");
		// Entries 7, 8 and 6 are opened in turn, and tab 1 is looked up again each time.
		openEntry(7);
		Fragment cl = tab(1);
		waitLong(() -> texts(cl.getView()).contains("Arsenal"));
		assertEquals(List.of("Group A: Bayern Munich, FC København, Barcelona, Liverpool",
				"Group B: Benfica, FC Midtjylland, Juventus, Arsenal"), groups(cl));
		// Row 0 of group A: position, team and three numbers, with no label, unlike the Superliga
		// row.
		assertEquals(List.of("1", "Bayern Munich", "3", "4", "9"), texts(table(cl, 0).getChildAt(0)));

		openEntry(8);
		Fragment el = tab(1);
		waitLong(() -> texts(el.getView()).contains("Roma"));
		// A single group, with its header text as the feed gives it.
		assertEquals(List.of("Group A (phase 2): Broendby IF, Besiktas, Club Brugge, Roma"), groups(el));

		openEntry(6);
		Fragment cup = tab(1);
		waitLong(() -> texts(cup.getView()).contains("BK Frem"));
		assertEquals(List.of("Group 1: Brøndby IF, Fremad Amager, Viborg FF, Skive IK",
				"Group 2: FC København, Kolding IF, FC Nordsjælland, BK Frem"), groups(cup));
	}

	@Test
	public void emptyDownloadKeepsGroupsAndCache() throws IOException {
		start("Denmark", "FC København");
		openEntry(7);
		Fragment cl = tab(1);
		waitLong(() -> texts(cl.getView()).contains("Arsenal"));
		List<String> shown = groups(cl);
		// The name of the cache file for this group download; it is read before the refresh so it
		// can be compared after it.
		String cache = Globals.getCurrentCacheStandingGroups("63&gt=6");
		String cached = Globals.readFromCacheFile(activity, cache);

		// The pull goes to the page's swipe view while the app asks a feed that has no data at
		// this path.
		refreshWithEmptyFeed("EndspielHandler/63/gt=6", cl.getView().findViewById(R.id.swipe));

		// Neither the shown groups nor the stored file change when the download brings nothing.
		assertEquals(shown, groups(cl));
		assertEquals(cached, Globals.readFromCacheFile(activity, cache));
	}
}
