/*
 * Hosts the My Dresses screens as one activity group: each child activity's decor view is pushed
 * onto a history stack and shown, and back pops that stack, finishing the group when only the
 * first list view remains. Child activities reach the group through the static group field.
 * Through it they navigate back, reload the views below and read the shared dress list with its
 * selected dress and photo indexes. The group also receives gallery and camera results, copies or
 * re-encodes each picture into the app's files directory under a new name, puts it first among the
 * selected dress's photos and saves the dress through DB.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.analytics.AnalyticsHelper.Identifier;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.education.EducationTermActivity;
import com.callarix.iBridalGown.selectors.CustomAlertDialog;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.callarix.iBridalGown.structs.Salon;
import com.millennialmedia.android.MMAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class MyDressesRoot extends ActivityGroup {
	/**
	 * Stack of decor views: index 0 is the dresses list started in onCreate and the last entry is
	 * the view on screen. Several methods cast getContext() of an entry at a fixed depth to a
	 * particular activity type, so the order of pushes must match what they expect.
	 */
	private ArrayList<View> history;
	private ViewAnimator mViewAnimator;
	
	public List<Dress> dresses;
	/**
	 * Index into dresses, or -1 for none; selectedDress and selectedPhoto need valid indexes,
	 * since List.get(-1) throws.
	 */
	public int selectedDressIndex;
	public int selectedPhotoIndex;
	/**
	 * File names relative to the external storage root; resetTempFiles deletes them and replaces
	 * the list, which stays null until that first runs.
	 */
	public ArrayList<String> tempFileNames;

	/**
	 * Random name set once per group in onCreate; saveImage() copies the file with this name from
	 * the images folder on external storage.
	 */
	public String cameraFilename;
	
	public Dress selectedDress() {
		return dresses.get(this.selectedDressIndex);
	}
	/**
	 * Needs both indexes set; the photo index is read within the selected dress's photos.
	 */
	public DressPhoto selectedPhoto() {
		return this.selectedDress().photos.get(this.selectedPhotoIndex);
	}
	//MILLENIAL MEDIA INTER ADS: Media Variables
		MMAdView interAdView = null;
		private static final String MYAPID  = "YOUR_MM_APID";
		
		/**
		 * Builds the ad on the UI thread, since MMAdView is a view, so this may be called from any
		 * thread.
		 */
		public void launchMMAd(){
			runOnUiThread(new RunMMAd(this));
		}
		
		//MillennialMedia Ad Runnable
		private class RunMMAd implements Runnable{
			private Activity activity;
			
			public RunMMAd(Activity act){
				this.activity = act;
			}
			@Override
			public void run() {
				// Kept in a field of this group, so the latest ad view outlives this runnable but
				// not the group.
				interAdView = new MMAdView(activity, MYAPID, "MMFullScreenAdTransition",
						   true, new Hashtable<String,String>());

				interAdView.setId(1897808289);
				interAdView.callForAd();
				
			}
			
		}

	
	/**
	 * Set to the most recently created group in onCreate so child activities and their dialogs can
	 * reach it.
	 */
	public static MyDressesRoot group = null;

    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera shot.
     */
    public static final int PICK_GALLERY_IMAGE = 12345;
    public static final int USE_CAMERA_IMAGE = 12346;
    public static final int ACTION_SEND_WITH_IMAGES = 12366;

    /**
     * Ids handled by onCreateDialog.
     */
    public static final int DIALOG_UPLOADING_PHOTO = 0;
    public static final int DIALOG_POSTING_TO_FACEBOOK = 1;

    public CustomAlertDialog currentPickerDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.history = new ArrayList<View>();
		// Set before the first child starts, so MyDressesList can already use group while it is
		// being created.
		group = this;
		
		mViewAnimator = new ViewAnimator(this);
		Animation androidAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		mViewAnimator.setInAnimation(androidAnim);
		androidAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		mViewAnimator.setOutAnimation(androidAnim);
		
		selectedDressIndex = -1;
		selectedPhotoIndex = -1;
		this.cameraFilename = UUID.randomUUID() + ".jpg";
		
		// LocalActivityManager runs the list activity inside this group; its decor view becomes
		// the bottom of history.
		View v = getLocalActivityManager().startActivity("MyDressesList", 
				new Intent(this, MyDressesList.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		
		this.pushView(v);
	}
	
	public void pushView(View v) {
		history.add(v);
		setContentView(v);
	}
	
	public void backAndShowPickerDialog() {
		// Precondition: currentPickerDialog has been set. It is shown again before the top view is
		// popped.
		this.currentPickerDialog.showAgain();
		this.back();
	}

	public void backAndReloadDressDetail() {
		// After the pop the top view must belong to DressDetailActivity and the one below it to
		// MyDressesList; both are refreshed so an edit shows on either screen.
		this.back();
		((MyDressesList)history.get(history.size() - 2).getContext()).populateDressesList();
		((DressDetailActivity)history.get(history.size() - 1).getContext()).populateDressViews();
		
		// Launch intervention
  		 if(((MyApplication) this.getApplication()).getGatekeeper().shouldInterveneAction()){
  			 ((MyApplication) this.getApplication()).getGatekeeper().launchInterventionDialog(this);
  	}
	}
	public void backAndReloadDressesList() {
		// After the pop the top view must belong to MyDressesList.
		this.back();
		((MyDressesList)history.get(history.size() - 1).getContext()).populateDressesList();
		
 		 // Launch intervention
 		 if(((MyApplication) this.getApplication()).getGatekeeper().shouldInterveneAction()){
 			 ((MyApplication) this.getApplication()).getGatekeeper().launchInterventionDialog(this);
 			return; 
 		 }
 		
	}
	public void backAndAddSalonInfo(Salon salon) {
        // After the pop the top view must belong to AddDressActivity, which receives the chosen
        // salon.
        this.back();
        ((AddDressActivity)history.get(history.size() - 1).getContext()).addSalonInfo(salon);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press on the education term screen reopens the picker dialog as well as
			// popping the view.
			if (this.history.get(this.history.size() - 1).getContext().getClass().equals(EducationTermActivity.class)) {
				this.backAndShowPickerDialog();
			} else {
				this.back();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void back() {
		// Example: history [list, detail] becomes [list], the list is shown and, as one view is
		// left, both selections reset to -1. With only [list] the group finishes; the size stays
		// 1, so the selections are reset then too.
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		}
		else {
			finish();
		}

		// Reset selections
		if (history.size() == 1) {
			this.selectedDressIndex = -1;
			this.selectedPhotoIndex = -1;
		}
	}

	public void resetTempFiles() {
		if (tempFileNames != null) {
			for (String filename : tempFileNames) {
				String filepath = Environment.getExternalStorageDirectory() + "/" + filename;
				File f = new File(filepath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		// A new empty list is made even when there was none, so this also prepares the list for
		// first use.
		tempFileNames = new ArrayList<String>();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			String filename;
			
			// Only the two image request codes are handled here; after the switch, for any OK
			// result, the top view is cast to DressDetailActivity and refreshed.
			switch (requestCode) {
			case PICK_GALLERY_IMAGE:
				((MyApplication)this.getApplication()).getAnalytics().track(Identifier.DRESS_DETAIL_ADD_FROM_LIBRARY_COMPLETE);
				Uri selectedImageUri = intent.getData();
				String selectedImagePath = getPath(selectedImageUri);
				this.saveImage(selectedImagePath);
				break;
			case USE_CAMERA_IMAGE:
				((MyApplication)this.getApplication()).getAnalytics().track(Identifier.DRESS_DETAIL_ADD_FROM_CAMERA_COMPLETE);
				// The camera result is read from this fixed path; the image is decoded, turned to
				// match its EXIF tag and re-encoded, then the file is deleted.
				filename = Environment.getExternalStorageDirectory() + "/images/myPic2.jpg";
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side, one sixteenth of the pixels: a 3264x2448 shot
				// becomes 816x612.
				options.inSampleSize = 4;
				Bitmap b = BitmapFactory.decodeFile(filename, options);
				ExifInterface exif;
				try {
					exif = new ExifInterface(filename);
					// A missing tag reads as ORIENTATION_NORMAL, so the bitmap is saved as
					// decoded.
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					switch (exifOrientation) {
					case ExifInterface.ORIENTATION_NORMAL:
					case ExifInterface.ORIENTATION_UNDEFINED:
						this.saveImage(b);
						break;
					default:
						Matrix matrix = new Matrix();
						// Turned clockwise by the angle that the tag gives: 180 or 270 degrees, else
						// 90.
						matrix.postRotate(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180f
								: exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270f : 90f);
						Bitmap rotatedBMP = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
						this.saveImage(rotatedBMP);
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Runs after the try, so the file is removed even when reading the tag fails, in
				// which case no photo is recorded.
				File f = new File(filename);
				if (f.exists()) {
					f.delete();
				}
				break;
			}
            ((DressDetailActivity)history.get(history.size() - 1).getContext()).populateDressViews();
			
			// Launch intervention
			 if(((MyApplication) this.getApplication()).getGatekeeper().shouldInterveneAction()){
				 ((MyApplication) this.getApplication()).getGatekeeper().launchInterventionDialog(this);
				return; 
			 }
		}
		else {
			// A result other than RESULT_OK only logs a cancel event; nothing is saved or
			// refreshed.
			switch (requestCode) {
			case PICK_GALLERY_IMAGE:
				((MyApplication)this.getApplication()).getAnalytics().track(Identifier.DRESS_DETAIL_ADD_FROM_LIBRARY_CANCEL);
				break;
			case USE_CAMERA_IMAGE:
				((MyApplication)this.getApplication()).getAnalytics().track(Identifier.DRESS_DETAIL_ADD_FROM_CAMERA_CANCEL);
				break;
			}
		}
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 into the app's files directory under a new
	 * random name.
	 */
	private void saveImage(Bitmap img) {
        boolean saved = false;

		String filename = UUID.randomUUID() + ".jpg";
		try {
			File sd = this.getFilesDir();
			if (sd.canWrite()) {
				File destination = new File(sd + "/" + filename);
				FileOutputStream out = new FileOutputStream(destination);
				img.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
                saved = true;
			} else {
				Toast.makeText(this.getApplicationContext(), "SDCARD Not writable.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "The photo could not be saved.", Toast.LENGTH_LONG).show();
		}

        if (saved) {
            // Reads the selection through the static group.
            Dress d = group.selectedDress();

            DressPhoto dp = new DressPhoto();
            dp.filename = filename;

            // Existing photos lose default status and are renumbered from 2 in list order before
            // the new photo goes in front: three photos become 2, 3 and 4, and the new one takes
            // index 0. The whole dress is then saved with the list in this order.
            int sequence = 2;
            for (DressPhoto dpo : d.photos) {
                dpo.isDefault = false;
                dpo.sequence = sequence;
                ++sequence;
            }

            d.photos.add(0, dp);

            DB db = DB.getInstance(this.getApplicationContext());
            db.saveDress(d);
        }
	}

    /**
     * Copies the file named cameraFilename from the images folder on external storage, keeping that
     * name. The photo is recorded only if the source exists and the copy completes without an
     * exception.
     */
    public void saveImage() {
        boolean saved = false;

        String filename = group.cameraFilename;
        try {
            File sd = this.getFilesDir();
            if (sd.canWrite()) {
                File destination = new File(sd + "/" + filename);
                File source = new File(Environment.getExternalStorageDirectory() + "/images/" + filename);

                if (source.exists()) {
                    FileChannel src = new FileInputStream(source).getChannel();
                    FileChannel dst = new FileOutputStream(destination).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    saved = true;
                }
            } else {
                Toast.makeText(this.getApplicationContext(), "SDCARD Not writable.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            System.out.println("Error :" + e.getMessage());
            e.printStackTrace();
        }

        if (saved) {
            Dress d = this.dresses.get(this.selectedDressIndex);

            DressPhoto dp = new DressPhoto();
            dp.filename = filename;

            int sequence = 2;
            for (DressPhoto dpo : d.photos) {
                dpo.isDefault = false;
                dpo.sequence = sequence;
                ++sequence;
            }

            d.photos.add(0, dp);

            DB db = DB.getInstance(this.getApplicationContext());
            db.saveDress(d);
        }
    }

	  /**
	   * Copies the picked file byte for byte into the app's files directory under a new random
	   * name; its format is not checked.
	   */
	  private void saveImage(String imgPath) {
        boolean saved = false;
		String filename = UUID.randomUUID() + ".jpg";

		try {
			File sd = this.getFilesDir();
			if (sd.canWrite()) {
                File destination = new File(sd + "/" + filename);
                File source = new File(imgPath);

                if (source.exists()) {
                    FileChannel src = new FileInputStream(source).getChannel();
                    FileChannel dst = new FileOutputStream(destination).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    saved = true;
                }
			} else {
				Toast.makeText(this.getApplicationContext(), "SDCARD Not writable.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
            e.printStackTrace();
        }

        if (saved) {
                Dress d = this.dresses.get(this.selectedDressIndex);

                DressPhoto dp = new DressPhoto();
                dp.filename = filename;

                int sequence = 2;
                for (DressPhoto dpo : d.photos) {
                    dpo.isDefault = false;
                    dpo.sequence = sequence;
                    ++sequence;
                }

                d.photos.add(0, dp);

                DB db = DB.getInstance(this.getApplicationContext());
                db.saveDress(d);
        }
    }

	 /**
	  * Looks up the file path of a media URI in the DATA column of the first row; managedQuery
	  * ties the cursor to this activity's lifecycle.
	  */
	 public String getPath(Uri contentUri) {
		  String [] proj      = {MediaStore.Images.Media.DATA};
		  Cursor cursor       = managedQuery( contentUri, proj, null, null,null);
		  int column_index    = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		  cursor.moveToFirst();
		  return cursor.getString(column_index);
	 }

	/**
	 * Copies a photo from the app's files directory to the external storage root under a new
	 * random name. The new name is returned in every case, including when storage is not writable,
	 * the source is missing or the copy throws.
	 */
	public String copyPhoto(String filename) {
		String newFilename = UUID.randomUUID() + ".jpg";
		try {
			File sd = Environment.getExternalStorageDirectory();
			if (sd.canWrite()) {
				
				File destination = new File(sd + "/" + newFilename);
				File source = new File(this.getFilesDir() + "/" + filename);

				if (source.exists()) {
					FileChannel src = new FileInputStream(source).getChannel();
					FileChannel dst = new FileOutputStream(destination).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newFilename;
	}
	
	
	/**
	 * Both progress dialogs use this group as their context.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog prgDialog;
		
		switch (id) {
		case DIALOG_UPLOADING_PHOTO:
			prgDialog = new ProgressDialog(this);
			prgDialog.setMessage("Uploading photo...");
			prgDialog.setIndeterminate(true);
			prgDialog.setCancelable(false);
			return prgDialog;
		case DIALOG_POSTING_TO_FACEBOOK:
			prgDialog = new ProgressDialog(this);
			prgDialog.setMessage("Posting to your wall...");
			prgDialog.setIndeterminate(true);
			prgDialog.setCancelable(false);
			return prgDialog;
		default:
			return null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Temporary files are removed only when the group is really finishing, not when it is
		// destroyed to be recreated.
		if (this.isFinishing()) {
			this.resetTempFiles();
		}
		
		super.onDestroy();
	}

}
