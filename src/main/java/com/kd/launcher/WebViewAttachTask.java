/*
 * Runnable that adds the window's WebView to the given layout and gives it focus. It does nothing
 * when the view already has a parent, since adding a view that already has a parent throws.
 */
package com.kd.launcher;

import android.widget.AbsoluteLayout;

class WebViewAttachTask implements Runnable
{
    KDNativeWebWindow window;
    AbsoluteLayout parent;

    WebViewAttachTask(KDNativeWebWindow window, AbsoluteLayout parent)
    {
        this.window = window;
        this.parent = parent;
    }

    @Override
    public void run()
    {
        if (this.window.m_WebView.getParent() == null)
        {
            this.parent.addView(this.window.m_WebView);
            this.window.m_WebView.requestFocus();
        }
    }
}
