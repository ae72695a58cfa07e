/*
 * WebViewClient for a web window. It keeps the loading indicator's visibility and the stored page
 * URL in step with page loads, and reports start, finish and error events to native code by
 * handle. URL loads with a vnd. prefix are first offered to external apps, and anything not opened
 * that way goes to native code.
 */
package com.kd.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient
{
    WebWindowSetupTask setup;

    WebPageClient(WebWindowSetupTask setup)
    {
        this.setup = setup;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (setup.window.m_LoadingIndicator != null)
            setup.window.m_LoadingIndicator.setVisibility(View.INVISIBLE);
        // m_PageUrl is written under the window's lock, the same monitor that guards the page
        // title.
        synchronized (this.setup.window)
        {
            setup.window.m_PageUrl = url;
        }
        KDNativeWebWindow.kdHandlePageFinished(setup.window.m_NativeHandle);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (setup.window.m_LoadingIndicator != null)
            setup.window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        synchronized (this.setup.window)
        {
            setup.window.m_PageUrl = url;
        }
        KDNativeWebWindow.kdHandlePageStarted(setup.window.m_NativeHandle);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        if (setup.window.m_LoadingIndicator != null)
            setup.window.m_LoadingIndicator.setVisibility(View.INVISIBLE);
        // Hiding the indicator first keeps a failed load from leaving it on screen.
        KDNativeWebWindow.kdHandleReceivedError(setup.window.m_NativeHandle);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean result = false;

        if (url.startsWith("vnd."))
        {
            Uri intentUri = Uri.parse(url);
            while (intentUri != null)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
                    setup.window.m_WebView.getContext().startActivity(intent);
                    result = true;
                    // Clearing the URI ends the loop once a launch succeeds.
                    intentUri = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    intentUri = (intentUri.getScheme().equals("vnd.youtube") ?
                            Uri.parse("http://m.youtube.com/watch?v=" + intentUri.getSchemeSpecificPart()) :
                            null
                            );
                }
            }
        }

        // URLs not opened externally go to native code, whose answer decides whether WebView skips
        // loading them.
        if (!result)
        {
            result = KDNativeWebWindow.kdHandleUrlLoad(setup.window.m_NativeHandle, url);
        }

        return result;
    }
}
