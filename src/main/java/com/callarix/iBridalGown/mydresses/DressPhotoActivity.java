/*
 * Shows the photos of the dress currently selected in the shared MyDressesRoot.group state, one
 * page per photo in a ViewFlipper, and offers share, set-as-default and delete actions for the
 * page on screen. The flipper's displayed child is copied into
 * MyDressesRoot.group.selectedPhotoIndex, and the share, default and delete paths use that index
 * to pick the photo from the dress's photo list, so the page order must match the list order.
 * Default-photo changes and deletions are written through DB, then the group is asked to go back
 * and reload the dress detail screen. Dialogs, the email activity and the back key are all routed
 * through the group rather than this activity.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;

import java.io.File;

public class DressPhotoActivity extends Activity {

	public static String TAG = DressPhotoActivity.class.getSimpleName();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dressphotoview);
		
    ((MyApplication) this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_PHOTO_SCREEN);
        
        TextView txtTitle = (TextView) this.findViewById(R.id.navBarTitlePhoto);
        // The title reads the dress the group currently has selected; the leading empty string
        // forces string concatenation even if designer is null.
        Dress d = MyDressesRoot.group.selectedDress();
        txtTitle.setText(""+d.designer+" at "+d.salon.name);
        
        // Pages are built before the navigation buttons are wired, so the flipper already shows
        // the stored selectedPhotoIndex when the user first taps Prev or Next.
        populatePhotoViews();
        
        Button btnBackToDressDetail = (Button) this.findViewById(R.id.btnBackToDressDetail);
        btnBackToDressDetail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				MyDressesRoot.group.back();
				
			}
        });
        
        Button btnShare = (Button) this.findViewById(R.id.btnSharePhoto);
        btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_TAP_SHARE);
				
				launchShareDialog();
			}
		});
        
        Button btnDeletePhoto = (Button) this.findViewById(R.id.btnDeletePhoto);
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_TAP_DELETE);
				
				launchDeleteDialog();
			}
		});
        
        Button btnPrev = (Button) this.findViewById(R.id.btnPrevPhoto);
        btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewFlipper flipper = (ViewFlipper) DressPhotoActivity.this.findViewById(R.id.viewFlipperPhotos);
				// ViewFlipper wraps around, so Prev on the first photo shows the last one; reading
				// getDisplayedChild afterwards keeps selectedPhotoIndex in step with the wrapped
				// position.
				flipper.showPrevious();
				MyDressesRoot.group.selectedPhotoIndex = flipper.getDisplayedChild();
				
				// The gatekeeper check runs after every page flip, so browsing photos can trigger
				// its intervention dialog, shown on the group.
				if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()){
					((MyApplication)getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
				}
			}
        });
        
        Button btnNext = (Button) this.findViewById(R.id.btnNextPhoto);
        btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewFlipper flipper = (ViewFlipper) DressPhotoActivity.this.findViewById(R.id.viewFlipperPhotos);
				flipper.showNext();
				MyDressesRoot.group.selectedPhotoIndex = flipper.getDisplayedChild();
				
				if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()){
					((MyApplication)getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
				}
			}
        });
        
        // Unpaid users get a footer raised by 114 dp, converted to pixels with the screen density:
        // at density 2.0 the bottom margin becomes 228 px, and the int cast drops any fraction.
        if (!((MyApplication)this.getApplication()).getGatekeeper().isPaid()){
            RelativeLayout footerView = (RelativeLayout) this.findViewById(R.id.footerPhotoView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
            layoutParams.bottomMargin = (int)(114*getResources().getDisplayMetrics().density);
        }

        if (((MyApplication) this.getApplication()).getGatekeeper().shouldInterveneAction()){
        	((MyApplication) this.getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
        }
	}
	
	private void populatePhotoViews(){
		
		// Clearing the flipper first means a rebuild never stacks duplicate pages on top of old
		// ones.
		ViewFlipper flipper = (ViewFlipper) DressPhotoActivity.this.findViewById(R.id.viewFlipperPhotos);
		flipper.removeAllViews();
		
		Dress d = MyDressesRoot.group.selectedDress();
		
		// One page is added per photo in list order, so flipper child i shows d.photos[i]; the
		// other methods rely on this to index into the photo list.
		for (DressPhoto dp : d.photos){
			LayoutInflater inflater = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View photoView = inflater.inflate(R.layout.dressphoto_single, null);
			flipper.addView(photoView);
			
			WebView webView = (WebView) photoView.findViewById(R.id.webViewPhotoDetail);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			String html = String.format(
					"<html><head><style>*{margin:0;padding:0;}</style></head><body><img src='%s' width='100%%25'/></body></html>",
					dp.filename);
			// The base URL is the app's private files directory, so the img src, which is just the
			// photo's filename, resolves to a file stored there.
			String baseURL =  "file://" +  getFilesDir() + "/";
			webView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "");
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Restores the page for the stored index; ViewFlipper wraps an index past the last child
		// back to 0.
		flipper.setDisplayedChild(MyDressesRoot.group.selectedPhotoIndex);
	}

	public void launchShareDialog(){
		DressPhoto dp = MyDressesRoot.group.selectedPhoto();
		// The default photo skips the action menu and goes straight to the paid check; other
		// photos get a two-item menu whose second item makes them the default.
		if (dp.isDefault){
			// Sharing is a paid action: unpaid users get the payment dialog instead of the email
			// share.
			if (!((MyApplication)this.getApplication()).getGatekeeper().isPaid()){
				((MyApplication)this.getApplication()).getGatekeeper().launchPaymentDialog();
			}
			else{
				launchEmailShare();
			}
		}
		else{
			final CharSequence[] items = {"Share Photo", "Set as Default Photo"};
		
			AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
			builder.setTitle("Photo Actions");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        
			    	if (item == 0){
			    		((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_TAP_SHARE);
			    		if (!((MyApplication)DressPhotoActivity.this.getApplication()).getGatekeeper().isPaid()){
							((MyApplication)DressPhotoActivity.this.getApplication()).getGatekeeper().launchPaymentDialog();
						}
						else{
							launchEmailShare();
							dialog.cancel();
						}
			    	}
			    	else if (item == 1){
			    		((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_TAP_SET_DEFAULT);
			    		
			    		setDefaultPhoto();
			    		dialog.cancel();
			    	}
			    }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
			builder.show();
		}
	}
	
	public void setDefaultPhoto(){
		Dress d = MyDressesRoot.group.selectedDress();
		// Takes the selected photo out of the list, makes it first with sequence 1, and renumbers
		// the rest from 2 in their existing order. For photos [A,B,C] with index 2: C gets
		// sequence 1, A gets 2, B gets 3, and the list becomes [C,A,B].
		DressPhoto selectedPhoto = d.photos.remove(MyDressesRoot.group.selectedPhotoIndex);
		selectedPhoto.sequence = 1;
		selectedPhoto.isDefault = true;
		
		int sequence = 2;
		for (DressPhoto other : d.photos){
			other.isDefault = false;
			other.sequence = sequence;
			sequence++;
		}
		d.photos.add(0, selectedPhoto);
		
		// Save dress
		DB.getInstance(this.getApplicationContext()).saveDress(d);
		MyDressesRoot.group.backAndReloadDressDetail();
	}
	
	public void launchFacebookShare(){
		
	}
	
	/**
	 * Builds an ACTION_SEND image intent carrying the dress designer and salon as the subject and
	 * the selected photo as an attached file stream.
	 */
	public void launchEmailShare(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/jpg");

		Dress d = MyDressesRoot.group.selectedDress();
		DressPhoto selectedPhoto = d.photos.get(MyDressesRoot.group.selectedPhotoIndex);
		
		String subject = String.format("iBridalGown: %s at %s", d.designer,  d.salon.name);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Could this be the one?");	
		
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Copy file over to SDCard
		MyDressesRoot.group.resetTempFiles();
		String tempFilename = MyDressesRoot.group.copyPhoto(selectedPhoto.filename);
		MyDressesRoot.group.tempFileNames.add(tempFilename);
		// copyPhoto's result is used as a path relative to the external storage root.
		File myFile = new File(android.os.Environment.getExternalStorageDirectory(), tempFilename);
		
		Uri uri = Uri.fromFile(myFile);

		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

		// Started from the group with its request code, so the result goes to the group rather
		// than to this embedded activity.
		MyDressesRoot.group.startActivityForResult(emailIntent, MyDressesRoot.ACTION_SEND_WITH_IMAGES);
	}
	
	public void launchDeleteDialog(){
		final CharSequence[] items = {"I'm Sure. Really Delete.", "Oops, Cancel."};
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
	    // The dress is captured when the dialog opens, but the photo index is read only when the
	    // user confirms.
	    final Dress d = MyDressesRoot.group.dresses.get(MyDressesRoot.group.selectedDressIndex);

	    builder.setTitle("Really Delete this photo?");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            
	        	if (item == 0){
	        		((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_DELETE_REALLY);
	        		
	        		DressPhoto dp = d.photos.get(MyDressesRoot.group.selectedPhotoIndex);
	        		// After the DB delete the group goes back and reloads the detail screen, so
	        		// this screen's pages are not rebuilt in place.
	        		DB.getInstance(DressPhotoActivity.this.getApplicationContext()).deleteDressPhoto(dp, d);
	    		
	                dialog.cancel();
	                
	                MyDressesRoot.group.backAndReloadDressDetail();
	                
	        	}
	    		
	        	else if (item == 1){
	        		((MyApplication)DressPhotoActivity.this.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.PHOTO_DELETE_CANCEL);

	    			dialog.cancel();
	    		}
	        }
	    });
	    builder.show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
   	 	// Back is consumed, returning true, and handed to the group, which moves back within its
   	 	// own view stack instead of letting the default handler finish this activity.
   	 	if (keyCode == KeyEvent.KEYCODE_BACK) {
   	 		MyDressesRoot.group.back();
            retValue = true;
   	 	}
   	 	else {
			retValue = super.onKeyDown(keyCode, event);
   	 	}
		return retValue;
	}
}
