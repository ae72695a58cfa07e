/*
 * Facebook SDK subclass driven by native code through a handle. The constructor restores a saved
 * token and expiry and, inside a NativeBaseActivity, registers for activity results so that
 * authorize finishes through authorizeCallback. The async methods hand this object to listener
 * classes. Failures detected here go straight to the static kdFacebookEnd natives with error 1.
 * destroy unregisters this object and zeroes the handle.
 */
package com.kd.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class KDNativeFacebook extends com.facebook.android.Facebook implements ActivityResultListener {
	protected Activity m_Context;
	protected int m_NativeHandle;

	static native void kdFacebookEndDialog(int handle, int error);

	static native void kdFacebookEndLogin(int handle, int error);

	static native void kdFacebookEndLogout(int handle, int error);

	static native void kdFacebookEndUpload(int handle, int error);

	private static final String SESSION_KEY = "facebook-session";
	private static final String SESSION_TOKEN = "access_token";
	private static final String SESSION_EXPIRES = "expires_in";

	public KDNativeFacebook(Activity context, int handle, String appId) {
		super(appId);
		m_Context = context;
		m_NativeHandle = handle;

		// A missing token reads as null and a missing expiry as 0.
		SharedPreferences sessionStore = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE);
		setAccessToken(sessionStore.getString(SESSION_TOKEN, null));
		setAccessExpires(sessionStore.getLong(SESSION_EXPIRES, 0));

		if (m_Context instanceof NativeBaseActivity)
			((NativeBaseActivity) m_Context).onResultListeners.add(this);
	}

	public void destroy() {
		if (m_Context instanceof NativeBaseActivity)
			((NativeBaseActivity) m_Context).onResultListeners.remove(this);

		// Later kdFacebookEnd calls made by this class pass handle 0.
		m_NativeHandle = 0;
	}

	public void dialogAsync(String action, String parameters) {
		Bundle args = new Bundle();

		try {
			JSONObject o = new JSONObject(parameters);
			// Every JSON value is put as a string; on a parse error native code gets error 1 and
			// no dialog opens.
			for (String key : (Iterable<String>) () -> o.keys())
				args.putString(key, o.getString(key));
		} catch (Exception e) {
			e.printStackTrace();
			kdFacebookEndDialog(m_NativeHandle, 1);
			return;
		}

		dialog(m_Context, action, args, new FacebookDialogListener(this));
	}

	/* Async methods */

	public void loginAsync(String arguments) {
		// "email,user_likes" becomes two scopes. Missing, empty or unparsable arguments leave the
		// array empty, and authorize still runs.
		String scopes[] = {};
		if (arguments != null && arguments.length() != 0) {
			try {
				JSONObject o = new JSONObject(arguments);
				if (o.has("scope")) {
					String scope_str = o.getString("scope");
					if (scope_str != null)
						scopes = TextUtils.split(scope_str, ",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Without KD_FACEBOOK_SSO_CODE meta-data the request code is -1; a non-numeric value
		// throws NumberFormatException out of this method.
		int activityCode = -1;
		String activityCodeStr = RunnableDispatcher.getMetaData(m_Context, "KD_FACEBOOK_SSO_CODE");
		if (activityCodeStr != null)
			activityCode = Integer.parseInt(activityCodeStr);

		authorize(m_Context, scopes, activityCode, new FacebookLoginListener(this));
	}

	public void logoutAsync() {
		com.facebook.android.AsyncFacebookRunner asyncRunner = new com.facebook.android.AsyncFacebookRunner(this);
		asyncRunner.logout(m_Context, new FacebookLogoutListener(this));
	}

	/* ActivityResultListener methods */

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		authorizeCallback(requestCode, responseCode, intent);
	}

	/**
	 * pixels must hold at least width * height ARGB values. A null bitmap or a failed PNG encoding
	 * reports error 1 and sends no request.
	 */
	public void uploadPhotoAsync(int pixels[], int width, int height, String caption) {
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			kdFacebookEndUpload(m_NativeHandle, 1);
		} else {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Quality 100 has no effect on PNG.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)) {
				kdFacebookEndUpload(m_NativeHandle, 1);
			} else {
				Bundle params = new Bundle();
				params.putString("message", caption);
				params.putByteArray("image", png.toByteArray());
				com.facebook.android.AsyncFacebookRunner asyncRunner = new com.facebook.android.AsyncFacebookRunner(this);
				// After the request is queued, the bitmap is also saved to the media store, titled
				// with the activity title and the current date and time, whatever the upload
				// outcome.
				asyncRunner.request("me/photos", params, "POST", new FacebookUploadListener(this), null);

				StringBuilder sb = new StringBuilder().append(m_Context.getTitle());
				sb.append(' ');
				sb.append(DateUtils.formatDateTime(m_Context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
				MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), bitmap, sb.toString(), caption);
			}
		}
	}
}
