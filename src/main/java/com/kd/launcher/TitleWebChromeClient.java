package com.kd.launcher;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Copies each page title into the owning dialog's title bar, and closes the dialog when its page
 * closes the window.
 */
class TitleWebChromeClient extends WebChromeClient {
	final WebDialog owner;
	
	TitleWebChromeClient(final WebDialog owner) {
		this.owner = owner;
	}
	
    @Override
    public void onReceivedTitle(WebView view, String title) {
    	owner.setTitle(title);
    }	

    @Override
    public void onCloseWindow(WebView window) {
    	owner.dismiss();
    }
}
