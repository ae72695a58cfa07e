/*
 * Runnable that removes the window's WebView from whatever parent holds it and then destroys it,
 * after which the view must not be used.
 */
package com.kd.launcher;

import android.view.ViewGroup;

class WebViewDetachTask implements Runnable
{
    KDNativeWebWindow window;

    WebViewDetachTask(KDNativeWebWindow window)
    {
        this.window = window;
    }

    @Override
    public void run()
    {
        if (this.window.m_WebView.getParent() != null)
            ((ViewGroup)(this.window.m_WebView.getParent())).removeView(this.window.m_WebView);
        this.window.m_WebView.destroy();
    }
}
