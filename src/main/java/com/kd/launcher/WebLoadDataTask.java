/*
 * Runnable that shows the loading indicator when one exists, then loads HTML into the window's
 * WebView; htmlData must already be base64-encoded.
 */
package com.kd.launcher;

import android.view.View;

class WebLoadDataTask implements Runnable
{
    KDNativeWebWindow window;
    String htmlData;

    WebLoadDataTask(KDNativeWebWindow window, String htmlData)
    {
        this.window = window;
        this.htmlData = htmlData;
    }

    @Override
    public void run()
    {
        if (this.window.m_LoadingIndicator != null)
            this.window.m_LoadingIndicator.setVisibility(View.VISIBLE);
        this.window.m_WebView.loadData(this.htmlData, "text/html", "base64");
    }
}
