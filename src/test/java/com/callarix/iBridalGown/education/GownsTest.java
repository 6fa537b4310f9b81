/*
 * Checks the Gowns 101 tab, whose screens EducationRoot stacks as decor views. The top list holds
 * a blog row and six categories. A category opens a list of its terms, except Gown Basics, which
 * opens a term page directly. Back buttons pop one screen at a time, and back at the top list
 * finishes the group. Taps on the spacer footer of either list must open nothing.
 */
package com.callarix.iBridalGown.education;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.MainActivity;
import com.callarix.iBridalGown.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GownsTest extends AppHarness {

	/**
	 * Tab 2 is Gowns 101; idling lets the group start its top list under the id it passes to the
	 * activity manager.
	 */
	private EducationTopList openTab() {
		MainActivity main = enterApp();
		main.getTabHost().setCurrentTab(2);
		idle();
		return screen(EducationRoot.group, "EducationTopList");
	}

	@Test
	public void gownsTabListsCategoriesOpensTermsAndGoesBackStepByStep() {
		EducationTopList top = openTab();
		ListView list = (ListView) top.findViewById(R.id.listEducationRoot);
		// Row 0 is the blog link and the categories follow.
		assertEquals(Arrays.asList("Visit Our Blog", "Gown Basics", "Silhouettes", "Necklines", "Trains", "Fabrics", "Colors"),
				rows(list, R.id.educationroot_text));

		clickRow(list, 0);
		assertEquals("http://www.weddingblog.example", shadowOf(top).getNextStartedActivity().getDataString());

		// Gown Basics opens a term page at once rather than a list of terms.
		clickRow(list, 1);
		EducationTermActivity basics = (EducationTermActivity) shown(EducationRoot.group);
		assertEquals("Gown Basics", text(basics, R.id.navBarEducationTerm));
		assertTrue(shadowOf((WebView) basics.findViewById(R.id.webviewTerm)).getLastLoadDataWithBaseURL().data.contains("wedding dress shopping"));
		click(basics.findViewById(R.id.btnBackFromTerm));
		// The same instance comes back, since EducationRoot keeps earlier decor views in its
		// history.
		assertSame(top, shown(EducationRoot.group));

		clickRow(list, 4);
		EducationCategoryActivity trains = (EducationCategoryActivity) shown(EducationRoot.group);
		assertEquals("Trains", text(trains, R.id.navBarEducationCategory));
		ListView terms = (ListView) trains.findViewById(R.id.listEducationCategory);
		List<String> rows = rows(terms, R.id.educationroot_text);
		// The overview comes first; the rest must equal a sorted copy, so the terms are in
		// alphabetical order.
		assertEquals("Trains Overview", rows.get(0));
		List<String> sorted = new java.util.ArrayList<String>(rows.subList(1, rows.size()));
		java.util.Collections.sort(sorted);
		assertEquals(sorted, rows.subList(1, rows.size()));
		assertTrue(tracked().contains("/Education/Trains"));

		clickRow(terms, 1);
		EducationTermActivity term = (EducationTermActivity) shown(EducationRoot.group);
		// Row 1 is the first term after the overview.
		assertEquals(rows.get(1), text(term, R.id.navBarEducationTerm));
		assertTrue(shadowOf((WebView) term.findViewById(R.id.webviewTerm)).getLastLoadDataWithBaseURL().data
				.contains(db().fetchGlossaryEntryByTerm(rows.get(1)).definition));

		click(term.findViewById(R.id.btnBackFromTerm));
		assertSame(trains, shown(EducationRoot.group));
		click(trains.findViewById(R.id.btnBackFromCategory));
		assertSame(top, shown(EducationRoot.group));
		// Only the top list is left, so back finishes the group.
		EducationRoot.group.back();
		assertTrue(EducationRoot.group.isFinishing());
	}

	@Test
	public void aCategoryWithoutOverviewStartsWithItsFirstTerm() {
		EducationTopList top = openTab();
		clickRow((ListView) top.findViewById(R.id.listEducationRoot), 2);
		ListView terms = (ListView) shown(EducationRoot.group).findViewById(R.id.listEducationCategory);
		// Silhouettes has no overview, so the list starts with its first term in alphabetical
		// order.
		assertEquals(Arrays.asList("A-Line", "Ball Gown", "Empire", "Mermaid", "Sheath", "Trumpet"), rows(terms, R.id.educationroot_text));
	}

	@Test
	public void tapsOnTheSpacerBelowTheListsOpenNothing() {
		EducationTopList top = openTab();
		tapFooter((ListView) top.findViewById(R.id.listEducationRoot));
		assertSame(top, shown(EducationRoot.group));
		clickRow((ListView) top.findViewById(R.id.listEducationRoot), 4);
		EducationCategoryActivity trains = (EducationCategoryActivity) shown(EducationRoot.group);
		tapFooter((ListView) trains.findViewById(R.id.listEducationCategory));
		assertSame(trains, shown(EducationRoot.group));
	}

	/** A finger's tap on the spacer footer, the list scrolled to its end. */
	private static void tapFooter(ListView list) {
		// Scrolls farther than the whole content, so the footer ends up as the last visible child.
		list.scrollListBy(list.getHeight() * list.getCount());
		idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		float x = list.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
		// A down and an up at the same point, with no move between them, make a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the clock a second runs the click the list posts after its tap delay, so a
		// footer click would already have acted before the check.
		idleFor(1);
	}
}
