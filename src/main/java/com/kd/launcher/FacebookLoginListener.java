package com.kd.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.a.a.e;
import com.a.a.h;
import com.a.a.l;

class FacebookLoginListener implements h 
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
        editor.commit();
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 2);
	}

	public void onError(e error)
	{
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 1);
	}

	public void onFacebookError(l error)
	{
		facebook.kdFacebookEndLogin(facebook.m_NativeHandle, 1);
	}
}
