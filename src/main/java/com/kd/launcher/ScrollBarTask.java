/*
 * Runnable that turns both scroll bars of the window's WebView on or off together, using the flag
 * captured at construction.
 */
package com.kd.launcher;

class ScrollBarTask implements Runnable
{
    KDNativeWebWindow window;
    boolean enabled;

    ScrollBarTask(KDNativeWebWindow window, boolean enabled)
    {
        this.window = window;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        window.m_WebView.setHorizontalScrollBarEnabled(this.enabled);
        window.m_WebView.setVerticalScrollBarEnabled(this.enabled);
    }
}
