package com.callarix.iBridalGown;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.billing.BillingHelper;
import com.callarix.iBridalGown.billing.ResponseHandler;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.education.EducationRoot;
import com.callarix.iBridalGown.facebook.FacebookHelper;
import com.callarix.iBridalGown.glossary.GlossaryData;
import com.callarix.iBridalGown.mydresses.DressDetailActivity;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import com.callarix.iBridalGown.salonsearch.SalonSearchRoot;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.yelp.v2.YelpSearchServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a fresh process for each test: the singletons that the app
 * keeps in static fields are cleared and the application is created again. The Yelp stand-in
 * answers through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/** Near the stand-in's Springfield, IL salons. */
	protected static final double SPRINGFIELD_LAT = 39.7980, SPRINGFIELD_LON = -89.6520;
	private static YelpSearchServer yelp;
	private static Location deviceFix;
	private static boolean locationOff;

	@BeforeClass
	public static void startYelp() throws Exception {
		if (yelp == null) {
			yelp = YelpSearchServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(yelp.port()));
			// Like the platform, network is refused on the UI thread
			final ProxySelector direct = ProxySelector.getDefault();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					if (Looper.getMainLooper().isCurrentThread())
						throw new NetworkOnMainThreadException();
					return direct.select(uri);
				}
				public void connectFailed(URI uri, SocketAddress address, IOException e) {
					direct.connectFailed(uri, address, e);
				}
			});
		}
	}

	@Before
	public void freshProcess() {
		deviceFix = null;
		locationOff = false;
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity activity, Bundle state) {
				applyDeviceLocation(activity);
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// Leaves some room before the intervention dialog; tests of its cadence set their own count
		prefs().edit().putInt("actionCount", 9).commit();
		restart();
	}

	/** A new process: no singletons, the application created again over the same storage. */
	protected void restart() {
		for (Class<?> c : new Class<?>[] { DB.class, Gatekeeper.class, AnalyticsHelper.class, GlossaryData.class,
				BillingHelper.class, FacebookHelper.class, GoogleAnalyticsTracker.class })
			ReflectionHelpers.setStaticField(c, "_instance", null);
		ReflectionHelpers.setStaticField(ResponseHandler.class, "sObserver", null);
		MyDressesRoot.group = null;
		SalonSearchRoot.group = null;
		EducationRoot.group = null;
		Facebook.posted.clear();
		ReflectionHelpers.setField(app(), "billingHelper", null);
		app().onCreate();
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences(Gatekeeper.PREFS_NAME, Context.MODE_PRIVATE);
	}

	protected static DB db() {
		return DB.getInstance(app());
	}

	protected static List<String> tracked() {
		return GoogleAnalyticsTracker.getInstance().getQueue();
	}

	/** Starts the launcher screen and waits for its glossary load. */
	protected SplashActivity startSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return splash;
	}

	protected static ListView splashMenu(SplashActivity splash) {
		return (ListView) splash.findViewById(R.id.listSplashMenu);
	}

	/** The glossary as the first start loads it, then the tabs with My Dresses shown. */
	protected MainActivity enterApp() {
		GlossaryData.getInstance(app());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** A screen that a *Root group started under the given id. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T screen(ActivityGroup group, String id) {
		return (T) group.getLocalActivityManager().getActivity(id);
	}

	/** The screen that a *Root group shows. */
	protected static Activity shown(ActivityGroup group) {
		ViewGroup content = (ViewGroup) group.findViewById(android.R.id.content);
		return (Activity) content.getChildAt(0).getContext();
	}

	/** The text of a TextView of the given screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The HTML of the dress page that the detail screen shows. */
	protected static String page(DressDetailActivity detail) {
		ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.viewFlipperDresses);
		WebView shown = (WebView) flipper.getCurrentView().findViewById(R.id.webViewDressDetail);
		return shadowOf(shown).getLastLoadDataWithBaseURL().data;
	}

	/** A dress's photos in order, as filename, "*" for the default, and sequence. */
	protected static List<String> photos(Dress d) {
		List<String> names = new ArrayList<String>();
		for (DressPhoto p : d.photos)
			names.add(p.filename + (p.isDefault ? "*" : "") + p.sequence);
		return names;
	}

	protected static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<String>();
		for (CharSequence c : shadowOf(d).getItems())
			items.add(c.toString());
		return items;
	}

	protected static Dress dress(String designer, String salon) {
		Dress d = new Dress();
		d.designer = designer;
		d.salon.name = salon;
		d.style = d.price = d.sleeves = d.silhouette = d.neckline = d.train = d.fabric = d.notes = "";
		db().saveDress(d);
		return d;
	}

	protected static List<String> designers() {
		List<String> names = new ArrayList<String>();
		for (Dress d : db().fetchDresses())
			names.add(d.designer);
		return names;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the delayed tasks due in the next seconds (the app waits a second before a search). */
	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits for the Yelp search that a screen started to end: it removes its "Contacting Yelp..." dialog (id 1). */
	protected static void waitForYelp(Activity screen) {
		idle();
		waitFor(() -> shadowOf(screen).getDialogById(1) == null);
	}

	/** A device location that was fixed ten minutes ago, too old to search with. */
	protected static Location staleFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(SPRINGFIELD_LAT);
		fix.setLongitude(SPRINGFIELD_LON);
		fix.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
		return fix;
	}

	/** Runs the main looper, its clock going on as it waits, until the condition holds, for work done on other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String title(Dialog d) {
		return shadowOf(d).getTitle().toString();
	}

	protected static void clickItem(AlertDialog d, int which) {
		shadowOf(d).clickOnItem(which);
		idle();
	}

	protected static void click(View v) {
		v.performClick();
		idle();
	}

	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	/** The texts of a list's rows, its footer left out. */
	protected static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		int n = list.getAdapter().getCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** A device location that was fixed just now, from an enabled GPS provider. */
	protected static void deviceAt(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		deviceAt(fix);
	}

	protected static void deviceAt(Location fix) {
		deviceFix = fix;
		locationOff = false;
	}

	protected static void noLocationProvider() {
		deviceFix = null;
		locationOff = true;
	}

	protected static LocationManager locationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Each activity has its own LocationManager: the device's state is given to each new one. */
	private static void applyDeviceLocation(Context context) {
		ShadowLocationManager lm = shadowOf(locationManager(context));
		for (String provider : locationManager(context).getAllProviders()) {
			if (locationOff)
				lm.setProviderEnabled(provider, false);
		}
		if (deviceFix != null) {
			lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(deviceFix));
		}
	}
}
