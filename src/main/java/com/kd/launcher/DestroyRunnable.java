/*
 * Calls the activity's onDestroy when run; onPause posts it to the UI thread once the activity is
 * finishing.
 */
package com.kd.launcher;

class DestroyRunnable implements Runnable
{
	final KDNativeActivity activity;

	DestroyRunnable(KDNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onDestroy();
	}
}
