package com.facebook.android;

/** Stand-in for the Facebook SDK's error: an error answer of the Facebook service. */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
