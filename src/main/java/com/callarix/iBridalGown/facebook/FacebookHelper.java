/*
 * Shares a dress to Facebook through one shared helper instance. share checks that the dress has
 * photos, then either asks for confirmation or runs Facebook authorization first. Confirming leads
 * to continueUploadProcess, which either re-uploads the default photo or reuses the one already
 * stored. An upload runs uploadPhoto on a worker thread: it posts the image, fetches the photo's
 * picture URL, saves the dress through DB and schedules publishStream, which posts the dress
 * details to the user's feed. The steps share mDress, mGroupActivity and the facebook session, and
 * swap progress dialogs by the ids ALERT_UPLOADING and ALERT_POSTING through the group activity's
 * showDialog and removeDialog.
 */
package com.callarix.iBridalGown.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.db.DB;
import com.callarix.iBridalGown.structs.Dress;
import com.callarix.iBridalGown.structs.DressPhoto;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Passed to the Facebook client built in doFacebookAuth and sent again as app_id in the feed
     * post.
     */
    private String kAppId;
    /**
     * Null until doFacebookAuth first runs; share reuses it only while isSessionValid reports
     * true, otherwise authorization builds a new client.
     */
    private Facebook facebook;
    /**
     * Overwritten by every share call and read later by the worker threads, so a second share
     * before the first finishes changes which dress is saved and posted.
     */
    private Dress mDress;
    /**
     * Set only by the first getInstance call; shareDress passes the application context, which is
     * used for the files directory, DB and logout.
     */
    private Context mContext;
    /**
     * Receives all dialogs and is the target of runOnUiThread from the worker threads.
     */
    private Activity mGroupActivity;
    private static FacebookHelper _instance;
    
    /**
     * Dialog ids passed to the group activity's showDialog and removeDialog; ALERT_UPLOADING
     * covers uploadPhoto and ALERT_POSTING covers publishStream.
     */
    static final int ALERT_UPLOADING = 0;
    static final int ALERT_POSTING = 1;

    public FacebookHelper(Context ctx) {
        super();
        mContext = ctx;
        kAppId = "YOUR_FACEBOOK_APP_ID";
    }

    /**
     * Synchronized so concurrent first calls build only one instance; ctx is ignored on every call
     * after the first.
     */
    public synchronized static FacebookHelper getInstance(Context ctx) {

        if (_instance == null) {
            _instance = new FacebookHelper(ctx);
        }

        return _instance;
    }
    
    /**
     * The second activity is used only for its application context; dialogs are shown on
     * groupActivity.
     */
    public static void shareDress(Activity groupActivity, Activity activity, Dress dress) {
        FacebookHelper fb = FacebookHelper.getInstance(activity.getApplicationContext());
        fb.share(groupActivity, activity, dress);
    }

    /**
     * Chooses the first step: a dress with a null or empty photo list gets the no-photos dialog,
     * one with photos and a valid session gets the confirm dialog, and otherwise authorization
     * runs and its onComplete opens the confirm dialog.
     */
    public void share(Activity groupActivity, Activity activity, Dress dress) {

        mGroupActivity = groupActivity;
        mDress = dress;
        
        if (mDress.photos == null || mDress.photos.size() == 0)
            showNoPhotosDialog();
        else {
            if (facebook != null && facebook.isSessionValid()) 
                beginUploadProcess();
            else 
                doFacebookAuth();
        }
        
    }
    
    /**
     * Only informs the user; its OK button logs a share cancel with the reason and closes the
     * dialog.
     */
    private void showNoPhotosDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mGroupActivity).create();
        alertDialog.setTitle("No Photo");
        alertDialog.setMessage("Please add at least one photo to this dress in order to post the information and photo on your Facebook wall.");

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MyApplication) mGroupActivity.getApplication()).getAnalytics().trackDressDetailShareFacebookCancel("No photos for dress");
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }
    
    /**
     * Yes continues to the upload choice, Logout logs the user out of Facebook, and Cancel logs a
     * cancel; only Yes moves the share forward.
     */
    private void beginUploadProcess() {
        AlertDialog alertDialog = new AlertDialog.Builder(mGroupActivity).create();
        alertDialog.setTitle("Post to Facebook");
        alertDialog.setMessage("Post dress info and default photo to your Facebook wall?");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        continueUploadProcess();
                    }
                });
        
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MyApplication) mGroupActivity.getApplication()).getAnalytics().trackDressDetailShareFacebookCancel("User logout");
                        // Logout errors are only printed, and the share simply stops here.
                        try {
                            facebook.logout(mContext);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((MyApplication) mGroupActivity.getApplication()).getAnalytics().trackDressDetailShareFacebookCancel("User cancelled");
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }
    
   /**
    * Returns the first photo flagged isDefault, or the first photo if none carries the flag.
    */
   private DressPhoto getDefaultPhoto() {
       // A null photo list would fail here, so callers check the list first.
       for(DressPhoto dp : mDress.photos)
           if(dp.isDefault) return dp;
       return mDress.photos.get(0);
   }
    
    /**
     * Re-checks the photo list because this runs from a dialog click, after share's check. A
     * non-empty thumbnailUrl means an earlier upload was saved, so the user chooses between
     * uploading again and reusing it; a null or empty one goes straight to uploading.
     */
    private void continueUploadProcess() {
        
        if(mDress.photos != null && mDress.photos.size() > 0) {
           
            DressPhoto defaultPhoto = getDefaultPhoto();
           
            if(defaultPhoto.thumbnailUrl != null && !defaultPhoto.thumbnailUrl.equals("") ) {
                AlertDialog alertDialog = new AlertDialog.Builder(mGroupActivity).create();
                alertDialog.setTitle("Photo already uploaded.");
                alertDialog.setMessage("The default photo for this dress has already been uploaded to Facebook. You can upload it again, or use the one your previously uploaded.");
   
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Upload Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        mGroupActivity.showDialog(ALERT_UPLOADING);
                        Handler serviceHandler = new Handler();
                        UploadPhotoTask task = new UploadPhotoTask();
                        // The Handler is created on the click thread, so the task starts on that
                        // thread's looper one second later, after the progress dialog has been
                        // shown, and runs the upload on a thread of its own.
                        serviceHandler.postDelayed(task, 1000);
                    }
                });
   
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Use Existing", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Skips uploadPhoto and posts with the fbid and thumbnailUrl already
                        // stored on the default photo.
                        mGroupActivity.showDialog(ALERT_POSTING);
                        Handler serviceHandler = new Handler();
                        PublishStreamTask task = new PublishStreamTask();
                        serviceHandler.postDelayed(task, 1000);
                    }
                });
               
                alertDialog.show();
            } else {
                // Same delayed start as Upload Again: the progress dialog is shown before the task
                // is scheduled.
                mGroupActivity.showDialog(ALERT_UPLOADING);
                Handler serviceHandler = new Handler();
                UploadPhotoTask task = new UploadPhotoTask();
                serviceHandler.postDelayed(task, 1000);
            }
        }
    }
      
    /**
     * Runs on the thread started by UploadPhotoTask, so its network calls stay off the UI thread,
     * and every change to dialogs is sent back with runOnUiThread.
     */
    private void uploadPhoto() {
        try {
            DressPhoto photo = getDefaultPhoto();

            Bundle parameters = new Bundle();
            // The caption joins designer and salon name, so designer A at salon B gives "A at B".
            parameters.putString("caption", String.format("%s at %s", mDress.designer, mDress.salon.name));
            // The photo is read from the app's private files directory under the name stored on
            // the DressPhoto.
            String filepath = mContext.getFilesDir() + "/" + photo.filename;
            File imagefile = new File(filepath);
            FileInputStream fis = new FileInputStream(imagefile);
            // decodeStream returns null for a file it cannot decode; compress then throws, and the
            // catch below reports the failure.
            Bitmap bi = BitmapFactory.decodeStream(fis);
            fis.close();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100, whatever format the stored file had, and sends
            // the bytes as the picture parameter.
            bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            parameters.putByteArray("picture", data);
            // Make an API call to add the photo
            String graphPath = "me/photos";
            String response = facebook.request(graphPath, parameters, "POST");
            // Extract the id of the newly uploaded photo from the response
            JSONObject responseObj = new JSONObject(response);
            // Set on the DressPhoto held in mDress.photos, so the saveDress call below stores it
            // with the dress.
            photo.fbid = responseObj.getString("id");

            // Make an API call to retrieve the URL of the newly uploaded photo
            graphPath = photo.fbid;
            response = facebook.request(graphPath);
            // Extract the url of the newly uploaded photo from the response
            JSONObject photoResponseObj = new JSONObject(response);
            // If this second request fails, fbid is already set in memory but the dress is not
            // saved, so a later share still sees no thumbnailUrl and uploads again.
            photo.thumbnailUrl = photoResponseObj.getString("picture");

            // Saving both values makes the next share of this dress find a thumbnailUrl and offer
            // Upload Again or Use Existing.
            DB.getInstance(mContext).saveDress(mDress);

            // Dialogs and the new Handler must be created on the UI thread, which is why this
            // hand-off follows the network work.
            mGroupActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Dismiss the Please wait dialog and let the user know that the
                    // photo
                    // was successfully uploaded
                    mGroupActivity.removeDialog(ALERT_UPLOADING);
                    mGroupActivity.showDialog(ALERT_POSTING);
                    // Publish the stream after a short delay
                    Handler serviceHandler = new Handler();
                    PublishStreamTask task = new PublishStreamTask();
                    serviceHandler.postDelayed(task, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showFailedDialog(ALERT_UPLOADING, "Your photo could not be uploaded to Facebook. Please try again later.");
        }
    }

    /**
     * Runs on the thread started by PublishStreamTask; reads the dress and its default photo's
     * fbid, so either uploadPhoto or a stored upload must have set that id first.
     */
    private void publishStream() {
        Bundle params = new Bundle();
        String dressString = String.format("%s at %s", mDress.designer, mDress.salon.name);

        params.putString("app_id", kAppId);
        params.putString("name", "Could this be the one? Click here to see a picture and help me decide on this wedding dress.");
        params.putString("caption", dressString);
        // Only non-empty fields are added, so designer A with an empty style gives
        // {"Designer":"A"} and the Style key is left out.
        JSONObject properties = new JSONObject();
        if (!mDress.designer.equals(""))
            try {
            properties.put("Designer", mDress.designer);
            } catch(Exception ex) {}

        if (!mDress.style.equals(""))
            try {
            properties.put("Style", mDress.style);
            } catch(Exception ex) {}

        if (!mDress.silhouette.equals(""))
            try {
            properties.put("Silhouette", mDress.silhouette);
            } catch(Exception ex) {}

        if (!mDress.neckline.equals(""))
            try {
            properties.put("Neckline", mDress.neckline);
            } catch(Exception ex) {}

        if (!mDress.sleeves.equals(""))
            try {
            properties.put("Sleeves", mDress.sleeves);
            } catch(Exception ex) {}

        if (!mDress.train.equals(""))
            try {
            properties.put("Train", mDress.train);
            } catch(Exception ex) {}

        if (!mDress.fabric.equals(""))
            try {
            properties.put("Fabric", mDress.fabric);
            } catch(Exception ex) {}

        if (!mDress.notes.equals(""))
            try {
            properties.put("Notes", mDress.notes);
            } catch(Exception ex) {}

        // The properties object is sent as one JSON string.
        params.putString("properties", properties.toString());

        // Stays false if any caught exception is thrown, which leads to the failure dialog instead
        // of the success one.
        boolean posted = false;
        try {
            DressPhoto defaultPhoto = getDefaultPhoto();

            // The link is the photo's Facebook page, built from the fbid stored on the default
            // photo.
            String pictureUrl = String.format("http://www.facebook.com/photo.php?fbid=%s", defaultPhoto.fbid);
            params.putString("link", pictureUrl);
            String encodedUrl = URLEncoder.encode(defaultPhoto.thumbnailUrl, "utf-8");
            String proxyUrl = String.format("http://www.weddingshare.example/image.php?url=%s", encodedUrl);
            proxyUrl = "http://www.weddingshare.example/images/logo-75.jpg";
            params.putString("picture", proxyUrl);

            // The response is not read; completing without an exception is what counts as posted.
            facebook.request("me/feed", params, "POST");
            posted = true;

        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Either way the posting dialog is removed; only a request that completed is reported as
        // posted.
        if (!posted) {
            showFailedDialog(ALERT_POSTING, "Your dress information could not be posted to Facebook. Please try again later.");
            return;
        }
        // Runs on the UI thread because the worker thread cannot touch dialogs.
        mGroupActivity.runOnUiThread(new Runnable() {
            public void run() {
                mGroupActivity.removeDialog(ALERT_POSTING);
                showAllDoneDialog();
            }
        });
    }

    /**
     * Removes the given progress dialog and tells the user that the share failed. Called from the
     * upload and publish threads, so it runs its work on the UI thread.
     */
    private void showFailedDialog(final int progressDialogId, final String message) {
        mGroupActivity.runOnUiThread(new Runnable() {
            public void run() {
                mGroupActivity.removeDialog(progressDialogId);
                showOkDialog("Post Failed", message);
            }
        });
    }

    /**
     * Always reached on the UI thread from publishStream; logs the completed share before telling
     * the user.
     */
    private void showAllDoneDialog() {
        ((MyApplication)mGroupActivity.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_SHARE_FACEBOOK_COMPLETE);

        showOkDialog("Post Successful", "Your dress information and photo have been posted to Facebook.");
     }

    /**
     * An alert with the given title and message and one OK button that closes it.
     */
    private void showOkDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mGroupActivity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
     }

    /**
     * Authorize with Facebook and upload the selected photo of the selected
     * dress.
     */
    public void doFacebookAuth() {
        // A new client each call replaces any earlier one, so its session state comes from the
        // library rather than from this helper.
        facebook = new Facebook(kAppId);

        if (!facebook.isSessionValid()) {
            ((MyApplication)mGroupActivity.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_FACEBOOK_CONNECT_BEGIN);

            // Forces the login dialog with these permissions; only onComplete continues the share,
            // by reopening the confirm dialog.
            facebook.authorizeForceDialog(mGroupActivity, new String[] { "read_stream", "publish_stream",
                    "offline_access", "user_photos", "create_note", "user_likes" }, new Facebook.DialogListener() {
                // A Facebook error is only printed, without an analytics event, unlike the other
                // failure callbacks.
                public void onFacebookError(FacebookError e) {
                    e.printStackTrace();
                }

                public void onError(DialogError e) {
                    ((MyApplication)mGroupActivity.getApplication()).getAnalytics().trackDressDetailShareFacebookCancel("Facebook Connect error");
                    e.printStackTrace();
                }

                public void onComplete(Bundle values) {
                    ((MyApplication)mGroupActivity.getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.DRESS_DETAIL_FACEBOOK_CONNECT_SUCCESS);                    
                    beginUploadProcess();
                }

                // Cancelling only logs the event; the share ends with no dialog.
                public void onCancel() {
                    ((MyApplication)mGroupActivity.getApplication()).getAnalytics().trackDressDetailShareFacebookCancel("Facebook Connect cancel");
                }
            });
        }
    }

    /**
     * Wraps uploadPhoto as a Runnable so it can be posted to a Handler. The upload's requests run
     * on a thread of its own, off the UI thread.
     */
    private class UploadPhotoTask implements Runnable {

        /**
         * Called on the Handler's looper after the delay, and only starts the worker thread, so
         * the looper is not blocked by the upload.
         */
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    uploadPhoto();
                }
            }.start();
        }
    }

    /**
     * Wraps publishStream as a Runnable for the same delayed posting, on its own thread too.
     */
    private class PublishStreamTask implements Runnable {

        /**
         * Same pattern as UploadPhotoTask: the Handler delay lets the posting dialog appear, then
         * publishStream runs on its own thread.
         */
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    publishStream();
                }
            }.start();
        }
    }

}
