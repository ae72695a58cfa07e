/*
 * Runnable that shows the loading indicator when present, then asks the window's WebView to load
 * the given URL.
 */
package com.kd.launcher;

import android.view.View;

class WebLoadUrlTask implements Runnable
{
    KDNativeWebWindow window;
    String url;

    WebLoadUrlTask(KDNativeWebWindow window, String url)
    {
        this.window = window;
        this.url = url;
    }

    @Override
    public void run()
    {
        if (this.window.m_LoadingIndicator != null)
            this.window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        this.window.m_WebView.loadUrl(this.url);
    }
}
