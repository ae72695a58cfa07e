/*
 * Runnable that creates the window's KDWebView and wires in the page client, chrome client and
 * script bridge. Each of these holds this task to reach the window, and the bridge is exposed to
 * page script as KDWebWindow.
 */
package com.kd.launcher;

import android.content.Context;

class WebWindowSetupTask implements Runnable
{
    KDNativeWebWindow window;
    Context context;

    WebWindowSetupTask(KDNativeWebWindow window, Context context)
    {
        this.window = window;
        this.context = context;
    }

    @Override
    public void run()
    {
        window.m_WebView = new KDWebView(this.context);
        window.m_WebView.setWebViewClient(new WebPageClient(this));
        window.m_WebView.setWebChromeClient(new WebChromeHandler(this));
        window.m_WebView.addJavascriptInterface(new ScriptResultBridge(this), "KDWebWindow");
    }
}
