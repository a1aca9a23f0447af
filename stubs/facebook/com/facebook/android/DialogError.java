/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had: sign-in is
 * not rebuilt. Nobody is signed in unless a test signs a user in with signIn.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
