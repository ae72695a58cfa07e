/*
 * Click handler for the close icon in the web dialog's title bar; it dismisses its owning dialog.
 */
package com.kd.launcher;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final WebDialog owner;
	
	CloseClickListener(final WebDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
