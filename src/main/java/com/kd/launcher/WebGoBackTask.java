/*
 * Runnable that moves the window's WebView one step back in its history.
 */
package com.kd.launcher;

class WebGoBackTask implements Runnable
{
    KDNativeWebWindow window;

    WebGoBackTask(KDNativeWebWindow window)
    {
        this.window = window;
    }

    @Override
    public void run()
    {
        this.window.m_WebView.goBack();
    }
}
