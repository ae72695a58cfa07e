/*
 * Download service that names KDDownloadReceiver as its receiver class and picks a policy object
 * per device and package name: LicenseManager unless the brand is nook or the package contains one
 * of four store suffixes, in which case ExpansionPolicy.
 */
package com.kd.launcher;

import android.content.Context;
import android.os.Build;

import com.android.vending.expansion.downloader.q;

public class KDDownloadService extends com.android.vending.expansion.downloader.a.r {

	@Override
	public String h() {
		return KDDownloadReceiver.class.getName();
	}

	@Override
	public q a(Context context) {
		// Nook devices and builds for other stores do not use the Play policy
		return !Build.BRAND.toLowerCase().equals("nook") && !context.getPackageName().contains(".amzn")
				&& !context.getPackageName().contains(".chmb") && !context.getPackageName().contains(".nook")
				&& !context.getPackageName().contains(".smsn") ? new LicenseManager(context)
				: new ExpansionPolicy(context);
	}
}
