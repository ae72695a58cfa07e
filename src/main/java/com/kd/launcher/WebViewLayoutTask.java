/*
 * Runnable that moves and resizes the window's WebView by editing its AbsoluteLayout parameters in
 * place.
 */
package com.kd.launcher;

import android.widget.AbsoluteLayout;

class WebViewLayoutTask implements Runnable
{
    KDNativeWebWindow window;
    int x, y, width, height;

    WebViewLayoutTask(KDNativeWebWindow window, int x, int y, int width, int height)
    {
        this.window = window;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run()
    {
        // The cast assumes the view carries AbsoluteLayout params; requestLayout makes the edited
        // values take effect.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) window.m_WebView.getLayoutParams();
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        window.m_WebView.requestLayout();
    }
}
