/*
 * Dialog button handler that only dismisses the dialog and leaves the launcher activity running.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	DismissListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
