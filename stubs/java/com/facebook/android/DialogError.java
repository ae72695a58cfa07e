package com.facebook.android;

/** Stand-in for the Facebook SDK's dialog error: a failure to load a dialog's page. */
public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
