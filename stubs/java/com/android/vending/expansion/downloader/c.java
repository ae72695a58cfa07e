package com.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the expansion downloader library's marshaller: makes client stubs, and starts the
 * download service unless every file the last allowed check listed is in place for this version
 * (then it answers 0, no download needed).
 */
public class c {
	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static r a(o client, Class<?> serviceClass) {
		return new r(client, serviceClass);
	}

	public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (com.android.vending.expansion.downloader.a.r.filesDelivered(context, versionCode))
			return 0;
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return 2;
	}

	public static int a(Context context, Intent alarm, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return a(context, (PendingIntent) alarm.getParcelableExtra(EXTRA_PENDING_INTENT), serviceClass);
	}
}
