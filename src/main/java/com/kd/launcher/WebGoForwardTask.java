/*
 * Runnable that moves the window's WebView one step forward in its history.
 */
package com.kd.launcher;

class WebGoForwardTask implements Runnable
{
    KDNativeWebWindow window;

    WebGoForwardTask(KDNativeWebWindow window)
    {
        this.window = window;
    }

    @Override
    public void run()
    {
        this.window.m_WebView.goForward();
    }
}
