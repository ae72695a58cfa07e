/*
 * Tests KDNativeFacebook under Robolectric. Each test creates it through
 * KDNativeContext.kdCreateFacebook with handle 5, then checks the kdFacebookEnd calls that Engine
 * records; the tests expect 2 after success and 1 after each error. The session lives in the
 * facebook-session preferences, and calls made on other threads are awaited by polling.
 */
package com.kd.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	MainActivity activity;
	KDNativeFacebook fb;
	SharedPreferences session;

	@Before
	public void setUp() {
		Engine.reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		session = activity.getSharedPreferences("facebook-session", 0);
	}

	/**
	 * A non-null code is stored as KD_FACEBOOK_SSO_CODE in the activity's metadata; null leaves
	 * the metadata unchanged.
	 */
	KDNativeFacebook create(String ssoCode) throws Exception {
		if (ssoCode != null) {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 128);
			info.metaData = new Bundle();
			info.metaData.putString("KD_FACEBOOK_SSO_CODE", ssoCode);
			shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
		}
		// Handle 5 is the first argument of every expected end call.
		return fb = new KDNativeContext(activity).kdCreateFacebook(5, "app");
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, for a call made on a background thread,
	 * then fails with the call's text.
	 */
	static void await(String call) throws InterruptedException {
		for (int i = 0; i < 500 && !Engine.called(call); i++)
			Thread.sleep(10);
		assertTrue(call, Engine.called(call));
	}

	@Test
	public void creationRestoresSessionAndTakesActivityResults() throws Exception {
		// A token and expiry already in the preferences are restored when the object is created.
		session.edit().putString("access_token", "tok").putLong("expires_in", 99).commit();
		create("7");
		assertEquals("tok", fb.getAccessToken());
		assertEquals(99, fb.getAccessExpires());
		// With SSO code 7, login does not end until an activity result with request code 7
		// arrives.
		fb.loginAsync(null);
		assertFalse(Engine.called("kdFacebookEndLogin"));
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
		assertTrue(Engine.called("kdFacebookEndLogin(5, 2)"));
	}

	@Test
	public void loginSavesSession() throws Exception {
		// Without an SSO code, login ends at once and the token and expiry are written to the
		// preferences.
		create(null).loginAsync("{\"scope\":\"email,user_likes\"}");
		assertEquals("[kdFacebookEndLogin(5, 2)]", Engine.calls.toString());
		assertEquals(fb.getAccessToken(), session.getString("access_token", null));
		assertEquals(fb.getAccessExpires(), session.getLong("expires_in", 0));
	}

	@Test
	public void logoutClearsSession() throws Exception {
		session.edit().putString("access_token", "tok").putLong("expires_in", Long.MAX_VALUE).commit();
		create(null).logoutAsync();
		await("kdFacebookEndLogout(5, 2)");
		assertFalse(session.contains("access_token"));
	}

	@Test
	public void dialogReportsItsEnd() throws Exception {
		create(null).dialogAsync("feed", "{\"name\":\"x\"}");
		// Parameters that are not valid JSON end the dialog with 1 instead of 2.
		fb.dialogAsync("feed", "{name");
		assertEquals("[kdFacebookEndDialog(5, 2), kdFacebookEndDialog(5, 1)]", Engine.calls.toString());
	}

	@Test
	public void uploadPostsPhotoAndKeepsCopy() throws Exception {
		create(null).loginAsync(null);
		activity.setTitle("Game");
		// Four int pixels for a 2x2 image; the copy kept in MediaStore is named after the activity
		// title and a space.
		fb.uploadPhotoAsync(new int[] { -1, 0, 0, -1 }, 2, 2, "caption");
		await("kdFacebookEndUpload(5, 2)");
		String title = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
		assertTrue(title, title.startsWith("Game "));
	}

	@Test
	public void destroyUnregistersAndClearsHandle() throws Exception {
		create("7").loginAsync(null);
		// After destroy the activity result no longer ends the login, and a new dialog reports
		// with handle 0.
		fb.destroy();
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
		fb.dialogAsync("feed", "{}");
		assertEquals("[kdFacebookEndDialog(0, 2)]", Engine.calls.toString());
	}

	@Test
	public void listenersReportErrors() throws Exception {
		create("7").loginAsync(null);
		// A cancelled result ends the login with 1, and the upload that follows fails because
		// there is no session.
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
		fb.uploadPhotoAsync(new int[] { 0 }, 1, 1, "no session");
		await("kdFacebookEndUpload(5, 1)");
		FacebookLoginListener login = new FacebookLoginListener(fb);
		login.onError(new DialogError("e"));
		login.onFacebookError(new FacebookError("e"));
		FacebookDialogListener dialog = new FacebookDialogListener(fb);
		dialog.onCancel();
		dialog.onError(new DialogError("e"));
		dialog.onFacebookError(new FacebookError("e"));
		// Each of the four error callbacks is fired on both the logout and the upload listener.
		for (AsyncFacebookRunner.RequestListener l : new AsyncFacebookRunner.RequestListener[] {
				new FacebookLogoutListener(fb), new FacebookUploadListener(fb) }) {
			l.onFacebookError(new FacebookError("e"), null);
			l.onFileNotFoundException(new FileNotFoundException(), null);
			l.onIOException(new IOException(), null);
			l.onMalformedURLException(new MalformedURLException(), null);
		}
		// The expected log is two login errors, three dialog errors and four errors each for
		// logout and upload, all with 1, after the cancelled login and the failed upload.
		String expected = "[kdFacebookEndLogin(5, 1), kdFacebookEndUpload(5, 1)";
		for (String call : "Login Login Dialog Dialog Dialog Logout Logout Logout Logout Upload Upload Upload Upload".split(" "))
			expected += ", kdFacebookEnd" + call + "(5, 1)";
		assertEquals(expected + "]", Engine.calls.toString());
	}
}
