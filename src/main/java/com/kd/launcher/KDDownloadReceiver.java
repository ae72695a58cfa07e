/*
 * Receives a broadcast and passes its context and intent, along with the KDDownloadService class,
 * to c.a; a NameNotFoundException from that call is only printed.
 */
package com.kd.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class KDDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			com.android.vending.expansion.downloader.c.a(context, intent, KDDownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
