/*
 * Dialog button handler that first dismisses the dialog and then finishes the launcher activity.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	DismissFinishListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.finish();
	}
}
