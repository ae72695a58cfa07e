/*
 * Dialog button handler that finishes the launcher activity without dismissing the dialog first,
 * unlike the dismiss-and-finish handler.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	FinishClickListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.finish();
	}
}
