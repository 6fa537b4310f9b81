/*
 * Drives the salon-search tab through the activity group held in SalonSearchRoot.group and checks
 * what a user sees there. A place search lists salons with address, review count and images, and
 * tapping a row offers a map intent and a review link. A radius choice narrows a search near the
 * device, and errors show their dialogs and lead back to settings. A location search waits on an
 * inaccurate fix until a better one arrives, and back during that wait stops the location updates.
 * Every test starts from openTab, which switches the tab host to index 1 and reads the screen the
 * group shows.
 */
package com.callarix.iBridalGown.salonsearch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.MainActivity;
import com.callarix.iBridalGown.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalonSearchTest extends AppHarness {

	/**
	 * The cast asserts that the tab opens on the settings screen: any other first screen fails
	 * here with a ClassCastException rather than at a later assertion.
	 */
	private SearchSettings openTab() {
		MainActivity main = enterApp();
		main.getTabHost().setCurrentTab(1);
		idle();
		return (SearchSettings) shown(SalonSearchRoot.group);
	}

	/** Types a place and taps Go; the search runs a second later. */
	private static SearchResults searchFor(SearchSettings settings, String place) {
		((EditText) settings.findViewById(R.id.editCityStateZip)).setText(place);
		click(settings.findViewById(R.id.btnGo));
		// The cast asserts that Go replaces the settings with the results screen even when the
		// search fails. Callers read the list or an error alert as soon as this returns, so the
		// wait must finish first.
		SearchResults results = (SearchResults) shown(SalonSearchRoot.group);
		waitForYelp(results);
		return results;
	}

	/**
	 * Reads each row's salon-name text in list order, so equality checks on this list also check
	 * the order of the rows.
	 */
	private static List<String> names(SearchResults results) {
		return rows((ListView) results.findViewById(R.id.salonSearchResults), R.id.salonsearchresult_salonname);
	}

	@Test
	public void searchByPlaceListsItsSalonsWithImagesAndOffersMapAndReview() {
		SearchSettings settings = openTab();
		// Opening the tab queues the "/SearchSettings" page view before any search runs.
		assertTrue(tracked().contains("/SearchSettings"));
		SearchResults results = searchFor(settings, "portland");
		assertEquals(Arrays.asList("Rose City Bridal", "Willamette Wedding Gowns", "Pearl District Bride"), names(results));
		ListView list = (ListView) results.findViewById(R.id.salonSearchResults);
		// getView with a null convertView builds row 0 directly from the adapter, so the check
		// does not depend on the ListView having laid out its children.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("64 reviews", ((TextView) row.findViewById(R.id.salonsearchresult_reviewcount)).getText().toString());
		assertEquals("820 SW Morrison St, Portland, OR 97205", ((TextView) row.findViewById(R.id.salonsearchresult_address)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.salonsearchresult_image);
		ImageView stars = (ImageView) row.findViewById(R.id.salonsearchresult_starsimage);
		// The salon image and the star image arrive after the row is built, so the test polls
		// until both have drawables.
		waitFor(() -> image.getDrawable() != null && stars.getDrawable() != null);

		// The same actions dialog is used for both items. Item 0 sends ACTION_VIEW with a geo URI
		// made from the salon's latitude and longitude, with the address as the q parameter. Item
		// 1 opens the salon's mobile review page.
		clickRow(list, 0);
		AlertDialog actions = alert();
		assertEquals("Salon Actions:", title(actions));
		clickItem(actions, 0);
		// getNextStartedActivity takes the intent off the shadow's queue, so the later call sees
		// only the review intent.
		Intent map = shadowOf(SalonSearchRoot.group).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:45.519,-122.682?q=820 SW Morrison St, Portland, OR 97205", map.getDataString());
		clickItem(actions, 1);
		assertEquals("http://m.yelp.invalid/biz/rose-city-bridal", shadowOf(SalonSearchRoot.group).getNextStartedActivity().getDataString());

		// Back returns to a fresh settings screen that keeps the place
		click(results.findViewById(R.id.btnBackToSettings));
		SearchSettings again = (SearchSettings) shown(SalonSearchRoot.group);
		// The place typed before the search is carried into the new settings screen.
		assertEquals("portland", ((EditText) again.findViewById(R.id.editCityStateZip)).getText().toString());
	}

	@Test
	public void radiusChoicesSetTheSearchRadius() {
		SearchSettings settings = openTab();
		Button radius = (Button) settings.findViewById(R.id.btnSearchRadius);
		// The default radius is 5 miles, and the label is singular only for 1: choosing item 0
		// gives "1 mile >".
		assertEquals("5 miles >", radius.getText().toString());
		click(radius);
		assertEquals(Arrays.asList("1", "3", "5", "10", "15", "20", "25"), items(alert()));
		clickItem(alert(), 0);
		// The choice is stored on the group rather than on the settings screen, so the results
		// screen created by the next search can read it.
		assertEquals(1, SalonSearchRoot.group.searchRadius);
		assertEquals("1 mile >", radius.getText().toString());

		// Near the device within one mile: only the two salons downtown, nearest first
		deviceAt(SPRINGFIELD_LAT, SPRINGFIELD_LON);
		// The radius is applied to a search near the device. At the default radius this position
		// gives three salons, but at 1 mile it gives only one.
		click(settings.findViewById(R.id.btnUseLocation));
		waitForYelp(shown(SalonSearchRoot.group));
		assertEquals(Arrays.asList("Lace and Lilies Bridal"), names((SearchResults) shown(SalonSearchRoot.group)));
	}

	@Test
	public void searchNearMeListsTheSalonsNearTheDeviceNearestFirst() {
		// The device position is set before the tap, so the search has a fix at once and records
		// "GPS Success" rather than waiting.
		deviceAt(SPRINGFIELD_LAT, SPRINGFIELD_LON);
		SearchSettings settings = openTab();
		click(settings.findViewById(R.id.btnUseLocation));
		waitForYelp(shown(SalonSearchRoot.group));
		assertEquals(Arrays.asList("Lace and Lilies Bridal", "Ivory Aisle Bridal Boutique", "Something Blue Bridal"),
				names((SearchResults) shown(SalonSearchRoot.group)));
		// The event reads as category, action, label and value joined by bars, with an empty label
		// and a value of 0.
		assertTrue(tracked().contains("SearchResults|GPS Success||0"));
		// A successful location search also stores the fix on the application.
		assertEquals(SPRINGFIELD_LAT, app().getLocation().getLatitude(), 1e-9);
	}

	@Test
	public void searchErrorsShowTheirMessagesAndOkGoesBack() {
		SearchSettings settings = openTab();
		// An empty place shows "Network Trouble". assertSame shows that its negative button leaves
		// the same settings instance in place, with no new screen pushed.
		searchFor(settings, "");
		assertEquals("Network Trouble", title(alert()));
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertSame(settings, shown(SalonSearchRoot.group));

		// An unmatched place shows "No Results" over the results screen. Its negative button then
		// returns to a settings screen, which need not be the earlier instance.
		SearchResults results = searchFor(settings, "Atlantis");
		AlertDialog none = alert();
		assertEquals("No Results", title(none));
		assertSame(results, shown(SalonSearchRoot.group));
		click(none.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(shown(SalonSearchRoot.group) instanceof SearchSettings);

		noLocationProvider();
		// The settings screen is looked up by name because the shown screen was replaced after "No
		// Results".
		click(screen(SalonSearchRoot.group, "SearchSettings").findViewById(R.id.btnUseLocation));
		// With no location provider, Use Location fails at once with "Location Services Disabled"
		// and tracks "GPS Failure".
		assertEquals("Location Services Disabled", title(alert()));
		assertTrue(tracked().contains("SearchResults|GPS Failure||0"));
		click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
		SalonSearchRoot.group.back();
		// Back from the settings screen, the group's first screen, finishes the whole group
		// activity.
		assertTrue(SalonSearchRoot.group.isFinishing());
	}

	@Test
	public void aStaleLocationWaitsForAnAccurateFix() {
		Location fix = staleFix();
		deviceAt(fix);
		click(openTab().findViewById(R.id.btnUseLocation));
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A stale last-known fix does not start the search: the progress dialog stays up while the
		// screen waits for updates.
		assertEquals("Please be patient while we determine your location...", shadowOf(waiting).getMessage().toString());

		LocationManager lm = locationManager(shown(SalonSearchRoot.group));
		Location rough = new Location(fix);
		// Each simulated fix is stamped with the current wall time and elapsed realtime, so only
		// its accuracy decides whether it is used. A 2000 m fix leaves the dialog up even after
		// two idle seconds, while a 50 m fix runs the search.
		rough.setTime(System.currentTimeMillis());
		rough.setAccuracy(2000);
		rough.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(rough);
		idleFor(2);
		assertTrue(waiting.isShowing());

		Location good = new Location(rough);
		good.setAccuracy(50);
		good.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(good);
		waitForYelp(shown(SalonSearchRoot.group));
		assertEquals(Arrays.asList("Lace and Lilies Bridal", "Ivory Aisle Bridal Boutique", "Something Blue Bridal"),
				names((SearchResults) shown(SalonSearchRoot.group)));
	}

	@Test
	public void backWhileWaitingForAFixStopsTheUpdatesAndReturnsToTheSettings() {
		deviceAt(staleFix());
		click(openTab().findViewById(R.id.btnUseLocation));
		LocationManager lm = locationManager(shown(SalonSearchRoot.group));
		// Exactly one listener is registered while waiting. Back on the progress dialog must
		// remove it and return to settings, or the updates would keep coming.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(shown(SalonSearchRoot.group) instanceof SearchSettings);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
