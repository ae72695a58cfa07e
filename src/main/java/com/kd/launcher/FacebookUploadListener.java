/*
 * Reports the result of an asynchronous Facebook upload request to native code via
 * kdFacebookEndUpload, using the owning KDNativeFacebook's native handle. The response text and
 * state object are ignored; onComplete reports 2 and each of the four failure callbacks reports 1.
 */
package com.kd.launcher;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookUploadListener implements AsyncFacebookRunner.RequestListener
{
    KDNativeFacebook facebook;

    FacebookUploadListener(KDNativeFacebook facebook)
    {
        this.facebook = facebook;
    }

    @Override
    public void onComplete(String response, Object state)
    {
        KDNativeFacebook.kdFacebookEndUpload(facebook.m_NativeHandle, 2);
    }

    /**
     * Every failure kind (API error, missing file, I/O or bad URL) maps to the same code, so
     * native code cannot tell them apart.
     */
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
        KDNativeFacebook.kdFacebookEndUpload(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndUpload(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onIOException(IOException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndUpload(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
        KDNativeFacebook.kdFacebookEndUpload(facebook.m_NativeHandle, 1);
    }
}
