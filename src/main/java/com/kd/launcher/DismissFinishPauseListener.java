/*
 * Dialog button handler that dismisses the dialog, finishes the launcher activity and then calls
 * b() on the activity's remote service, in that order.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class DismissFinishPauseListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	DismissFinishPauseListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.finish();
		activity.remoteService.b();
	}
}
