/*
 * Drives the in-app purchase of a single upgrade product through the billing service and reacts to
 * the billing callbacks. Construction binds a service to the application context, registers an
 * inner purchase observer with ResponseHandler and checks whether billing is supported. The
 * observer's callbacks then restore earlier transactions on first run, mark the app paid or unpaid
 * in Gatekeeper and strip banner ads. A shared preference flag links the first-run restore to the
 * restore response, and shutdown undoes the registration and the service binding.
 */
package com.callarix.iBridalGown.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.callarix.iBridalGown.Gatekeeper;
import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.admob.AdMobHelper;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;

public class BillingHelper {
	private MyPurchaseObserver mMyPurchaseObserver;
	private String mPayloadContents = null;
	private String mSku;
	private BillingService mBillingService;
	private boolean mBillingSupported;
	private Activity mActivity;
	private Handler mHandler;
	/**
	 * Single shared instance; once it is created, later getInstance calls ignore their arguments
	 * and keep the first application and activity.
	 */
	private static BillingHelper _instance;
	private MyApplication mApplication;

	private static final String PRODUCT_ID = "ibridalgown.upgrade";
	private static final String TAG = "BillingHelper";
	private static final String FIRST_TIME = "firstTime";

	public BillingHelper(MyApplication app, Activity act) {
		mApplication = app;
		mActivity = act;
		mHandler = new Handler();
		mSku = PRODUCT_ID;
		mBillingService = new BillingService();
		mBillingService.setContext(app);
		// mActivity is already set at this point, which matters because the observer's constructor
		// passes it to PurchaseObserver.
		setupPurchaseObserver();
		mMyPurchaseObserver = new MyPurchaseObserver(mHandler);
		ResponseHandler.register(mMyPurchaseObserver);
		// A false result only shows a toast; purchaseUpgrade still calls requestPurchase and
		// reports its own failure.
		mBillingSupported = mBillingService.checkBillingSupported();
		if (!mBillingSupported) {
			Toast.makeText(mActivity, mActivity.getString(R.string.cannot_connect_message), Toast.LENGTH_LONG).show();
		}
	}
	
	public static synchronized BillingHelper getInstance(MyApplication app, Activity act) {
		if (_instance == null) {
			_instance = new BillingHelper(app, act);
		}
		return _instance;
	}
	

	public void setupPurchaseObserver() {
		mMyPurchaseObserver = new MyPurchaseObserver(mHandler);
		ResponseHandler.register(mMyPurchaseObserver);
	}

	public boolean isBillingSupported() {
		return mBillingSupported;
	}

	public void purchaseUpgrade(Activity activity) {
		// A non-null activity replaces the stored one so the failure toast appears on the caller's
		// screen; null keeps the previous activity.
		if (activity != null) {
			mActivity = activity;
		}
		mApplication.getAnalytics().track(AnalyticsHelper.Identifier.BILLING_LAUNCH);
		if (!mBillingService.requestPurchase(mSku, mPayloadContents)) {
			Toast.makeText(mActivity, mActivity.getString(R.string.billing_not_supported_message), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Reverses the constructor: unregisters the observer so no more callbacks arrive, then unbinds
	 * and stops the billing service.
	 */
	public void shutdown() {
		ResponseHandler.unregister(mMyPurchaseObserver);
		mBillingService.unbind();
		mBillingService.stopSelf();
	}
	
	private void restoreIfFirstTime() {
		SharedPreferences settings = mApplication.getSharedPreferences("iBridalGownPrefs", MyApplication.MODE_PRIVATE);
		// A missing flag counts as a first run, so a restore is requested on each support callback
		// until onRestoreTransactionsResponse writes false.
		boolean firstTime = settings.getBoolean(FIRST_TIME, true);
		if (firstTime) {
			mBillingService.restoreTransactions();
			Toast.makeText(mApplication, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
		}
	}
	
	private class MyPurchaseObserver extends PurchaseObserver {
		public MyPurchaseObserver(Handler handler) {
			super(mActivity, handler);
		}

		/**
		 * When billing is supported, a first-run restore is requested; otherwise the user is told
		 * that billing is unavailable.
		 */
		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				restoreIfFirstTime();
				Log.i(TAG, "called restoreIfFirstTime()");
			} else {
				Toast.makeText(mActivity, mActivity.getString(R.string.billing_not_supported_message), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Only the upgrade product changes state: PURCHASED unlocks it, removes the banners
			// and refreshes the splash, while CANCELED or REFUNDED lock it again; other item IDs
			// and other states are ignored.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				if (itemId.equals(BillingHelper.PRODUCT_ID)) {
					// need to unlock this item.  need to remove the banner ad.
					Gatekeeper.getInstance(mApplication).setPaid(true);
					AdMobHelper.RemoveBottomBanners(mActivity);
					mApplication.refreshSplashView();
					mApplication.getAnalytics().track(AnalyticsHelper.Identifier.BILLING_SUCCESS);
				}
			} else if (purchaseState == Consts.PurchaseState.CANCELED || purchaseState == Consts.PurchaseState.REFUNDED) {
				if (itemId.equals(BillingHelper.PRODUCT_ID)) {
					Gatekeeper.getInstance(mApplication).setPaid(false);
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// purchase was created, waiting to be confirmed
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			SharedPreferences settings = mApplication.getSharedPreferences("iBridalGownPrefs", MyApplication.MODE_PRIVATE);
			
			// We're no longer the first time, since the process of requesting this restore has started.
			SharedPreferences.Editor edit = settings.edit();
			// The flag is cleared whatever the response code is, so even a failed restore is not
			// requested again on later launches.
			edit.putBoolean(FIRST_TIME, false);
			edit.commit();
			
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			}
		}
	}
}
