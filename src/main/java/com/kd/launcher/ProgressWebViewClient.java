/*
 * Web view client that drives the web dialog's spinner: it shows the spinner when a page starts
 * loading and hides it again when the page finishes.
 */
package com.kd.launcher;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

class ProgressWebViewClient extends WebViewClient {
	final WebDialog owner;
	final ProgressBar progressBar;

	ProgressWebViewClient(WebDialog owner, ProgressBar progressBar) {
		this.owner = owner;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// This runs for every page start, so each new navigation or redirect shows the spinner
		// again.
		progressBar.setVisibility(View.VISIBLE);
	}
}
