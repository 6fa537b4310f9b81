/*
 * Tests the dress photo flows: adding photos from the camera and the image library, turning camera
 * photos by their EXIF orientation, and flipping, promoting and deleting photos. It also covers
 * sharing by email or Facebook behind the premium gate. Camera and library picks work by taking
 * the intent the group started for a result and handing a result back with receiveResult.
 * MediaProvider is registered under the media store authority, and its static images map, filled
 * by the test, gives a library Uri's file path. facebookClient puts a subclassed client into the
 * FacebookHelper singleton, so requests can be made to fail offline or on the main thread.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callarix.iBridalGown.AppHarness;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.facebook.FacebookHelper;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotosTest extends AppHarness {
	/** EXIF data with an orientation tag, its value at ORIENTATION_AT (6: the camera was turned). */
	private static final byte[] TURNED_EXIF = {
		(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
		'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
	/**
	 * Index in TURNED_EXIF of the byte that cameraJpeg overwrites with the wanted orientation.
	 */
	private static final int ORIENTATION_AT = 29;

	/** A small landscape JPEG from a camera, with the given orientation tag, or none for 0. */
	private static byte[] cameraJpeg(int orientation) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Pixels are left at zero; at 64 by 32 the image is wider than tall until something turns
		// it, which the orientation test relies on.
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		byte[] plain = jpeg.toByteArray();
		if (orientation == 0)
			return plain;
		// Works on a clone so the shared table is never changed between calls.
		byte[] exif = TURNED_EXIF.clone();
		exif[ORIENTATION_AT] = (byte) orientation;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The EXIF segment goes right after the first two bytes, the JPEG start-of-image marker,
		// and before everything ImageIO wrote.
		out.write(plain, 0, 2);
		out.write(exif);
		out.write(plain, 2, plain.length - 2);
		return out.toByteArray();
	}

	/**
	 * Host part: the platform's media provider. It scans a camera's file output into a content
	 * Uri for apps with an old target (this one answers with the file's own Uri), and tells where
	 * the library's images are.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Filled by the test with a library Uri's file path before the picker result is delivered;
		 * static because the test does not hold the provider instance.
		 */
		static final Map<Uri, String> images = new HashMap<Uri, String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		/**
		 * One row whose DATA column is the path stored for uri, or null if none; projection,
		 * selection, arguments and sort are ignored.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { images.get(uri) });
			return c;
		}
		/**
		 * The remaining operations answer null or 0; these tests only call call and query.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A dress with the given photos, the first the default, each with a file. */
	private static Dress dressWithPhotos(String... filenames) throws IOException {
		// Each file's content is its own name, so tests can tell copies apart by bytes; with no
		// names the dress has no photos.
		Dress d = dress("A", "Salon A");
		for (int i = 0; i < filenames.length; i++) {
			DressPhoto p = new DressPhoto();
			p.filename = filenames[i];
			// Only the first photo is the default, and sequences count from 1.
			p.isDefault = i == 0;
			p.sequence = i + 1;
			d.photos.add(p);
			write(new File(app().getFilesDir(), filenames[i]), filenames[i].getBytes());
		}
		db().saveDress(d);
		return d;
	}

	private static void write(File f, byte[] data) throws IOException {
		// Creates missing parent directories, which the camera and library paths outside the files
		// directory need.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
	}

	private DressDetailActivity openDetail() {
		enterApp();
		MyDressesList list = screen(MyDressesRoot.group, "MyDressesList");
		// Opens the top row, the only dress in these tests.
		clickRow((android.widget.ListView) list.findViewById(R.id.myDressesListView), 0);
		return (DressDetailActivity) shown(MyDressesRoot.group);
	}

	/** Taps the dress page's photo link. */
	private static DressPhotoActivity openPhotos(DressDetailActivity detail) {
		ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.viewFlipperDresses);
		WebView page = (WebView) flipper.getCurrentView().findViewById(R.id.webViewDressDetail);
		// Calls the page's WebViewClient with the photo_ link built from the first photo's file
		// name, as a tap on the page's photo link would load it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://photo_" + db().fetchDresses().get(0).photos.get(0).filename);
		idle();
		return (DressPhotoActivity) shown(MyDressesRoot.group);
	}

	/** Adds a photo from the camera on the dress page; the camera writes the given JPEG. Returns the camera's file. */
	private static File takeCameraPhoto(DressDetailActivity detail, byte[] jpeg) throws IOException {
		ShadowActivity group = shadowOf(MyDressesRoot.group);
		// Item 0 of Add Photo is the camera.
		click(detail.findViewById(R.id.btnCamera));
		assertEquals("Add Photo", title(alert()));
		clickItem(alert(), 0);
		Intent capture = group.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// EXTRA_OUTPUT names the file the camera would write, so the test writes the JPEG there
		// itself before handing back RESULT_OK with no data.
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(shot, jpeg);
		group.receiveResult(capture, Activity.RESULT_OK, null);
		idle();
		return shot;
	}

	@Test
	public void photosFromTheCameraAndTheLibraryBecomeTheDefault() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		dressWithPhotos();
		DressDetailActivity detail = openDetail();
		ShadowActivity group = shadowOf(MyDressesRoot.group);

		File shot = takeCameraPhoto(detail, cameraJpeg(6));
		assertTrue(tracked().contains("DressDetail|Tap|Add Photo Icon|0"));
		// After import the camera's own file is gone, and a copy under a new name sits in the
		// files directory and is shown on the page.
		assertFalse(shot.exists());
		Dress d = db().fetchDresses().get(0);
		assertEquals(1, d.photos.size());
		String fromCamera = d.photos.get(0).filename;
		assertTrue(new File(app().getFilesDir(), fromCamera).exists());
		assertTrue(page(detail).contains("<img src='" + fromCamera + "'"));

		click(detail.findViewById(R.id.btnCamera));
		// Item 1 is the library: the chooser wraps a GET_CONTENT intent, and the result's data Uri
		// resolves through MediaProvider.images to the picked file.
		clickItem(alert(), 1);
		Intent chooser = group.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
		write(picked, "library photo".getBytes());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		MediaProvider.images.put(uri, picked.getPath());
		group.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		d = db().fetchDresses().get(0);
		assertEquals(2, d.photos.size());
		assertArrayEquals("library photo".getBytes(), Files.readAllBytes(new File(app().getFilesDir(), d.photos.get(0).filename).toPath()));
		// The library photo is now first and starred, and the camera photo second; its bytes were
		// copied unchanged.
		assertEquals(Arrays.asList(d.photos.get(0).filename + "*1", fromCamera + "2"), photos(db().fetchDresses().get(0)));
		assertTrue(page(detail).contains("<img src='" + d.photos.get(0).filename + "'"));
		assertTrue(page(detail).contains("Tap to view Photos (2)"));
	}

	@Test
	public void cameraPhotosAreTurnedAsTheirOrientationTagSays() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		dressWithPhotos();
		DressDetailActivity detail = openDetail();
		// No tag and upside down (3) stay landscape; turned (6) becomes portrait
		int[][] cases = { { 0, 1 }, { 3, 1 }, { 6, 0 } };
		// Each case adds a photo that becomes photos.get(0); c[1] of 1 expects the saved file to
		// stay wider than tall.
		for (int[] c : cases) {
			takeCameraPhoto(detail, cameraJpeg(c[0]));
			BufferedImage saved = ImageIO.read(new File(app().getFilesDir(), db().fetchDresses().get(0).photos.get(0).filename));
			assertEquals("orientation " + c[0], c[1] == 1, saved.getWidth() > saved.getHeight());
		}
		// Three imports give three photos.
		assertEquals(3, db().fetchDresses().get(0).photos.size());
	}

	@Test
	public void photosFlipAnotherBecomesDefaultAndDeletingTheDefaultPromotesTheNext() throws Exception {
		dressWithPhotos("a.jpg", "b.jpg", "c.jpg");
		DressDetailActivity detail = openDetail();
		DressPhotoActivity photos = openPhotos(detail);
		assertEquals("A at Salon A", ((TextView) photos.findViewById(R.id.navBarTitlePhoto)).getText().toString());
		ViewFlipper flipper = (ViewFlipper) photos.findViewById(R.id.viewFlipperPhotos);
		assertEquals(3, flipper.getChildCount());
		// Prev from index 0 wraps to 2; next twice goes 2 to 0 to 1, so b.jpg is on screen.
		click(photos.findViewById(R.id.btnPrevPhoto));
		assertEquals(2, MyDressesRoot.group.selectedPhotoIndex);
		click(photos.findViewById(R.id.btnNextPhoto));
		click(photos.findViewById(R.id.btnNextPhoto));
		assertEquals(1, MyDressesRoot.group.selectedPhotoIndex);
		assertTrue(shadowOf((WebView) flipper.getCurrentView().findViewById(R.id.webViewPhotoDetail)).getLastLoadDataWithBaseURL().data
				.contains("<img src='b.jpg'"));

		click(photos.findViewById(R.id.btnSharePhoto));
		assertEquals("Photo Actions", title(alert()));
		// Item 1 of Photo Actions makes the photo on screen the default: b moves first, the others
		// follow renumbered, and the group returns to the detail page.
		clickItem(alert(), 1);
		assertEquals(Arrays.asList("b.jpg*1", "a.jpg2", "c.jpg3"), photos(db().fetchDresses().get(0)));
		assertEquals(detail, shown(MyDressesRoot.group));
		assertTrue(page(detail).contains("<img src='b.jpg'"));

		photos = openPhotos(detail);
		click(photos.findViewById(R.id.btnDeletePhoto));
		assertEquals("Really Delete this photo?", title(alert()));
		// Item 0 confirms deleting the default b: its file is removed and a, next in line, becomes
		// the default with sequences 1 and 2.
		clickItem(alert(), 0);
		assertEquals(Arrays.asList("a.jpg*1", "c.jpg2"), photos(db().fetchDresses().get(0)));
		assertFalse(new File(app().getFilesDir(), "b.jpg").exists());
		assertTrue(page(detail).contains("<img src='a.jpg'"));
	}

	@Test
	public void sharingAPhotoNeedsPremiumAndThenSendsItByEmail() throws Exception {
		dressWithPhotos("a.jpg", "b.jpg");
		DressPhotoActivity photos = openPhotos(openDetail());
		click(photos.findViewById(R.id.btnSharePhoto));
		assertEquals("Sharing is a Premium Feature - Upgrade ($)?", title(alert()));
		// Item 1 of the premium prompt declines it; once paid is set, the same button goes
		// straight to the email.
		clickItem(alert(), 1);

		app().getGatekeeper().setPaid(true);
		click(photos.findViewById(R.id.btnSharePhoto));
		Intent email = shadowOf(MyDressesRoot.group).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("image/jpg", email.getType());
		assertEquals("iBridalGown: A at Salon A", email.getStringExtra(Intent.EXTRA_SUBJECT));
		File attached = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment holds the first photo's bytes, a.jpg, the photo openPhotos showed.
		assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(attached.toPath()));
	}

	@Test
	public void sharingADressNeedsPremiumThenSendsAnEmailWithItsPhotosOrPostsToFacebook() throws Exception {
		dressWithPhotos("a.jpg", "b.jpg");
		DressDetailActivity detail = openDetail();
		click(detail.findViewById(R.id.btnShareDress));
		AlertDialog share = alert();
		assertEquals("Share Dress Info", title(share));
		clickItem(share, 0);
		assertEquals("Sharing is a Premium Feature - Upgrade ($)?", title(alert()));
		clickItem(alert(), 1);
		// The first share dialog is reused: declining the prompt leaves it usable for the Facebook
		// choice, which is gated the same way.
		clickItem(share, 1);
		assertEquals("Sharing is a Premium Feature - Upgrade ($)?", title(alert()));
		clickItem(alert(), 1);

		app().getGatekeeper().setPaid(true);
		click(detail.findViewById(R.id.btnShareDress));
		clickItem(alert(), 0);
		Intent email = shadowOf(MyDressesRoot.group).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("text/html", email.getType());
		assertEquals("iBridalGown: A at Salon A", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Designer: A"));
		ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Both photos are attached, with b.jpg second.
		assertEquals(2, attached.size());
		assertArrayEquals("b.jpg".getBytes(), Files.readAllBytes(new File(attached.get(1).getPath()).toPath()));

		click(detail.findViewById(R.id.btnShareDress));
		clickItem(alert(), 1);
		assertTrue(tracked().contains("DressDetail|Tap|Share on Facebook|0"));
		assertEquals("Post to Facebook", title(alert()));
		// The online client is put in only now, after the Post to Facebook alert opens and before
		// its positive button posts.
		facebookClient(false);
		click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
		// The client throws on the main thread, so posting has to run elsewhere; waitFor polls
		// until the success alert shows.
		waitFor(() -> title(alert()).equals("Post Successful"));
		List<Bundle> posts = new ArrayList<Bundle>(Facebook.posted.values());
		assertEquals(2, posts.size());
		assertEquals("A at Salon A", posts.get(0).getString("caption"));
		assertTrue(posts.get(0).getByteArray("picture") != null);
		// The link post ends in the first photo's fbid, which the upload stored along with a
		// thumbnail URL.
		assertTrue(posts.get(1).getString("link").endsWith("fbid=" + db().fetchDresses().get(0).photos.get(0).fbid));
		assertTrue(db().fetchDresses().get(0).photos.get(0).thumbnailUrl.length() > 0);
	}

	@Test
	public void facebookShareWhileOfflineClosesItsProgressAndSaysItFailed() throws Exception {
		// Uploaded before, and with no photo flagged as the default
		Dress d = dressWithPhotos("a.jpg", "b.jpg");
		for (DressPhoto p : d.photos)
			p.isDefault = false;
		// A thumbnail URL on the first photo is what makes posting ask Photo already uploaded.
		d.photos.get(0).thumbnailUrl = "http://photos.facebook.invalid/1.jpg";
		db().saveDress(d);
		app().getGatekeeper().setPaid(true);
		DressDetailActivity detail = openDetail();
		facebookClient(true);
		// Use Existing posts at once; Upload Again uploads first
		for (int choice : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			click(detail.findViewById(R.id.btnShareDress));
			clickItem(alert(), 1);
			click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals("Photo already uploaded.", title(alert()));
			click(alert().getButton(choice));
			waitFor(() -> title(alert()).equals("Post Failed"));
			// After each failure both progress dialogs must be gone from the group, whichever path
			// was taken.
			assertEquals(null, shadowOf(MyDressesRoot.group).getDialogById(MyDressesRoot.DIALOG_UPLOADING_PHOTO));
			assertEquals(null, shadowOf(MyDressesRoot.group).getDialogById(MyDressesRoot.DIALOG_POSTING_TO_FACEBOOK));
			// Neutral closes Post Failed before the next round.
			click(alert().getButton(AlertDialog.BUTTON_NEUTRAL));
		}
		assertTrue(Facebook.posted.isEmpty());
	}

	/**
	 * The Facebook client with a session. Like the platform, it refuses network on the UI thread;
	 * offline, each request fails.
	 */
	private static void facebookClient(final boolean offline) {
		Facebook client = new Facebook("test") {
			@Override
			public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
				// Checks the thread before offline, so a request on the main looper fails this way
				// even when offline.
				if (Looper.getMainLooper().isCurrentThread())
					throw new NetworkOnMainThreadException();
				if (offline)
					throw new IOException("offline");
				return super.request(graphPath, parameters, httpMethod);
			}
		};
		// Sets the token field directly, so the client has a session without a login.
		ReflectionHelpers.setField(client, "mAccessToken", "test-session");
		// Replaces the client inside the FacebookHelper singleton; each later call replaces it
		// again.
		ReflectionHelpers.setField(FacebookHelper.getInstance(app()), "facebook", client);
	}

	@Test
	public void facebookShareOfADressWithoutPhotosShowsTheNotice() throws Exception {
		// Paid but with no photos, the Facebook choice stops at the No Photo notice and posts
		// nothing.
		dressWithPhotos();
		app().getGatekeeper().setPaid(true);
		click(openDetail().findViewById(R.id.btnShareDress));
		clickItem(alert(), 1);
		assertEquals("No Photo", title(alert()));
		assertTrue(Facebook.posted.isEmpty());
	}
}
