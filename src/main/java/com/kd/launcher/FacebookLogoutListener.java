/*
 * Receives the asynchronous result of a Facebook logout request and reports it to native code
 * through kdFacebookEndLogout with the owner's native handle. On success it first wipes the stored
 * session preferences, then reports 2. Each failure callback reports 1 without touching stored
 * data.
 */
package com.kd.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookLogoutListener implements AsyncFacebookRunner.RequestListener
{
    KDNativeFacebook facebook;

    FacebookLogoutListener(KDNativeFacebook facebook)
    {
        this.facebook = facebook;
    }

    @Override
    public void onComplete(String response, Object state)
    {
        // Clearing the whole facebook-session file drops every key in it; commit writes
        // synchronously, so the file is already emptied when native code hears that logout ended.
        SharedPreferences cookies = facebook.m_Context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = cookies.edit();
        editor.clear();
        editor.commit();
        KDNativeFacebook.kdFacebookEndLogout(facebook.m_NativeHandle, 2);
    }

    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
        KDNativeFacebook.kdFacebookEndLogout(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndLogout(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onIOException(IOException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndLogout(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndLogout(facebook.m_NativeHandle, 1);
    }
}
