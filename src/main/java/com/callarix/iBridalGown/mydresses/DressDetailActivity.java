/*
 * Shows the dresses in MyDressesRoot.group, one page per dress, in a ViewFlipper. Each page is a
 * WebView loaded with HTML built from a Dress and its Salon, with buttons to edit, share, add a
 * photo to or delete the dress on screen. The activity keeps no state of its own: the dress list,
 * selectedDressIndex, selectedPhotoIndex, cameraFilename and tempFileNames all live on the group,
 * which also hosts the dialogs, pushes child views and receives activity results. Flipping writes
 * the shown child index back to selectedDressIndex, so that index matches the order in which
 * populateDressViews adds one page per entry of group.dresses. Both share choices are gated on the
 * gatekeeper's paid state.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.facebook.FacebookHelper;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.callarix.iBridalGown.structs.MyLocation;
import com.callarix.iBridalGown.structs.Salon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DressDetailActivity extends Activity {

   /**
    * Log tag written by onKeyDown.
    */
   public static String TAG = "DressDetailActivity";

   /**
    * Wires every button after the pages are built, so the handlers act on whatever dress the
    * flipper shows at click time.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before any findViewById call below, since the flipper, footer and
      // buttons all come from it.
      setContentView(R.layout.dressdetailroot);
      ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_DRESS_DETAIL);
      // The gatekeeper may put an intervention dialog on the group; this check runs once on load
      // and again after every prev or next flip.
      if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()) {
    	  ((MyApplication)getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
      }
      // Fills the flipper and moves it to selectedDressIndex before any flip handler can read the
      // displayed child.
      populateDressViews();
      final Button btnBackToList = (Button) findViewById(R.id.btnBackToDressList);
      btnBackToList.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
              // Same path as the hardware back key in onKeyDown.
              MyDressesRoot.group.back();
         }
      });
      final Button btnEditDress = (Button) findViewById(R.id.btnEditDressDetail);
      btnEditDress.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	 ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_EDIT);
             launchEditDress();
         }
      });
      final Button btnShare = (Button) findViewById(R.id.btnShareDress);
      btnShare.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	 ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_SHARE);
             launchShareDialog();
         }
      });
      final Button btnCamera = (Button) findViewById(R.id.btnCamera);
      btnCamera.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	 ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_ADD_PHOTO_ICON);
             launchPhotoDialog();
         }
      });
      final Button btnDeleteDress = (Button) findViewById(R.id.btnDeleteDress);
      btnDeleteDress.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	 ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_DELETE);
             launchDeleteDialog();
         }
      });
      final Button btnPrev = (Button) findViewById(R.id.btnPrevDress);
      btnPrev.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ViewFlipper vf = (ViewFlipper)findViewById(R.id.viewFlipperDresses);
            // ViewFlipper wraps at either end, so going back from the first page shows the last
            // one.
            vf.showPrevious();
            // Reads the index after the flip rather than decrementing, so the wrap is recorded:
            // with 3 dresses, going back from 0 stores 2.
            MyDressesRoot.group.selectedDressIndex = vf.getDisplayedChild();
    		if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()) {
    			((MyApplication)getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
    		}
         }
      });
      final Button btnNext = (Button) findViewById(R.id.btnNextDress);
      btnNext.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ViewFlipper vf = (ViewFlipper)findViewById(R.id.viewFlipperDresses);
            // Going forward from the last page wraps to the first.
            vf.showNext();
            // With 3 dresses, going forward from index 2 stores 0.
            MyDressesRoot.group.selectedDressIndex = vf.getDisplayedChild();
    		if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()) {
    			((MyApplication)getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
    		}
         }
      });
      // Only unpaid installs change the footer; paid ones keep the layout's margin.
      if (!((MyApplication)getApplication()).getGatekeeper().isPaid()) {
         // leave room below the footer for the unpaid version
         RelativeLayout rel = (RelativeLayout)findViewById(R.id.footerDressDetail);
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rel.getLayoutParams();
         // Converts 114 density-independent pixels to pixels, e.g. at a density of 1.5 the margin
         // becomes (int)171.0 = 171 px.
         lp.bottomMargin = (int)(114 * getResources().getDisplayMetrics().density); 
      }
   }

   /**
    * Offers email or Facebook sharing in a list dialog on the group; item positions follow the
    * items array, 0 for email and 1 for Facebook.
    */
   public void launchShareDialog() {
      final CharSequence[] items = {"Share in Email", "Share on Facebook"};
      AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
      builder.setTitle("Share Dress Info");
      builder.setItems(items, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
	         // Unpaid users get the payment dialog in place of either share, so only paid users
	         // reach launchEmailShare or launchFacebookShare.
	         if (!((MyApplication)getApplication()).getGatekeeper().isPaid()) {
    	            ((MyApplication)getApplication()).getGatekeeper().launchPaymentDialog();
    	         }
		 else {
                    // The dialog is cancelled before the share starts, so it does not stay over
                    // the mail app or the Facebook flow.
                    dialog.cancel();
                    launchEmailShare();
		 }
            }
            else if (item == 1) {
	       if (!((MyApplication)getApplication()).getGatekeeper().isPaid()) {
   	            ((MyApplication)getApplication()).getGatekeeper().launchPaymentDialog();
	       }
	       else {
                  dialog.cancel();
                  launchFacebookShare();
	       }
            }
         }
      });
      // Cancel is tracked as its own analytics event, apart from picking a share option.
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
        	    ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_CANCEL_SHARE);
                dialog.cancel();
            }
      });
      builder.show();
   }

   /**
    * Tracks the tap, then hands the group, this activity and the group's selected dress to
    * FacebookHelper.
    */
   public void launchFacebookShare() {
      ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_SHARE_FACEBOOK);
      FacebookHelper.shareDress(MyDressesRoot.group, this, MyDressesRoot.group.selectedDress());
   }
   
   /**
    * Builds an HTML mail about the selected dress and its salon, attaches a copy of each photo,
    * and starts the send through the group so the result comes back with ACTION_SEND_WITH_IMAGES.
    */
   public void launchEmailShare() {
      ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_SHARE_EMAIL);
      // SEND_MULTIPLE allows EXTRA_STREAM to carry a list of Uris, one per photo.
      Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
      emailIntent.setType("text/html");
      Dress dress = MyDressesRoot.group.selectedDress();
      // For designer "X" at salon "Y" the subject is "iBridalGown: X at Y"; a null designer is
      // printed by String.format as "null".
      String subject = String.format("iBridalGown: %s at %s", dress.designer, dress.salon.name);
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      StringBuilder body = new StringBuilder();
      body.append("<html>")
          .append("<head>")
          .append("</head>")
          .append("<body style='font-family:Arial, Helvetica, sans-serif'>")
	  .append("<div style='background-color:#999;padding:24px;'>")
	  .append("<div style='background-color:#fff;padding:24px;'>")
	  .append("<div style='position:absolute;margin-left:25px;'>")
	  .append("Could this be the one? Check out this wedding dress and let me know what you think!")
          .append("<p style='vertical-align:middle'>")
          .append("<b>via iBridalGown</b> - ")
          .append("<a href='http://www.dress-app.example'>Blog</a> - ")
          .append("<a href='http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=APP_STORE_ID&mt=8'>iPhone App</a> - ")
          .append("<a href='http://market.android.com/details?id=com.example.dressapp'>Android App</a> - ")
          .append("<a href='http://www.facebook.com/pages/example-page/000000000000000'>Facebook</a> - ")
          .append("<a href='http://twitter.com/example'>Twitter</a>")
          .append("</p>")
          .append("</div>")
          .append("<hr style='clear:both' />")
          .append("<div style='float:left;width:50%'>")
          .append("<b>About The Gown</b>")
          .append("<p style='margin-left:10px;'>");
      // Each dress field is written only when it is non-null and not empty; most fields are
      // trimmed first, so a style of "  " is skipped.
      if (dress.designer != null && !dress.designer.trim().equals("")) {
    	  body.append(String.format("<i>Designer:</i> %s<br/>", dress.designer));
      }
      if (dress.style != null && !dress.style.trim().equals("")) {
    	  body.append(String.format("<i>Style:</i> %s<br/>", dress.style));
      }
      if (dress.silhouette != null && !dress.silhouette.trim().equals("")) {
   	      body.append(String.format("<i>Silhouette:</i> %s<br/>", dress.silhouette));
      }
      if (dress.neckline != null && !dress.neckline.trim().equals("")) {
    	  body.append(String.format("<i>Neckline:</i> %s<br/>", dress.neckline));
      }
      if (dress.sleeves != null && !dress.sleeves.trim().equals("")) {
    	  body.append(String.format("<i>Sleeves:</i> %s<br/>", dress.sleeves));
      }
      if (dress.train != null && !dress.train.trim().equals("")) {
   	      body.append(String.format("<i>Train:</i> %s<br/>", dress.train));
       }
       if (dress.fabric != null && !dress.fabric.trim().equals("")) {
    	   body.append(String.format("<i>Fabric:</i> %s<br/>", dress.fabric));
       }
      if (dress.price != null && !dress.price.equals("")) {
    	   body.append(String.format("<i>Price:</i> %s<br/>", dress.price));
      }
       if (dress.notes != null && !dress.notes.trim().equals("")) {
    	   body.append(String.format("<i>Notes:</i> %s<br/>", dress.notes));
       }
       body.append("</p>")
           .append("</div>");
       // The salon half repeats the dress half: a heading, then one line per field that is
       // present.
       Salon salon = dress.salon;
       MyLocation loc = salon.location;
       body.append("<div style='float:left;width:50%'>")
         .append("<b>About The Salon</b>")
         .append("<p style='margin-left:10px;'>");
       // The name needs only to be non-null, so an empty name still prints an empty Name line.
       if (salon.name != null) {
     	  body.append(String.format("<i>Name:</i> %s<br/>", salon.name));
       }
       if (loc != null && loc.address != null && !loc.address.trim().equals("")) { 
     	   // The address is both the link text and the map query. When the salon has a name, the
     	   // query is prefixed with it: name "Y" and address "1 Main St" give the query "Y,1 Main
     	   // St".
     	   body.append("<i>Address</i>: <a href='http://maps.google.com/?q=");
    	   if (salon.name != null) {
       			body.append(String.format("%s,", salon.name));
    	   }
    	   body.append(loc.address)
       			.append("'>")
       			.append(loc.address)
       			.append("</a><br/>");
       }
       if (salon.phone != null && !salon.phone.trim().equals("")) {
     	  body.append(String.format("<i>Phone: </i> %s<br/>", salon.phone));
       }
       if (salon.contact != null && !salon.contact.trim().equals("")) {
     	  body.append(String.format("<i>Contact:</i> %s<br/>", salon.contact));
       }
       if (salon.website != null && !salon.website.trim().equals("")) {
     	  // The website is used unchanged as both href and link text.
     	  body.append(String.format("<i>Website:</i> <a href='%s'>%s</a>", salon.website, salon.website));
       }
       body.append("</p>")
           .append("</div>");
       // A fixed footer closes the two nested background divs opened at the top of the body.
       body.append("<hr style='clear:both;' />") 
       	   .append("<p><center>")
       	   .append("As seen in Town &amp; Country Weddings and Brides magazine...<br/>")
       	   .append("With iBridalGown for <a href='http://itunes.apple.com/WebObjects/MZStore.woa/wa/viewSoftware?id=APP_STORE_ID&mt=8'>iPhone</a> and <a href='http://market.android.com/details?id=com.example.dressapp'>Android</a>,<br/>")
       	   .append("finding the perfect bridal gown just got a whole lot easier!<br/>")
       	   .append("iBridalGown helps you organize your search for the perfect dress!<br/>")
       	   .append("Visit us on the web at <a href='http://www.dress-app.example'>www.dress-app.example</a>")
       	   .append("</center></p>")
           .append("</div>")
           .append("</div>")
           .append("</body>")
           .append("</html>");
       // Html.fromHtml turns the markup into styled text before it is put in EXTRA_TEXT; the
       // intent type stays text/html.
       emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body.toString()));
       // Asks the platform to let the receiving app read the attached Uris.
       emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       // Clears the files listed for the previous share, so tempFileNames ends up holding only the
       // copies made for this mail.
       MyDressesRoot.group.resetTempFiles();
       if (dress.photos != null && dress.photos.size() > 0) {
          ArrayList<Uri> uris = new ArrayList<Uri>();
          for (DressPhoto dp : dress.photos) {
              // The name returned by copyPhoto is resolved against the external storage root to
              // build the attachment Uri. It is also recorded so the next resetTempFiles can clear
              // it.
              String tempFilename = MyDressesRoot.group.copyPhoto(dp.filename);
              MyDressesRoot.group.tempFileNames.add(tempFilename);
        	  Uri fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tempFilename));
        	  uris.add(fileUri);
          }
          // Set only when the dress has photos; a dress without photos is sent as text alone.
          emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
       } 
       // prefer Gmail when it is installed
       PackageManager pm = getPackageManager();
       // Lists every activity that can take this intent, so the loop below can pick one.
       List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
       ResolveInfo best = null;
       for (final ResolveInfo info : matches) {
    	   // The loop does not break, so if several activities match, the last one in the list
    	   // wins. A match is a package ending in ".gm" or a class name containing "gmail" in any
    	   // case.
    	   if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
    		   best = info;
    	   }
       }
       if (best != null) {
    	   // Pins the intent to that activity. With no match the intent stays implicit, and the
    	   // system resolves it as usual.
    	   emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
       }
       // The request code tells this result apart from the camera and gallery launches, which
       // return to the same group.
       MyDressesRoot.group.startActivityForResult(emailIntent, MyDressesRoot.ACTION_SEND_WITH_IMAGES);
   }

   /**
    * Each time it opens, this stores a fresh random UUID + ".jpg" name in group.cameraFilename,
    * even if the user then cancels. It then offers the camera at item 0 or the gallery at item 1.
    */
   public void launchPhotoDialog() {
      String filename = UUID.randomUUID() + ".jpg";
      MyDressesRoot.group.cameraFilename = filename;
      final CharSequence[] items = {"Add From Camera", "Add From Library"};
      AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
      builder.setTitle("Add Photo");
      builder.setItems(items, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
            	((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_ADD_FROM_CAMERA);
                launchCamera();
            }
            else if (item == 1) {
            	((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_ADD_FROM_LIBRARY);
                launchGallery();
            }
         }
      });
      // Only this Cancel button logs the photo-cancel event.
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
          	((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_CANCEL_ADD_PHOTO);
              dialog.cancel();
          }
      });
      builder.show();
   }

   /**
    * Asks before deleting. Item 0 removes the dress and item 1 only closes the dialog.
    */
   public void launchDeleteDialog() {
      final CharSequence[] items = {"I'm Sure. Really Delete.", "Oops, Cancel."};
      AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
      // The dress is captured once when the dialog is built, so the delete handler removes that
      // exact dress even if the index changes later.
      final Dress d = MyDressesRoot.group.dresses.get(MyDressesRoot.group.selectedDressIndex);
      // For designer "X" and salon "Y" the title reads "Really Delete X at Y?"; a null designer
      // appears as "null".
      builder.setTitle("Really Delete " + d.designer + " at " + d.salon.name + "?");
      builder.setItems(items, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int item) {
            if (item == 0) {
            	((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_DELETE_REALLY);
                // The dress is removed from the database first, then backAndReloadDressesList
                // moves the group back to the list.
                DB.getInstance(getApplicationContext()).removeDress(d);
                dialog.cancel();
                MyDressesRoot.group.backAndReloadDressesList();
            }
            else if (item == 1) {
                ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_DELETE_CANCEL);
                dialog.cancel();
            }
         }
      });
      builder.show();
   }

   /**
    * Creates the images folder under external storage if needed; mkdirs returns false without
    * error when it already exists. It then asks a camera app to write the full-size picture to
    * images/myPic2.jpg, with the result going to the group under USE_CAMERA_IMAGE.
    */
   public void launchCamera() {
      File file = new File(Environment.getExternalStorageDirectory() + "/images");
      file.mkdirs();
      File cameraFile = new File(file+"/myPic2.jpg");
      Uri outputFileUri = Uri.fromFile(cameraFile);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);                   
      intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
      MyDressesRoot.group.startActivityForResult(intent, MyDressesRoot.USE_CAMERA_IMAGE);
   }

   public void launchGallery() {
      Intent gallery = new Intent();
      gallery.setType("image/*");
      gallery.setAction(Intent.ACTION_GET_CONTENT);
      MyDressesRoot.group.startActivityForResult(Intent.createChooser(gallery, "Select Photo"), MyDressesRoot.PICK_GALLERY_IMAGE);
   }

   /**
    * Runs AddDressActivity inside the group's LocalActivityManager and pushes its decor view onto
    * the group's view stack instead of starting a separate window.
    */
   public void launchEditDress() {
      Intent i = new Intent(getApplicationContext(), AddDressActivity.class);
      // With LocalActivityManager, CLEAR_TOP makes a fresh AddDressActivity under the id
      // "AddDressActivity" in place of reusing the one already there.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      View view = MyDressesRoot.group.getLocalActivityManager().startActivity("AddDressActivity", i).getDecorView();
      MyDressesRoot.group.pushView(view);
   }
   
   /**
    * Rebuilds one flipper page per dress, in list order, so child index i shows
    * group.dresses.get(i).
    */
   public void populateDressViews() {
      ViewFlipper vf = (ViewFlipper)findViewById(R.id.viewFlipperDresses);
      // Clearing first means calling this again does not stack duplicate pages.
      vf.removeAllViews();
      for (Dress d : MyDressesRoot.group.dresses) {
         LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated without a parent, then attached by addView just below.
         View v = inflater.inflate(R.layout.dressdetail_singledress, null);
         vf.addView(v);
         WebView wv = (WebView)v.findViewById(R.id.webViewDressDetail);
         String html = buildHtml(d);
         String baseURL = "file://" + getFilesDir() + "/";
         wv.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", "");
         // A transparent background lets the layout behind the WebView show through.
         wv.setBackgroundColor(Color.TRANSPARENT);
         // Catches every link tap in the page; returning true stops the WebView from loading the
         // URL itself.
         wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
 	       // photo links open the photo viewer, anything else goes to an external app
 	       if (url.startsWith("http://photo_")) {
               		((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_TAP_EXISTING_PHOTO);
	       		// The filename after the prefix is not read; the photo view always opens at index
	       		// 0.
	       		MyDressesRoot.group.selectedPhotoIndex = 0;
                        launchDressPhotoView();
 	       }
               else {
				   MyDressesRoot.group.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			   }
               return true;
            }
         });
      }
      // Runs after every page is added; ViewFlipper wraps an index past either end back into
      // range.
      vf.setDisplayedChild(MyDressesRoot.group.selectedDressIndex);
   }
   
   /**
    * Opens DressPhotoActivity the same way launchEditDress opens the editor, starting from the
    * first photo.
    */
   public void launchDressPhotoView() {
      MyDressesRoot.group.selectedPhotoIndex = 0;
      Intent i = new Intent(getApplicationContext(), DressPhotoActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      View view = MyDressesRoot.group.getLocalActivityManager().startActivity("DressPhotoActivity", i).getDecorView();
      MyDressesRoot.group.pushView(view);
   }
        
   /**
    * Builds the full page: shared CSS, then a fixed-size box holding the title, dress and salon
    * sections in that order.
    */
   private String buildHtml(Dress d) {
      StringBuffer html = new StringBuffer();
      html.append("<html><head>");
      // Fits the page to the device width and turns off zoom, so the fixed-size box below is not
      // rescaled.
      html.append("<meta name='viewport' content='width=device-width, user-scalable=no initial-scale=1.0' />");
      html.append("<style type='text/css'>");
      html.append("body,td {");
      html.append("margin:0px;");
      html.append("padding:0px;");
      html.append("font-family:Futura;");
      html.append("font-size:12px;");
      html.append("overflow:hidden;");
      html.append("}");
      html.append("#title {");
      html.append("text-align:center;");
      html.append("background-color: #DBD9DA;");
      html.append("border-color: -moz-use-text-color #CCCCCC #CCCCCC;");
      html.append("font-size:16px;");
      html.append("}");
      html.append("#photos {");
      html.append("background-color: #DBD9DA;");
      html.append("border-color: -moz-use-text-color #CCCCCC #CCCCCC;");
      html.append("}");
      html.append("#dress {");
      html.append("position:relative;");
      html.append("background-color: #DBD9DA;");
      html.append("border-color: -moz-use-text-color #CCCCCC #CCCCCC;");
      html.append("}");
      html.append("#tapphotos{\t");
      html.append("text-align:right;");
      html.append("}");
      html.append("#salon {");
      html.append("background-color: #DBD9DA;");
      html.append("border-color: -moz-use-text-color #CCCCCC #CCCCCC;");
      html.append("}");
      // Gives every section the same padding, margins, rounded corners and right and bottom
      // borders; each section div carries this class.
      html.append(".section {");
      html.append("line-height:20px;");
      html.append("padding:8px 12px 4px 12px;");
      html.append("margin:2px 2px 2px 2px;");
      html.append("border-radius: 5px;");
      html.append("border-right: 1px solid #CCCCCC;");
      html.append("border-style: none solid solid;");
      html.append("border-width: 0 1px 1px;");
      html.append("}");
      html.append("</style>");
      html.append("</head>");
      html.append("<body>");
      // The body is a fixed 319 by 291 pixel box, and the body style hides overflow, so content
      // past that size is cut off.
      html.append("<div style='height:291px;width:319px;padding:0px;margin:0px'>");
      html.append(buildTitleSection(d));
      html.append(buildDressSection(d));
      html.append(buildSalonSection(d));
      html.append("</div>");
      html.append("</body></html>");
      return html.toString();
   }

   private String buildTitleSection(Dress d) {
      // For designer "X" and salon "Y" the title bar shows "X at Y" in bold; null values print as
      // "null".
      return String.format("<div id='title' class='section'><b>%s at %s</b></div>", d.designer, d.salon.name);
   }

   /**
    * Builds the gown block, with a right-floated photo column when the dress has photos.
    */
   private String buildDressSection(Dress d) {
      StringBuffer dressSection = new StringBuffer();
      String photoHtml = "";
      String photoFilename = "";
      // With no photos, photoHtml stays empty and the text starts the block directly.
      if (d.photos != null && d.photos.size() > 0) {
         photoHtml += ("<div style='float:right;text-align:center'>");
         for (DressPhoto p : d.photos) {
            // Every photo marked default gets its own thumbnail link, and photoFilename keeps the
            // last one. If none is default, photoFilename stays "" and only the count link is
            // written.
            if (p.isDefault) {
               photoFilename = p.filename;
               photoHtml += (String.format("<a href='http://photo_%s'><img src='%s' width='130' border='0' align='right'/></a>", photoFilename, photoFilename));
            }   
         }
         photoHtml += (String.format("<div id='tapphotos'><a href='http://photo_%s'>Tap to view Photos (%d)</a></div>", Environment.getExternalStorageDirectory() + "/" + photoFilename, d.photos.size()));
         photoHtml += "</div>";
      }
      dressSection.append("<div id='dress' class='section'>");
      dressSection.append("<table border='0' cellspacing='0' cellpadding='0' width='100%25'><tr><td style='line-height:20px'>");
      // The photo column goes first in the cell so it floats right and the text wraps beside it;
      // the designer line is always written.
      dressSection.append(String.format("%s<span style='font-size:14px'>About the Gown</span><br/><i>Designer:</i> %s<br/>", photoHtml, d.designer));
      // Each optional field shows only when it is non-null and not empty; sleeves is the one field
      // trimmed before the test.
      if (d.style != null && !d.style.equals("")) {
         dressSection.append(String.format("<i>Style:</i> %s<br/>", d.style));
      }
      if (d.silhouette != null && !d.silhouette.equals("")) {
         dressSection.append(String.format("<i>Silhouette:</i> %s<br/>", d.silhouette));
      }
      if (d.neckline != null && !d.neckline.equals("")) {
         dressSection.append(String.format("<i>Neckline:</i> %s<br/>", d.neckline));
      }
      if (d.sleeves != null && !d.sleeves.trim().equals("")) {
         dressSection.append(String.format("<i>Sleeves:</i> %s<br/>", d.sleeves));
      }
      if (d.train != null && !d.train.equals("")) {
         dressSection.append(String.format("<i>Train:</i> %s<br/>", d.train));
      }
      if (d.fabric != null && !d.fabric.equals("")) {
         dressSection.append(String.format("<i>Fabric:</i> %s<br/>", d.fabric));
      }
      if (d.price != null && !d.price.equals("")) {
         dressSection.append(String.format("<i>Price:</i> %s<br/>", d.price));
      }
      if (d.notes != null && !d.notes.equals("")) {
         dressSection.append(String.format("<i>Notes:</i> %s<br/>", d.notes));
      }
      dressSection.append("</td></tr></table>");
      // The empty clear:both div ends the float, so the salon section starts below the photo
      // column.
      dressSection.append("</div><div style='clear:both'></div>");
      return dressSection.toString();
   }

   /**
    * Builds the salon block: the name line is always written, then address, phone, contact and
    * website when each is non-null and not empty.
    */
   private String buildSalonSection(Dress d) {
      StringBuffer salonHtml = new StringBuffer();
      Salon salon = d.salon;
      salonHtml.append(String.format("<div id='salon' class='section'><span style='font-size:14px'>Where I Found It</span><br/>%s<br/>", d.salon.name));
      MyLocation loc = salon.location;
      if (loc != null && loc.address != null && !loc.address.equals("")) {
         // The map query joins name and address with a comma, e.g. "Y,1 Main St", and the address
         // is the link text.
         salonHtml.append(String.format("<a href='http://maps.google.com/?q=%s,%s'>%s</a><br/>", salon.name, loc.address, loc.address));
      }
      if (salon.phone != null && !salon.phone.equals("")) {
         // A tel: link; tapping it goes through shouldOverrideUrlLoading, which hands it to
         // ACTION_VIEW.
         salonHtml.append(String.format("<i>Phone: </i> <a href='tel:%s'>%s</a><br/>", salon.phone, salon.phone));
      }
      if (salon.contact != null && !salon.contact.equals("")) {
         salonHtml.append(String.format("<i>Contact:</i> %s<br/>", salon.contact));
      }
      if (salon.website != null && !salon.website.equals("")) {
         // The website link is opened outside the app by the same link handler.
         salonHtml.append(String.format("<i>Website:</i> <a href='%s'>%s</a>", salon.website, salon.website));
      }
      salonHtml.append("</div>");
      return salonHtml.toString();
   }

   /**
    * Routes the back key to group.back and returns true so the default back handling does not also
    * run; other keys go to the superclass.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event){
       Log.d(TAG, "onKeyDown");
       boolean result = true;
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           MyDressesRoot.group.back();
       }
       else {
           result = super.onKeyDown(keyCode, event);
       }
       return result;
   }
     

}
