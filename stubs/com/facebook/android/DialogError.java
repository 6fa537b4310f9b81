/*
 * Stand-in for the Facebook SDK's dialog error (com.facebook.android.DialogError).
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
