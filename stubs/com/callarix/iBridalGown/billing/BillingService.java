/*
 * Part of the billing stand-in: the app store's billing service is not here.
 * It answers as a store would for a user who does not buy: billing is supported, a restore finds
 * no purchases, and a purchase request is taken and then cancelled by the user.
 */
package com.callarix.iBridalGown.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
	private Context mContext;

	public class RequestPurchase {
		public final String productId, developerPayload;

		RequestPurchase(String productId, String developerPayload) {
			this.productId = productId;
			this.developerPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.billingSupported(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.requestPurchaseResponse(new RequestPurchase(productId, developerPayload),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.restoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public void unbind() {
		mContext = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
