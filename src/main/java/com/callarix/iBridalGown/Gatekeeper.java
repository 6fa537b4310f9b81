package com.callarix.iBridalGown;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;

// The Gatekeeper. Determines whether it's okay to continue based on whether the user has paid, and
// periodically prompts unpaid users to upgrade, share or like us on Facebook.
public class Gatekeeper {

	/**
	 * All three SharedPreferences users (isPaid, actionCount, latitude/longitude) share this one
	 * preferences file.
	 */
	public static final String PREFS_NAME = "iBridalGownPrefs";
	/**
	 * Process-wide single instance. Only the first MyApplication passed to getInstance is kept.
	 */
	private static Gatekeeper _instance = null;
	
	private MyApplication mApp;
	
	private boolean mIsPaid; // True if user has paid
	/**
	 * The constructor overwrites this with the stored value, which also defaults to 5. With a
	 * multiple of 8, a fresh install prompts on its 3rd counted action (count 8), then every 8
	 * actions (16, 24, …).
	 */
	private int actionCount = 5; // Number of actions tracked
	private int actionCountTriggerMultiple = 8; // Multiple of number of actions before we trigger dialog
	
	public Gatekeeper(MyApplication app) {
		mApp = app;
		
		// Check and restore settings
		SharedPreferences settings = mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mIsPaid = settings.getBoolean("isPaid", false);
		actionCount = settings.getInt("actionCount", 5);
	}
	
	// Singleton instance, created if not found
    public static synchronized Gatekeeper getInstance(MyApplication app) {
        // Later calls return the existing instance and ignore their app argument.
        if (_instance == null)
            _instance = new Gatekeeper(app);
        
        return _instance;        
    }
    
    public boolean isPaid() {
    	return mIsPaid;
    }
    
    public void setPaid(boolean isPaid)
    {
    	 SharedPreferences settings = mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = settings.edit();
         editor.putBoolean("isPaid", isPaid);
         
         // Commit the edits!
         editor.commit();
         
         // The field is updated only after the commit, so isPaid() matches what the next launch
         // will read.
         mIsPaid = isPaid;
    }
    
    // Checks to see if user should be prompted to share or like on Facebook
    public boolean shouldInterveneAction()
    {
    	// If paid, we return false
    	if (mIsPaid)
    		return false;
    	else {
    		// Increment action count
   		 	actionCount += 1;
   		 	
   		 	// Update and store actionCount in settings
            SharedPreferences settings = mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The count is stored on every action, so the prompt cadence carries over across
            // restarts. Paid users never advance it.
            editor.putInt("actionCount", actionCount);
            
            // Commit the edits!
            editor.commit();
   		 	
   		 	// Check to see if we'll trigger intervention
   		 	if ((actionCount % actionCountTriggerMultiple) == 0)
   		 	{
   		 		return true;
   		 	}
   		 	else
   		 		return false;
    	}
    }
    
    // Launch the dialog to prompt user if they want to upgrade or share
    public void launchInterventionDialog(ActivityGroup group) {
		// onClick branches on these positions (0–4), so any reordering here must be matched there.
		final CharSequence[] items = {"Learn about Premium Upgrade ($)", "Share this app (FREE)", "Like us on Facebook (FREE)", "Rate app in market (FREE)", "Visit our blog (FREE)"};
		final ActivityGroup activity = group;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(group);
		builder.setTitle("To continue using iBridalGown");
		// Back cannot dismiss the dialog; the user has to pick one of the items.
		builder.setCancelable(false);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if (item == 0) {
		        	// getBillingHelper() stays null until MyApplication.setupBilling has run.
		        	mApp.getBillingHelper().purchaseUpgrade(null);
		        	dialog.cancel();
		        } else if (item == 1) {
		        	mApp.getAnalytics().track(AnalyticsHelper.Identifier.TAP_SHARE_THIS_APP);
		        	
		        	//Create the share intent and start the share activity
		        	Intent share = new Intent(android.content.Intent.ACTION_SEND); 
		        	share.setType("text/plain");
		        	share.putExtra(android.content.Intent.EXTRA_TEXT, "iBridalGown for Android is helping me organize my wedding dress search! https://market.android.com/details?id=com.callarix.iBridalGown");
		        	share.putExtra(android.content.Intent.EXTRA_SUBJECT, "iBridalGown for Android and iPhone");
		        	activity.startActivity(Intent.createChooser(share, "Share with"));
		        	dialog.cancel();
		        } else if (item == 2) {
		        	// Tap Like us on Facebook button
		        	mApp.getAnalytics().track(AnalyticsHelper.Identifier.TAP_VISIT_FACEBOOK_PAGE);
		        	activity.startActivity(new Intent(Intent.ACTION_VIEW, 
		        	Uri.parse("http://www.facebook.com/pages/example-gown-page/100000000000000")));
		        	dialog.cancel();
		        } else if (item == 3) {
		        	// Tap Rate in market
		        	mApp.getAnalytics().track(AnalyticsHelper.Identifier.TAP_RATE_OR_REVIEW);
		        	activity.startActivity(new Intent(Intent.ACTION_VIEW, 
		        			Uri.parse("market://details?id=com.callarix.iBridalGown")));
		        	dialog.cancel();
		        } else if (item == 4) {
		        	// Tap Visit blog
		        	mApp.getAnalytics().track(AnalyticsHelper.Identifier.TAP_VISIT_OUR_BLOG);
		        	activity.startActivity(new Intent(Intent.ACTION_VIEW, 
		        			Uri.parse("http://www.gown-blog.example")));
		        	dialog.cancel();
		        }
		    }
		});
		
		builder.show();
	}
    
    // Launch the dialog to prompt user if they want to upgrade
    // Called when sharing and not paid
    public void launchPaymentDialog() {
		final CharSequence[] items = {"Learn More", "No"};
		
		// MyDressesRoot.group must refer to a live activity when this is called, since it is the
		// dialog's context.
		AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
		builder.setTitle("Sharing is a Premium Feature - Upgrade ($)?");
		builder.setCancelable(false);
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if (item == 0) {
		        	mApp.getBillingHelper().purchaseUpgrade(null);
		        	dialog.cancel();
		        } else if (item == 1) {
		        	dialog.cancel();
		        } 
		    }
		});
		
		builder.show();
	}
}
