package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's session object (a sign-in service, not rebuilt here). Signing in
 * completes at once with a new session token valid for 60 days; with an activity code of 0 or more
 * it waits, as single sign-on does, for the activity result handed to {@link #authorizeCallback}.
 * Dialogs complete at once with their parameters.
 */
public class Facebook {
	static final long SESSION_LENGTH_MS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private int pendingActivityCode = -1;
	private DialogListener pendingListener;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		if (appId == null)
			throw new IllegalArgumentException("You must specify your application ID");
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		if (activityCode >= 0) {
			pendingActivityCode = activityCode;
			pendingListener = listener;
		} else {
			completeLogin(listener);
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (pendingListener == null || requestCode != pendingActivityCode)
			return;
		DialogListener listener = pendingListener;
		pendingListener = null;
		if (resultCode == Activity.RESULT_OK)
			completeLogin(listener);
		else
			listener.onCancel();
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle(parameters);
		values.putString("app_id", appId);
		values.putString("action", action);
		listener.onComplete(values);
	}

	private void completeLogin(DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MS;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH_MS / 1000));
		listener.onComplete(values);
	}
}
