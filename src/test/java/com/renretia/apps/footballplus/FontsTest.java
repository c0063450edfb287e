/*
 * Checks that the app's text uses Roboto Condensed from its assets: team names in the regular
 * face, and scores and tab labels in bold. It also checks that RobotoCreator maps a requested
 * style to the matching file. The family name that Robolectric's shadow records for a Typeface is
 * the asset file name, and the assertions compare that name.
 */
package com.renretia.apps.footballplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.apps.footballplus.activities.MainActivity;
import com.renretia.apps.footballplus.helpers.RobotoCreator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Roboto Condensed from the app's assets, one font per style, each loaded once.
 */
public class FontsTest extends FeedTestBase {

	@Test
	public void rowsAndTabsUseRobotoCondensed() {
		// Built without an intent, so the table reset to Endspiel in FeedTestBase is used.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = activity.findViewById(R.id.content_frame);
		waitFor(() -> texts(content).contains("Germany"));
		Typeface name = ((TextView) content.findViewById(R.id.tvTeamNameHome)).getTypeface();
		Typeface score = ((TextView) content.findViewById(R.id.tvScoreHome)).getTypeface();
		assertEquals("RobotoCondensed-Regular.ttf", shadowOf(name).getFontDescription().getFamilyName());
		assertEquals("RobotoCondensed-Bold.ttf", shadowOf(score).getFontDescription().getFamilyName());

		// the tabs of a group view get the same bold font object: it was loaded once
		AdsTest.pick(activity, 1);
		TextView tab = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0);
		// assertSame checks identity: the tab's typeface is the very object used for the score.
		assertSame(score, tab.getTypeface());
	}

	@Test
	public void eachStylePicksItsFont() {
		Context context = RuntimeEnvironment.getApplication();
		RobotoCreator creator = new RobotoCreator();
		assertEquals("RobotoCondensed-Italic.ttf", family(creator.createFont(context, Typeface.create(Typeface.DEFAULT, Typeface.ITALIC))));
		assertEquals("RobotoCondensed-BoldItalic.ttf", family(creator.createFont(context, Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC))));
		// A null base style falls back to the regular file.
		assertEquals("RobotoCondensed-Regular.ttf", family(creator.createFont(context, null)));
	}

	private static String family(Typeface typeface) {
		return shadowOf(typeface).getFontDescription().getFamilyName();
	}
}
