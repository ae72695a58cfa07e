package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's asynchronous runner (a sign-in service, not rebuilt here): logout
 * ends the session and requests answer, each on a background thread. A request without a session
 * answers with a FacebookError; one with a session answers with the id of the posted object.
 */
public class AsyncFacebookRunner {
	private final Facebook fb;
	private static int lastId;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (fb.getAccessToken() == null || fb.getAccessExpires() < System.currentTimeMillis()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), state);
				} else {
					listener.onComplete("{\"id\":\"" + nextId() + "\"}", state);
				}
			}
		}.start();
	}

	private static synchronized int nextId() {
		return ++lastId;
	}
}
