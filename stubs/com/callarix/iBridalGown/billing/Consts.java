/*
 * Part of the billing stand-in: the app store's billing service is not here.
 * The purchase states and response codes that the billing service answers with.
 */
package com.callarix.iBridalGown.billing;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR }
}
