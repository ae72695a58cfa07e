/*
 * Runnable that clears the WebView cache, including disk files, by creating a throwaway WebView in
 * the given context and destroying it afterwards.
 */
package com.kd.launcher;

import android.content.Context;
import android.webkit.WebView;

final class WebCacheClearTask implements Runnable
{
    Context context;

    WebCacheClearTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        WebView webView = new WebView(context); // temporary view, only used to clear the cache
        webView.clearCache(true);
        webView.destroy();
    }
}
