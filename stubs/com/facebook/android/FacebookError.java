/*
 * Stand-in for the Facebook SDK's error (com.facebook.android.FacebookError).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
