/*
 * Runnable that adds or removes the loading indicator view inside a web window's WebView, keeping
 * m_LoadingIndicator in step with whether the view is attached.
 */
package com.kd.launcher;

class LoadingIndicatorTask implements Runnable
{
    KDNativeWebWindow window;
    boolean enabled;

    LoadingIndicatorTask(KDNativeWebWindow window, boolean enabled)
    {
        this.window = window;
        this.enabled = enabled;
    }

    @Override
    public void run()
    {
        if (this.enabled)
        {
            // The null check keeps repeated enable calls from adding a second indicator; disabling
            // when none exists does nothing.
            if (this.window.m_LoadingIndicator == null)
            {
                this.window.m_LoadingIndicator = new LoadingIndicatorView(this.window.m_WebView.getContext());
                this.window.m_WebView.addView(this.window.m_LoadingIndicator);
            }
        }
        else if (this.window.m_LoadingIndicator != null)
        {
            this.window.m_WebView.removeView(this.window.m_LoadingIndicator);
            this.window.m_LoadingIndicator = null;
        }
    }
}
