/*
 * A WebView set up for full-screen pages with JavaScript and DOM storage, which records whether it
 * has really drawn so that isReadyToShow can report it. If a URL ending in xpromo/main.html is
 * loaded before any draw, onDraw holds back drawing for about a second, which also delays
 * readiness.
 */
package com.kd.launcher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

@SuppressLint("SetJavaScriptEnabled")
public class KDWebView extends WebView implements ReadyToShowCheck {
	protected boolean drawn;
	protected long loadStartTime;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public KDWebView(Context context) {
		super(context);
		setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null); // Software rendering on Honeycomb and Ice Cream Sandwich
			}
		}
		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		// Databases go in the parent directory of the app's "web" database path, that is, the
		// app's database directory.
		settings.setDatabasePath(context.getDatabasePath("web").getParent());
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
        if (RunnableDispatcher.isTablet(context)) {
        	// Tablets report themselves "like Xoom" in the user agent
        	settings.setUserAgentString(settings.getUserAgentString().replaceFirst("\\)", " like Xoom\\)"));
        }
	}
	
	@Override
	public void destroy() {
		drawn = false;
		super.destroy();
	}
	
	@Override
	public boolean isReadyToShow() {
		return !isLayoutRequested() && isShown() && drawn;
	}
	
	@Override
	public void loadUrl(String url) {
		if (url != null) {
			// The value 1 is a marker, not a time: onDraw swaps it for the clock on the first
			// draw, and any other URL clears the delay. A null URL leaves the field unchanged.
			loadStartTime = !drawn && url.endsWith("xpromo/main.html") ? 1 : 0;
		}
		super.loadUrl(url);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Example: the marker is set and the first draw comes at time t. Frames before t+1000 ms
		// are skipped and invalidate() asks for another, so drawn stays false until the first
		// frame at or after t+1000.
		if (loadStartTime != 0) {
			if (loadStartTime == 1) {
				loadStartTime = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - loadStartTime < 1000) {
				invalidate();
				return;
			}
			loadStartTime = 0;
		}
		drawn = true;
		super.onDraw(canvas);
	}
}
