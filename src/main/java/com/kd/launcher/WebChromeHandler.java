/*
 * WebChromeClient for a web window: it opens child windows in WebDialogs and closes them by their
 * tag, feeds load progress to the loading indicator, and records the page title under the window's
 * lock.
 */
package com.kd.launcher;

import android.app.Dialog;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeHandler extends WebChromeClient
{
    WebWindowSetupTask setup;

    WebChromeHandler(WebWindowSetupTask setup)
    {
        this.setup = setup;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        // Only WebViews tagged with their dialog in onCreateWindow are closed this way; other
        // windows are left alone.
        if (window.getTag() instanceof Dialog)
        {
            ((Dialog) window.getTag()).dismiss();
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // Dynamically created HTML child windows show up in a native dialog.
        WebDialog dialog = new WebDialog(setup.window.m_WebView.getContext());
        dialog.show();
        // The tag lets onCloseWindow find the dialog to dismiss.
        dialog.webView.setTag(dialog);
        
        // Tell the opening window about the child.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(dialog.webView);
        // Sending the message hands the new WebView to the opener; returning true tells WebView
        // that a window was created.
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        if (setup.window.m_LoadingIndicator != null)
            setup.window.m_LoadingIndicator.setProgress(progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        synchronized (this.setup.window)
        {
            this.setup.window.m_PageTitle = title;
        }
    }
}
