/*
 * Web view inside the web dialog. The back key steps back through page history and dismisses the
 * dialog once no earlier page remains, and all other keys get the default handling.
 */
package com.kd.launcher;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

class DialogWebView extends WebView {
	final WebDialog owner;

	DialogWebView(final WebDialog owner, final Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack())
				goBack();
			else
				owner.dismiss();

			// Back is reported as handled in both branches, so the key event goes no further.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
}
