/*
 * Checks the first and later starts of the app, the splash menu links and entry into the tabbed
 * screen. The first start must show the menu and a banner, load the glossary into the database and
 * ask once for a purchase restore. A later start keeps the stored glossary as edited and shows no
 * restore toast. Menu rows must start view or share intents, and each tab switch must log its own
 * analytics event.
 */
package com.callarix.iBridalGown;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.callarix.iBridalGown.education.EducationRoot;
import com.callarix.iBridalGown.glossary.GlossaryEntry;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import com.callarix.iBridalGown.salonsearch.SalonSearchRoot;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {
	/**
	 * Toast of the first-start restore; its absence on the second start shows the restore runs
	 * once.
	 */
	private static final String RESTORING = "Restoring your purchases…";

	@Test
	public void startShowsTheMenuAndBannerLoadsTheGlossaryOnceAndRestoresOnce() {
		SplashActivity splash = startSplash();
		// Seven rows in this order for an unpaid user.
		assertEquals(Arrays.asList("Visit Our Blog", "Visit Our Facebook Page", "Follow Us On Twitter", "Share This App",
				"Rate or Review This App", "Premium Features", "My Dresses"), rows(splashMenu(splash), R.id.splashmenu_text));
		LinearLayout ads = (LinearLayout) splash.findViewById(R.id.layoutSplashAds);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertTrue(tracked().contains("/Splash"));

		assertEquals(6, db().fetchGlossaryCategories().size());
		GlossaryEntry sheath = db().fetchGlossaryEntryByTerm("Sheath");
		assertNotNull(sheath);
		assertTrue(ShadowToast.showedToast(RESTORING));
		// The cleared flag is what makes a later start skip the glossary load and the restore.
		assertFalse(prefs().getBoolean("firstTime", true));

		// A later start keeps the stored glossary as it is and asks for no restore
		sheath.definition = "kept";
		// A changed definition is stored so that a second glossary load would be seen overwriting
		// it.
		db().saveGlossaryEntry(sheath);
		// Toasts from the first start are cleared, so the final check sees only the second start.
		ShadowToast.reset();
		restart();
		startSplash();
		assertEquals("kept", db().fetchGlossaryEntryByTerm("Sheath").definition);
		// Still six, so nothing was loaded a second time.
		assertEquals(6, db().fetchGlossaryCategories().size());
		assertFalse(ShadowToast.showedToast(RESTORING));
	}

	@Test
	public void splashLinksStartTheirIntents() {
		SplashActivity splash = startSplash();
		// Rows 0 to 4 in order; null marks the share row, which starts a chooser instead of
		// opening an address.
		String[] urls = { "http://www.weddingblog.example", "http://www.facebook.com/pages/example-page/100000000000000",
				"http://twitter.com/ExampleAccount", null, "market://details?id=com.callarix.iBridalGown" };
		for (int i = 0; i < urls.length; i++) {
			clickRow(splashMenu(splash), i);
			Intent started = shadowOf(splash).getNextStartedActivity();
			if (urls[i] == null) {
				assertEquals(Intent.ACTION_CHOOSER, started.getAction());
				// The chooser carries the actual send intent as its EXTRA_INTENT.
				Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, share.getAction());
				assertEquals("text/plain", share.getType());
				assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("iBridalGown"));
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(urls[i], started.getDataString());
			}
		}
	}

	@Test
	public void enteringOpensTheThreeTabsAndSwitchingTracksEachTab() {
		SplashActivity splash = startSplash();
		click(splash.findViewById(R.id.btnSplashGo));
		// The start may come after work on other threads, so the looper is run until it appears.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Row 6 is My Dresses while unpaid.
		clickRow(splashMenu(splash), 6);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertTrue(tracked().contains("Splash|Tap|My Dresses (Menu)|0"));

		// Built from the intent the menu row started, so the tabs open as that row asked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TabHost tabs = main.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertNotNull(MyDressesRoot.group);
		// Ads show for an unpaid user; PremiumTest checks they go after a purchase.
		assertEquals(View.VISIBLE, ((LinearLayout) main.findViewById(R.id.mainAds)).getChildAt(0).getVisibility());

		tabs.setCurrentTab(1);
		assertNotNull(SalonSearchRoot.group);
		assertTrue(tracked().contains("Tabs|Tap|Bridal Salons|0"));
		tabs.setCurrentTab(2);
		// EducationRoot sets its static group in onCreate, so non-null shows the tab's group was
		// created.
		assertNotNull(EducationRoot.group);
		assertTrue(tracked().contains("Tabs|Tap|Gowns 101|0"));
		// Going back to tab 0 logs too, so every switch is tracked, not just the first.
		tabs.setCurrentTab(0);
		assertTrue(tracked().contains("Tabs|Tap|My Dresses|0"));
	}
}
