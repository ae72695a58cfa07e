package com.android.vending.expansion.downloader.a;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.vending.expansion.downloader.c;
import com.android.vending.expansion.downloader.h;
import com.android.vending.expansion.downloader.l;
import com.android.vending.expansion.downloader.q;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Stand-in for the expansion downloader library's download service. On start it asks the policy
 * ({@link #a(Context)}); once allowed it downloads each listed file that is not in place into the
 * save dir, reporting its state and progress to the registered client. States: 2 fetching URL, 3
 * connecting, 4 downloading, 5 completed, 6 network unavailable (retried by an alarm to the
 * receiver {@link #h()} names), 7 paused by request, 9 waiting for leave to use the mobile network
 * (flag {@link #FLAGS_DOWNLOAD_OVER_CELLULAR}), 15 unlicensed (the policy refused), 16 failed
 * fetching URL (the policy's error), 19 failed.
 */
public abstract class r extends Service {
	public static final int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;
	static final long RETRY_DELAY_MS = 60 * 1000;
	private static final String RECORD = "expansion-downloads";

	/** The class name of the receiver that the retry alarm goes to. */
	public abstract String h();

	/** The policy that allows the download and lists its files. */
	public abstract q a(Context context);

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			command(msg);
		}
	});
	private Messenger client;
	private PendingIntent notificationClient;
	private volatile int state;
	private volatile long total;
	private volatile long done;
	private volatile int flags;
	private volatile boolean pauseRequested;
	private Thread worker;

	/** True when the last allowed check of this version listed files and all are in place. */
	public static boolean filesDelivered(Context context, int versionCode) {
		SharedPreferences record = context.getSharedPreferences(RECORD, 0);
		int count = record.getInt("count", 0);
		if (count == 0 || record.getInt("version", -1) != versionCode)
			return false;
		for (int i = 0; i < count; ++i)
			if (!l.a(context, record.getString("name" + i, ""), record.getLong("size" + i, -1), false))
				return false;
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(c.EXTRA_PENDING_INTENT))
			notificationClient = intent.getParcelableExtra(c.EXTRA_PENDING_INTENT);
		if (state != 2 && (worker == null || !worker.isAlive()))
			checkPolicy();
		return START_NOT_STICKY;
	}

	private void checkPolicy() {
		setState(2);
		final q policy = a(this);
		policy.a(new com.android.vending.licensing.m() {
			@Override
			public void a(int reason) {
				record(policy);
				startDownload();
			}

			@Override
			public void b(int reason) {
				setState(15);
			}

			@Override
			public void c(int errorCode) {
				setState(16);
			}
		});
	}

	private void record(q policy) {
		SharedPreferences.Editor editor = getSharedPreferences(RECORD, 0).edit().clear();
		try {
			editor.putInt("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = policy.a();
		editor.putInt("count", count);
		for (int i = 0; i < count; ++i) {
			editor.putString("url" + i, policy.a(i));
			editor.putString("name" + i, policy.b(i));
			editor.putLong("size" + i, policy.c(i));
		}
		editor.commit();
	}

	private synchronized void startDownload() {
		if (worker != null && worker.isAlive())
			return;
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			scheduleRetry();
			setState(6);
		} else if (network.getType() == ConnectivityManager.TYPE_MOBILE && (flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
			setState(9);
		} else {
			pauseRequested = false;
			worker = new Thread("expansion download") {
				@Override
				public void run() {
					download();
				}
			};
			worker.start();
		}
	}

	private void download() {
		SharedPreferences record = getSharedPreferences(RECORD, 0);
		int count = record.getInt("count", 0);
		total = 0;
		done = 0;
		for (int i = 0; i < count; ++i)
			total += record.getLong("size" + i, 0);
		for (int i = 0; i < count; ++i) {
			String name = record.getString("name" + i, "");
			long size = record.getLong("size" + i, 0);
			if (!l.a(this, name, size, true) && !downloadFile(record.getString("url" + i, null), name, size))
				return;
			done += size;
			sendProgress();
		}
		setState(5);
	}

	/** Fetches one file into the save dir; false when the download stopped. */
	private boolean downloadFile(String url, String name, long size) {
		setState(3);
		File dir = new File(l.a(this));
		File temp = new File(dir, name + ".tmp");
		a client = a.a("expansion downloader", this);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				setState(19);
				return false;
			}
			dir.mkdirs();
			setState(4);
			long fileDone = 0;
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[16 * 1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					if (pauseRequested) {
						setState(7);
						return false;
					}
					out.write(buffer, 0, n);
					fileDone += n;
					sendProgress(fileDone);
				}
			} finally {
				out.close();
				in.close();
			}
			if (temp.length() != size || !temp.renameTo(new File(dir, name))) {
				temp.delete();
				setState(19);
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			scheduleRetry();
			setState(6);
			return false;
		} finally {
			client.a();
		}
	}

	private void scheduleRetry() {
		Intent retry = new Intent();
		retry.setClassName(this, h());
		retry.putExtra(c.EXTRA_PENDING_INTENT, notificationClient);
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_ONE_SHOT);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + RETRY_DELAY_MS, alarm);
	}

	private void command(Message msg) {
		switch (msg.what) {
		case h.REGISTER_CLIENT:
			client = msg.replyTo;
			setState(state);
			sendProgress();
			break;
		case h.CONTINUE:
			if (state == 6 || state == 7 || state == 9)
				startDownload();
			setState(state);
			break;
		case h.PAUSE:
			pauseRequested = true;
			if (worker == null || !worker.isAlive())
				setState(7);
			break;
		case h.SET_FLAGS:
			flags = msg.arg1;
			break;
		}
	}

	private void setState(int newState) {
		state = newState;
		send(Message.obtain(null, com.android.vending.expansion.downloader.r.STATE, newState, 0));
	}

	private void sendProgress(long fileDone) {
		Message msg = Message.obtain(null, com.android.vending.expansion.downloader.r.PROGRESS);
		msg.getData().putLong("total", total);
		msg.getData().putLong("done", done + fileDone);
		send(msg);
	}

	private void sendProgress() {
		sendProgress(0);
	}

	private void send(Message msg) {
		Messenger target = client;
		if (target == null)
			return;
		try {
			target.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
