package com.kd.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that LocalNotification.post sets (action <package>.KD_NOTIFICATION, data
 * notify:<id>): posts the notification it carries and removes its record.
 */
public class KDNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", -1);
		Notification notification = intent.getParcelableExtra("notification");
		if (notification != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(id, notification);
		}
		LocalNotification.deleteDatabaseRecord(context, id);
	}
}
