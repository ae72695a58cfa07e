/*
 * Forwards the outcome of a Facebook login dialog to native code through kdFacebookEndLogin on the
 * owning KDNativeFacebook. It passes 2 on success and 1 on cancel or any error, and on success it
 * first saves the access token and its expiry in the private "facebook-session" preferences.
 */
package com.kd.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FacebookLoginListener implements Facebook.DialogListener 
{
    final KDNativeFacebook facebook;
    FacebookLoginListener(KDNativeFacebook facebook) 
    {
        this.facebook = facebook;
    }
	
	public void onCancel()
	{
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 1);
	}

	public void onComplete(Bundle loginInfo)
	{
		SharedPreferences.Editor editor = facebook.m_Context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", facebook.getAccessToken());
        editor.putLong("expires_in", facebook.getAccessExpires());
        // commit() writes synchronously, so the token is stored before native code hears that the
        // login succeeded.
        editor.commit();
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 2);
	}

	public void onError(DialogError error)
	{
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 1);
	}

	public void onFacebookError(FacebookError error)
	{
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 1);
	}
}
