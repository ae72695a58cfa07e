/*
 * Forwards the outcome of a Facebook dialog to native code through kdFacebookEndDialog, keyed by
 * the owning KDNativeFacebook's native handle.
 */
package com.kd.launcher;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FacebookDialogListener implements Facebook.DialogListener
{
    KDNativeFacebook facebook;
    
    FacebookDialogListener(KDNativeFacebook facebook)
    {
        this.facebook = facebook;
    }
    
    @Override
    public void onCancel()
    {
        KDNativeFacebook.kdFacebookEndDialog(facebook.m_NativeHandle, 1);
    }

    /**
     * Completion is the only callback that reports 2; cancel and both error callbacks report 1,
     * and the returned values bundle is not passed on.
     */
    @Override
    public void onComplete(Bundle values)
    {
        KDNativeFacebook.kdFacebookEndDialog(facebook.m_NativeHandle, 2);
    }

    @Override
    public void onError(DialogError e)
    {
        KDNativeFacebook.kdFacebookEndDialog(facebook.m_NativeHandle, 1);
    }

    @Override
    public void onFacebookError(FacebookError e)
    {
        KDNativeFacebook.kdFacebookEndDialog(facebook.m_NativeHandle, 1);
    }
}
