/*
 * Drives the My Dresses tab as a user would. Each test seeds dresses in the database, enters the
 * app, then clicks buttons, list rows and dialog items and types into the add or edit form. It
 * then checks the rows shown, the saved dresses and the screen that MyDressesRoot.group currently
 * shows. The private helpers look the list and form screens up by name in that group, and every
 * test calls them only after enterApp. Location tests set the device's fix, or remove the
 * provider, before entering, and let the salon search finish before reading results.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyDressesTest extends AppHarness {

	/**
	 * Looks the list screen up by name on every call instead of keeping it, so callers get the
	 * ListView the group holds at that moment, also after a restart.
	 */
	private ListView dressList() {
		return (ListView) screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.myDressesListView);
	}

	/**
	 * screen's result is generic, so no cast is needed; the form is the screen the group holds
	 * under that name once the add button has been clicked.
	 */
	private AddDressActivity openAddDress() {
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnAddDress));
		return screen(MyDressesRoot.group, "AddDressActivity");
	}

	/**
	 * Sets the text directly, spaces included, which lets a test check that save trims the salon
	 * name.
	 */
	private static void type(AddDressActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void listsTheSavedDressesInTheirOrder() {
		// Saved first yet expected second: the list puts the dress saved last at the top.
		dress("Vera", "Lace and Lilies");
		dress("Monique", "Ivory Aisle");
		enterApp();
		assertEquals(Arrays.asList("Designer: Monique", "Designer: Vera"), rows(dressList(), R.id.mydresses_designer));
		assertEquals(Arrays.asList("Salon: Ivory Aisle", "Salon: Lace and Lilies"), rows(dressList(), R.id.mydresses_salon));
	}

	@Test
	public void addsACompleteDressAtTheTopAndRefusesAnIncompleteOne() {
		dress("Vera", "Lace and Lilies");
		enterApp();
		AddDressActivity form = openAddDress();
		type(form, R.id.editDesigner, "Monique");
		// Only the designer is filled, so save must refuse with the Required Fields alert and
		// leave just the one seeded dress.
		click(form.findViewById(R.id.btnSave));
		assertEquals("Required Fields", title(alert()));
		assertEquals(Arrays.asList("Vera"), designers());

		// With the salon name filled, spaces around it, the same form now saves; the new dress
		// comes first and its salon name is stored trimmed.
		type(form, R.id.editName, "  Ivory Aisle ");
		click(form.findViewById(R.id.btnSave));
		assertEquals(Arrays.asList("Monique", "Vera"), designers());
		assertEquals("Ivory Aisle", db().fetchDresses().get(0).salon.name);
		assertEquals(Arrays.asList("Designer: Monique", "Designer: Vera"), rows(dressList(), R.id.mydresses_designer));
	}

	@Test
	public void useMyLocationFillsTheSalonFromTheChosenNearbySalon() {
		deviceAt(SPRINGFIELD_LAT, SPRINGFIELD_LON);
		enterApp();
		AddDressActivity form = openAddDress();
		click(form.findViewById(R.id.btnUseMyLocation));
		// The salon rows come from a search, so they are read only after waitForYelp lets it
		// finish.
		waitForYelp(shown(MyDressesRoot.group));
		UseCurrentLocation nearby = (UseCurrentLocation) shown(MyDressesRoot.group);
		assertEquals("Choose If You Are At:", ((TextView) nearby.findViewById(R.id.currentLocStatusText)).getText().toString());
		ListView salons = (ListView) nearby.findViewById(R.id.currentSalonsList);
		assertEquals(Arrays.asList("Lace and Lilies Bridal", "Ivory Aisle Bridal Boutique"), rows(salons, R.id.usecurrentlocation_salonname));

		// Choosing the second row returns to the same form instance, not a new one, with name,
		// phone and address filled from that salon.
		clickRow(salons, 1);
		assertSame(form, shown(MyDressesRoot.group));
		assertEquals("Ivory Aisle Bridal Boutique", text(form, R.id.editName));
		assertEquals("+1-217-555-0102", text(form, R.id.editPhone));
		assertEquals("2200 Wabash Ave, Springfield, IL 62704", text(form, R.id.editAddress));
		type(form, R.id.editDesigner, "Monique");
		click(form.findViewById(R.id.btnSave));
		// The saved salon also keeps the chosen salon's latitude, compared to within 1e-9.
		assertEquals(39.77, db().fetchDresses().get(0).salon.location.latitude, 1e-9);
	}

	@Test
	public void useMyLocationWithoutAProviderOrSalonsShowsTheErrorAndOkGoesBack() {
		// First case: with no provider the button shows the disabled alert at once, and its
		// negative button returns to the form.
		noLocationProvider();
		enterApp();
		AddDressActivity form = openAddDress();
		click(form.findViewById(R.id.btnUseMyLocation));
		assertEquals("Location Services Disabled", title(alert()));
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertSame(form, shown(MyDressesRoot.group));

		// Second case: a fix at 0,0 finds no salons and gives the No Results alert instead.
		deviceAt(0, 0);
		click(form.findViewById(R.id.btnUseMyLocation));
		waitForYelp(shown(MyDressesRoot.group));
		assertEquals("No Results", title(alert()));
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertSame(form, shown(MyDressesRoot.group));
	}

	@Test
	public void backWhileLocatingStopsTheUpdatesAndReturnsToTheForm() {
		// With a stale fix the locating screen registers exactly one update listener; backing out
		// of its dialog must remove it.
		deviceAt(staleFix());
		enterApp();
		AddDressActivity form = openAddDress();
		click(form.findViewById(R.id.btnUseMyLocation));
		LocationManager lm = locationManager(shown(MyDressesRoot.group));
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// Back goes straight to the progress dialog; idle lets the resulting return run before the
		// checks.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertSame(form, shown(MyDressesRoot.group));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void editModeDragReordersForGoodAndSlideRemoves() {
		// Saved C, B, A, so the list shows A, B, C from the top, with A at row 0.
		dress("C", "Salon C");
		dress("B", "Salon B");
		dress("A", "Salon A");
		ListView list = editList();
		View grabber = list.getChildAt(0).findViewById(R.id.grabber);
		assertEquals(View.VISIBLE, grabber.getVisibility());

		// Drag A by its grabber down onto C's row
		float x = grabber.getLeft() + grabber.getWidth() / 2f;
		// Down at half the grabber's bottom below row 0's top, then move and up 5 px inside row 2,
		// which is C's row; the drop puts A after C.
		touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + grabber.getBottom() / 2f);
		touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2).getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 5);
		assertEquals(Arrays.asList("B", "C", "A"), designers());
		// Entering again after restart shows that the new order was written to the database, not
		// just drawn.
		restart();
		assertEquals(Arrays.asList("B", "C", "A"), designers());

		// Slide C's row off to the right
		list = editList();
		assertEquals(Arrays.asList("Designer: B", "Designer: C", "Designer: A"), rows(list, R.id.mydresses_designer));
		// Reuses the grabber offset measured on the first list; row 1 is now C.
		float y = list.getChildAt(1).getTop() + grabber.getBottom() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// A single move of 80% of the list's width to the right slides C's row away and deletes
		// the dress.
		touch(list, MotionEvent.ACTION_MOVE, x + list.getWidth() * 0.8f, y);
		touch(list, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y);
		assertEquals(Arrays.asList("B", "A"), designers());

		// Out of edit mode the grabbers are hidden again
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnEditList));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.grabber).getVisibility());
	}

	private ListView editList() {
		enterApp();
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnEditList));
		return dressList();
	}

	/**
	 * Down time, event time and meta state are all 0; idle after each event lets the list's posted
	 * work run before the next event.
	 */
	private static void touch(ListView list, int action, float x, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	@Test
	public void detailShowsTheDressFlipsAndEditUpdatesIt() {
		dress("C", "Salon C");
		dress("B", "Salon B");
		// Rows from the top are A, B, C; A is given a price and saved again so its detail page has
		// a price line.
		Dress a = dress("A", "Salon A");
		a.price = "$1,200";
		db().saveDress(a);
		enterApp();
		clickRow(dressList(), 0);
		DressDetailActivity detail = (DressDetailActivity) shown(MyDressesRoot.group);
		assertTrue(page(detail).contains("<b>A at Salon A</b>"));
		assertTrue(page(detail).contains("<i>Price:</i> $1,200"));
		assertTrue(tracked().contains("/DressDetail"));

		// Next from index 0 goes to B at 1; prev twice goes 1 to 0 and then wraps from the first
		// dress to the last, C at 2.
		click(detail.findViewById(R.id.btnNextDress));
		assertTrue(page(detail).contains("<b>B at Salon B</b>"));
		assertEquals(1, MyDressesRoot.group.selectedDressIndex);
		click(detail.findViewById(R.id.btnPrevDress));
		click(detail.findViewById(R.id.btnPrevDress));
		assertTrue(page(detail).contains("<b>C at Salon C</b>"));
		assertEquals(2, MyDressesRoot.group.selectedDressIndex);

		// Edit opens the form filled with C; saving returns to the same detail instance, shows the
		// new style and keeps the order, so C stays at index 2.
		click(detail.findViewById(R.id.btnEditDressDetail));
		AddDressActivity form = (AddDressActivity) shown(MyDressesRoot.group);
		assertEquals("Edit Dress", text(form, R.id.headertext));
		assertEquals("C", text(form, R.id.editDesigner));
		assertEquals("Salon C", text(form, R.id.editName));
		type(form, R.id.editStyle, "Style 42");
		click(form.findViewById(R.id.btnSave));
		assertSame(detail, shown(MyDressesRoot.group));
		assertTrue(page(detail).contains("<i>Style:</i> Style 42"));
		assertEquals(Arrays.asList("A", "B", "C"), designers());
		assertEquals("Style 42", db().fetchDresses().get(2).style);
	}

	@Test
	public void deleteAfterConfirmationRemovesTheDressAndItsPhotoFiles() throws Exception {
		dress("B", "Salon B");
		Dress a = dress("A", "Salon A");
		// A is row 0 and owns one photo whose file is created in the app's files directory.
		DressPhoto photo = new DressPhoto();
		photo.filename = "a.jpg";
		a.photos.add(photo);
		db().saveDress(a);
		File file = new File(app().getFilesDir(), "a.jpg");
		assertTrue(file.createNewFile());
		enterApp();
		clickRow(dressList(), 0);
		DressDetailActivity detail = (DressDetailActivity) shown(MyDressesRoot.group);

		click(detail.findViewById(R.id.btnDeleteDress));
		assertEquals("Really Delete A at Salon A?", title(alert()));
		// Item 1 of the confirmation backs out and keeps both dresses; item 0 then deletes A and
		// its photo file and returns to the list.
		clickItem(alert(), 1);
		assertEquals(Arrays.asList("A", "B"), designers());

		click(detail.findViewById(R.id.btnDeleteDress));
		clickItem(alert(), 0);
		assertEquals(Arrays.asList("B"), designers());
		assertFalse(file.exists());
		assertTrue(shown(MyDressesRoot.group) instanceof MyDressesList);
		assertEquals(Arrays.asList("Designer: B"), rows(dressList(), R.id.mydresses_designer));
	}

	@Test
	public void dressesPaidFlagAndLastLocationAreKeptAcrossRestarts() {
		dress("A", "Salon A");
		deviceAt(SPRINGFIELD_LAT, SPRINGFIELD_LON);
		enterApp();
		AddDressActivity form = openAddDress();
		// One search at the test fix records the location; the provider is removed before restart,
		// so the location read afterwards can only be the stored one.
		click(form.findViewById(R.id.btnUseMyLocation));
		waitForYelp(shown(MyDressesRoot.group));
		app().getGatekeeper().setPaid(true);

		noLocationProvider();
		restart();
		assertEquals(Arrays.asList("A"), designers());
		assertTrue(app().getGatekeeper().isPaid());
		assertEquals(SPRINGFIELD_LAT, app().getLocation().getLatitude(), 1e-9);
		assertEquals(SPRINGFIELD_LON, app().getLocation().getLongitude(), 1e-9);
	}
}
