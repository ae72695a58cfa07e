/*
 * Cancel handler that finishes the launcher activity when its dialog is cancelled, for example
 * with the back key.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class OnCancelExitListener implements DialogInterface.OnCancelListener {
	final KDLauncherActivity activity;
	
	OnCancelExitListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}
