/*
 * Dialog button handler that calls a(1) and then c() on the launcher activity's remote service,
 * and dismisses the dialog afterwards.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class RetryDownloadListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	RetryDownloadListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.remoteService.a(1);
        activity.remoteService.c();
        dialog.dismiss();
    }
}
