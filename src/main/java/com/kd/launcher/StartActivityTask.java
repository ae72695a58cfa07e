/*
 * Runnable that starts the given intent, finishes the launcher activity and then turns off the
 * transition animation by passing zero resources.
 */
package com.kd.launcher;

import android.content.Intent;

class StartActivityTask implements Runnable {
	final KDLauncherActivity activity;
	final Intent intent;
	
	StartActivityTask(final KDLauncherActivity activity, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(0, 0);
	}
}
