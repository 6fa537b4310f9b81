/*
 * Part of the billing stand-in: the app store's billing service is not here.
 * Hands the billing service's answers to the one registered observer, on its Handler.
 */
package com.callarix.iBridalGown.billing;

/**
 * Posts each billing answer to the observer registered when it arrives, through that observer's
 * Handler, and drops it when none is; a new registration replaces the old.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer)
			sObserver = null;
	}

	public static void billingSupported(final boolean supported) {
		deliver(new Answer() {
			public void to(PurchaseObserver o) { o.onBillingSupported(supported); }
		});
	}

	public static void requestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode code) {
		deliver(new Answer() {
			public void to(PurchaseObserver o) { o.onRequestPurchaseResponse(request, code); }
		});
	}

	public static void restoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode code) {
		deliver(new Answer() {
			public void to(PurchaseObserver o) { o.onRestoreTransactionsResponse(request, code); }
		});
	}

	public static void purchaseResponse(final Consts.PurchaseState state, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		deliver(new Answer() {
			public void to(PurchaseObserver o) { o.onPurchaseStateChange(state, itemId, quantity, purchaseTime, developerPayload); }
		});
	}

	private interface Answer {
		void to(PurchaseObserver o);
	}

	private static void deliver(final Answer answer) {
		final PurchaseObserver observer;
		synchronized (ResponseHandler.class) {
			observer = sObserver;
		}
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() { answer.to(observer); }
			});
		}
	}
}
