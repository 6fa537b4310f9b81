/*
 * Checks the add-dress form's pickers. Each of the four glossary-backed fields opens a dialog
 * titled with its category that lists that category's terms alphabetically. Selecting an item and
 * pressing the positive button fills the field, the sleeves field has its own fixed list, and
 * saving keeps the chosen values. The neutral button opens the selected term inside the My Dresses
 * group, and back from the term reopens the same picker with its selection kept.
 */
package com.callarix.iBridalGown.selectors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.education.EducationTermActivity;
import com.callarix.iBridalGown.glossary.GlossaryData;
import com.callarix.iBridalGown.glossary.GlossaryEntry;
import com.callarix.iBridalGown.mydresses.AddDressActivity;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PickersTest extends AppHarness {

	/**
	 * Opens the app and taps Add Dress on the MyDressesList screen, then returns the
	 * AddDressActivity that the My Dresses group now holds.
	 */
	private AddDressActivity form() {
		enterApp();
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnAddDress));
		return screen(MyDressesRoot.group, "AddDressActivity");
	}

	/**
	 * The expected terms come from GlossaryData itself, so the pickers are compared with the data
	 * they are built from, not with a fixed list.
	 */
	private static List<String> sortedTerms(String category) {
		List<String> terms = new ArrayList<String>();
		for (GlossaryEntry ge : GlossaryData.getInstance(app()).getEntriesAlphabeticallyByCategoryName(category))
			terms.add(ge.term);
		return terms;
	}

	@Test
	public void pickersOfferTheGlossaryTermsSortedAndChooseFillsTheField() {
		AddDressActivity form = form();
		int[] fields = { R.id.editSilhouette, R.id.editNeckline, R.id.editTrain, R.id.editFabric };
		String[] categories = { "Silhouettes", "Necklines", "Trains", "Fabrics" };
		for (int i = 0; i < fields.length; i++) {
			click(form.findViewById(fields[i]));
			AlertDialog picker = alert();
			assertEquals(categories[i], title(picker));
			List<String> items = items(picker);
			// The items must match the glossary's own order and also String's natural,
			// case-sensitive order, so a glossary sort that differs from compareTo fails here.
			assertEquals(sortedTerms(categories[i]), items);
			List<String> sorted = new ArrayList<String>(items);
			java.util.Collections.sort(sorted);
			assertEquals(sorted, items);
			// clickOnItem only selects, and the field fills on the positive button. Index 1 needs
			// at least two terms in each category.
			shadowOf(picker).clickOnItem(1);
			click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(items.get(1), ((EditText) form.findViewById(fields[i])).getText().toString());
		}
		// With these six silhouettes, index 1 is "Ball Gown", which is the silhouette saved below.
		assertEquals(Arrays.asList("A-Line", "Ball Gown", "Empire", "Mermaid", "Sheath", "Trumpet"), sortedTerms("Silhouettes"));

		click(form.findViewById(R.id.editSleeves));
		// The sleeves list is in a fixed, non-alphabetical order, so index 2 is "Short".
		assertEquals(Arrays.asList("None", "Long", "Short"), items(alert()));
		shadowOf(alert()).clickOnItem(2);
		click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Short", ((EditText) form.findViewById(R.id.editSleeves)).getText().toString());

		// The chosen values are saved with the dress
		((EditText) form.findViewById(R.id.editDesigner)).setText("Vera");
		((EditText) form.findViewById(R.id.editName)).setText("Lace and Lilies");
		click(form.findViewById(R.id.btnSave));
		// The dress saved by this form is read back as the first dress from the database.
		assertEquals("Short", db().fetchDresses().get(0).sleeves);
		assertEquals(sortedTerms("Silhouettes").get(1), db().fetchDresses().get(0).silhouette);
	}

	@Test
	public void glossaryOpensTheChosenTermInsideMyDressesAndBackReopensThePicker() {
		AddDressActivity form = form();
		click(form.findViewById(R.id.editNeckline));
		AlertDialog picker = alert();
		click(picker.getButton(DialogInterface.BUTTON_NEUTRAL));
		// With nothing selected, the neutral button only shows a toast and opens no term screen.
		assertTrue(ShadowToast.showedToast("Please select a term in order to view its glossary entry."));

		shadowOf(picker).clickOnItem(0);
		String term = sortedTerms("Necklines").get(0);
		// The term screen opens inside the My Dresses group rather than the glossary tab. Its bar
		// shows the term, and its web view is loaded with HTML that contains the database
		// definition for that term.
		click(picker.getButton(DialogInterface.BUTTON_NEUTRAL));
		EducationTermActivity termScreen = screen(MyDressesRoot.group, "EducationTermActivity");
		assertEquals(term, ((TextView) termScreen.findViewById(R.id.navBarEducationTerm)).getText().toString());
		assertTrue(shadowOf((android.webkit.WebView) termScreen.findViewById(R.id.webviewTerm)).getLastLoadDataWithBaseURL().data
				.contains(db().fetchGlossaryEntryByTerm(term).definition));
		assertSame(termScreen, shown(MyDressesRoot.group));

		click(termScreen.findViewById(R.id.btnBackFromTerm));
		AlertDialog again = alert();
		// Back from the term builds a new picker dialog rather than reshowing the old one. It
		// keeps the category title and the checked item 0, and the form is shown again.
		assertTrue(again != picker && again.isShowing());
		assertEquals("Necklines", title(again));
		assertEquals(0, again.getListView().getCheckedItemPosition());
		assertSame(form, shown(MyDressesRoot.group));
	}
}
