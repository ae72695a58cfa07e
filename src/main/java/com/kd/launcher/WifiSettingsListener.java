/*
 * Dialog button handler that opens the system Wi-Fi settings screen, leaving the dialog open and
 * the launcher activity running.
 */
package com.kd.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiSettingsListener implements DialogInterface.OnClickListener {
	final KDLauncherActivity activity;
	
	WifiSettingsListener(final KDLauncherActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
