package com.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's client stub: {@link #a(Context)} binds the
 * download service and hands its messenger to the client, {@link #b(Context)} unbinds, and the
 * stub's own messenger ({@link #a()}) turns the service's reports into client calls on the main
 * thread.
 */
public class r implements ServiceConnection {
	public static final int STATE = 10;
	public static final int PROGRESS = 11;

	private final o client;
	private final Class<?> serviceClass;
	private final Messenger messenger;
	private boolean bound;

	r(final o client, Class<?> serviceClass) {
		this.client = client;
		this.serviceClass = serviceClass;
		this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == STATE)
					client.a(msg.arg1);
				else if (msg.what == PROGRESS)
					client.a(new DownloadProgressInfo(msg.getData().getLong("total"), msg.getData().getLong("done")));
			}
		});
	}

	public Messenger a() {
		return messenger;
	}

	public void a(Context context) {
		bound = context.bindService(new Intent(context, serviceClass), this, Context.BIND_DEBUG_UNBIND);
	}

	public void b(Context context) {
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service != null)
			client.a(new Messenger(service));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
