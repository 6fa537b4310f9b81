/*
 * Checks the upgrade path and the intervention cadence that the Gatekeeper drives. The first test
 * starts purchases from the menu, the intervention dialog and the payment dialog, and expects the
 * user to stay unpaid until a purchase response arrives. After that response it expects the paid
 * flag to be stored, the premium row and the ads to be gone, and interventions to stop. The second
 * test follows the stored action count through restarts and into a real tap.
 */
package com.callarix.iBridalGown;

import android.view.View;
import android.widget.LinearLayout;

import com.callarix.iBridalGown.billing.Consts;
import com.callarix.iBridalGown.billing.ResponseHandler;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PremiumTest extends AppHarness {
	/**
	 * Analytics event logged at each purchase launch; counting it shows which routes started one.
	 */
	private static final String LAUNCH = "Billing|Launch||0";

	@Test
	public void upgradeRequestsEndUnpaidUntilAPurchaseCompletes() {
		SplashActivity splash = startSplash();
		MainActivity main = enterApp();
		// Row 5 is Premium Features while unpaid.
		clickRow(splashMenu(splash), 5);
		assertTrue(tracked().contains("Splash|Tap|Premium Features|0"));
		app().getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
		clickItem(alert(), 0);
		app().getGatekeeper().launchPaymentDialog();
		assertEquals("Sharing is a Premium Feature - Upgrade ($)?", title(alert()));
		clickItem(alert(), 0);
		// One launch each from the menu row, dialog item 0 and payment dialog item 0; none
		// completes, so the user stays unpaid.
		assertEquals(3, Collections.frequency(tracked(), LAUNCH));
		assertFalse(app().getGatekeeper().isPaid());
		assertTrue(rows(splashMenu(splash), R.id.splashmenu_text).contains("Premium Features"));

		// The store confirms a purchase (test code only)
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "ibridalgown.upgrade", 1, System.currentTimeMillis(), null);
		// Lets the purchase result reach the UI before the checks.
		idle();
		assertTrue(app().getGatekeeper().isPaid());
		assertTrue(prefs().getBoolean("isPaid", false));
		assertFalse(rows(splashMenu(splash), R.id.splashmenu_text).contains("Premium Features"));
		assertEquals(View.GONE, ((LinearLayout) splash.findViewById(R.id.layoutSplashAds)).getChildAt(0).getVisibility());
		assertEquals(View.GONE, ((LinearLayout) main.findViewById(R.id.mainAds)).getChildAt(0).getVisibility());
		// Sixteen calls span two full cycles of eight, so an unpaid user would have been stopped
		// twice.
		for (int i = 0; i < 16; i++)
			assertFalse(app().getGatekeeper().shouldInterveneAction());

		// A paid user's menu: My Dresses now sits at position 5
		clickRow(splashMenu(splash), 5);
		// The premium row is gone, so My Dresses moves up from 6 to 5.
		assertTrue(tracked().contains("Splash|Tap|My Dresses (Menu)|0"));
	}

	@Test
	public void interventionComesOnEveryEighthCountedActionAcrossRestarts() {
		// A stored 5 makes the next calls counts 6, 7 and 8.
		prefs().edit().putInt("actionCount", 5).commit();
		restart();
		Gatekeeper gk = app().getGatekeeper();
		assertFalse(gk.shouldInterveneAction()); // 6
		assertFalse(gk.shouldInterveneAction()); // 7
		assertTrue(gk.shouldInterveneAction());  // 8
		for (int count = 9; count <= 14; count++)
			assertFalse(gk.shouldInterveneAction());
		// The count is read back from preferences, so the cycle goes on at 15 instead of
		// restarting.
		restart();
		assertFalse(app().getGatekeeper().shouldInterveneAction()); // 15
		assertTrue(app().getGatekeeper().shouldInterveneAction());  // 16

		// In the app: the action that reaches the count shows the dialog instead of its screen
		dress("Vera", "Lace and Lilies");
		// A stored 7 makes the add-dress tap the eighth counted action.
		prefs().edit().putInt("actionCount", 7).commit();
		restart();
		enterApp();
		click(screen(MyDressesRoot.group, "MyDressesList").findViewById(R.id.btnAddDress));
		assertEquals("To continue using iBridalGown", title(alert()));
		assertEquals(null, screen(MyDressesRoot.group, "AddDressActivity"));
		// Item 4 sends the user to the blog in a browser.
		clickItem(alert(), 4);
		assertEquals("http://www.gown-blog.example", org.robolectric.Shadows.shadowOf(MyDressesRoot.group).getNextStartedActivity().getDataString());
	}
}
