/*
 * Bridges an Activity to native code. The constructor fixes the command line; start checks the OBB
 * paths, exports path pairs through kdPutenvNative and then calls kdInitNative. yield runs
 * kdMainNative with that command line, and stop calls kdShutdownNative. The other kd methods give
 * native code factories for windows, stores and other wrappers, storage paths with fallbacks, and
 * screen, message and URL helpers.
 */
package com.kd.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KDNativeContext {
	/**
	 * kdGetStoreClass tests these in order and takes the first one found anywhere in the package
	 * name.
	 */
	static final String[] KNOWN_STORE_SUFFIXES = new String[] { ".amzn", ".nook", ".smsn", ".chmb", ".tstr" };

	private AbsoluteLayout m_MainLayout;

	protected static final int MAIN_VIEW_ID = 0;

	final Activity m_Activity;
	final String[] m_CommandLine;

	public KDNativeContext(Activity context) {
		m_Activity = context;

		List<String> argv = new ArrayList<String>();
		argv.add(m_Activity.getPackageName());
		DisplayMetrics dm = RunnableDispatcher.getDisplayMetrics(m_Activity);
		// 800x480 gets "-2x" but 480x800 does not. The flag is removed again only when both
		// benchmark scores exist and the device's score is lower.
		if (dm.widthPixels >= 720 && dm.heightPixels >= 480) {
			argv.add("-2x");

			BenchmarkTable t = new BenchmarkTable();
			Integer deviceScore = (Integer) t.get(BenchmarkTable.DEVICE_NAME);
			Integer iphone4Score = (Integer) t.get("iphone4");
			if (deviceScore != null && iphone4Score != null && deviceScore < iphone4Score)
				argv.remove("-2x");
		}
		m_CommandLine = argv.toArray(new String[argv.size()]);
	}

	/**
	 * From com.kd.launcher.KDNativeContext the package is com.kd.launcher. Suffix ".amzn" with
	 * name "Store" gives com.kd.launcher.amzn.Store, and a null suffix gives
	 * com.kd.launcher.Store.
	 */
	static Class kdGetSubPackageClass(String suffix, String name) throws ClassNotFoundException {
		String prefix = KDNativeContext.class.getName();
		String packageName = prefix.substring(0, prefix.lastIndexOf('.'));

		if (suffix != null)
			packageName += suffix;

		return Class.forName(packageName + "." + name);
	}

	KDNativeFacebook kdCreateFacebook(int handle, String appId) {
		return new KDNativeFacebook(m_Activity, handle, appId);
	}

	LocalNotification kdCreateNotification(int msec) {
		return new LocalNotification(m_Activity, msec);
	}

	KDNativeStore kdCreateStore(int handle, String inApp) {
		return KDNativeStore.create(this, handle, inApp);
	}

	KDNativeVideoWindow kdCreateVideoWindow(int window) {
		return new KDNativeVideoWindow(this, window);
	}

	KDNativeWebWindow kdCreateWebWindow(int window) {
		return new KDNativeWebWindow(m_Activity, window);
	}

	KDNativeWindow kdCreateWindow(int window) {
		KDNativeWindow v = new KDNativeWindow(m_Activity, window);
		v.setId(MAIN_VIEW_ID);
		return v;
	}

	native int kdEventsPendingNative();

	/**
	 * Prefers the KD_LAUNCH_DATAPATH extra that KDLauncherActivity sets, then
	 * getExternalFilesDir(null). Any Throwable, including a NullPointerException on a null result,
	 * falls back to a hand-built path that ends in '/'.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	String kdGetExternalDataPath() {
		Intent intent = m_Activity.getIntent();
		String extraPath;
		if (intent != null && intent.hasExtra("KD_LAUNCH_DATAPATH")) {
			Bundle bundle = intent.getExtras();
			extraPath = bundle.get("KD_LAUNCH_DATAPATH").toString();
		} else {
			try {
				File path = m_Activity.getExternalFilesDir(null);
				extraPath = path.getAbsolutePath();
			} catch (Throwable t) {
				extraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
						+ m_Activity.getPackageName() + "/files/";
			}
		}
		return extraPath;
	}

	Class kdGetFiksuAgentClass() {
		return FiksuTrackingManager.class;
	}

	Class kdGetFlurryAgentClass() {
		return FlurryAgent.class;
	}

	/**
	 * True when FLAG_KEEP_SCREEN_ON is clear; kdSetIdleTimerState(true) clears that flag.
	 */
	boolean kdGetIdleTimerState() {
		return (m_Activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
	}

	/**
	 * Any Throwable from the context call yields a path built from the data directory and package
	 * name; kdGetInternalDataPath does the same.
	 */
	String kdGetInternalCachePath() {
		String cachePath = null;
		try {
			cachePath = m_Activity.getCacheDir().getAbsolutePath();
		} catch (Throwable t) {
			cachePath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + m_Activity.getPackageName()
					+ "/cache/";
		}
		return cachePath;
	}

	String kdGetInternalDataPath() {
		String dataPath = null;
		try {
			dataPath = m_Activity.getFilesDir().getAbsolutePath();
		} catch (Throwable t) {
			dataPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + m_Activity.getPackageName()
					+ "/files/";
		}
		return dataPath;
	}

	String kdGetLocale() {
		Locale l = Locale.getDefault();
		return l.toString();
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	AbsoluteLayout kdGetMainLayout() {
		if (m_MainLayout == null)
			m_MainLayout = new NativeOverlayLayout(this, m_Activity);
		return m_MainLayout;
	}

	/**
	 * A package containing ".smsn" loads the class from com.kd.launcher.smsn. With no match,
	 * storeSuffix ends null and the base package is used.
	 */
	Class kdGetStoreClass(String name) throws ClassNotFoundException {
		String packageName = m_Activity.getPackageName();

		String storeSuffix = null;
		for (String aStoreSuffix : KNOWN_STORE_SUFFIXES) {
			storeSuffix = aStoreSuffix;
			if (packageName.contains(storeSuffix))
				break;
			storeSuffix = null;
		}

		return kdGetSubPackageClass(storeSuffix, name);
	}

	String kdGetenv(String key) {
		return RunnableDispatcher.getMetaData(m_Activity, key);
	}

	native void kdInitNative(int width, int height, int densityDpi, String headerId);

	native void kdLowMemNative();

	native boolean kdMainNative(String[] args);

	native int kdOpenAssetFd(String file, long[] data);

	/**
	 * Returns 0 when startActivity succeeds and -1 after any exception, such as no activity
	 * handling the URL.
	 */
	int kdOpenURL(String url) {
		try {
			Intent i = RunnableDispatcher.createIntentForUrl(url);
			m_Activity.startActivity(i);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	native void kdPauseNative();

	native int kdPutenvNative(String pair);

	Object[] kdQueryScheduledNotifications() {
		return LocalNotification.queryScheduledNotifications(m_Activity);
	}

	native void kdResumeNative();

	void kdSetIdleTimerState(boolean enable) {
		if (enable)
			m_Activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			m_Activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	void kdShowMessage(String title, String message, String[] buttons) {
		RunnableDispatcher.postToMainThread(new MessageDialogRunnable(this, title, message, buttons));
	}

	native void kdShowMessageNative(int button);

	native void kdShutdownNative();

	void kdWebWindowFlushCache() {
		KDNativeWebWindow.flushCache(m_Activity);
	}

	/**
	 * A result of -1 means not found. Otherwise data[0] and data[1] are read as the descriptor's
	 * start offset and length.
	 */
	AssetFileDescriptor openAssetFd(String name) throws FileNotFoundException {
		long[] data = new long[2];
		int fd = kdOpenAssetFd(name, data);
		if (-1 == fd) {
			throw new FileNotFoundException("Asset file: " + name);
		} else {
			ParcelFileDescriptor parcelFd = RunnableDispatcher.adoptFileDescriptor(fd);
			return new AssetFileDescriptor(parcelFd, data[0], data[1]);
		}
	}

	/**
	 * An unreadable OBB path throws an Error before any pair is set. OBB and APK paths get a
	 * "/native" prefix, while the app, data and cache paths do not.
	 */
	public void start() {
		Intent intent = m_Activity.getIntent();
		if (intent != null) {
			if (intent.hasExtra("KD_OBB_PATH")) {
				Bundle bundle = intent.getExtras();
				String path = bundle.get("KD_OBB_PATH").toString();
				if (!new File(path).canRead())
					throw new Error("can't read " + path);
				kdPutenvNative("KD_OBB_PATH=/native" + path);
			}

			if (intent.hasExtra("KD_OBB_PATCH_PATH")) {
				Bundle bundle = intent.getExtras();
				String path = bundle.get("KD_OBB_PATCH_PATH").toString();
				if (!new File(path).canRead())
					throw new Error("can't read " + path);
				kdPutenvNative("KD_OBB_PATCH_PATH=/native" + path);
			}
		}
		kdPutenvNative("KD_APK_PATH=/native" + m_Activity.getApplicationInfo().sourceDir);
		kdPutenvNative("KD_APP_PATH=" + kdGetExternalDataPath());
		kdPutenvNative("KD_DATA_PATH=" + kdGetInternalDataPath());
		kdPutenvNative("KD_CACHE_PATH=" + kdGetInternalCachePath());
		if (RunnableDispatcher.developerMode)
			kdPutenvNative("KD_DEVELOPER_MODE=1");

		DisplayMetrics dm = RunnableDispatcher.getDisplayMetrics(m_Activity);
		String id = Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The cast applies to the sum before integer division: xdpi 318.5 and ydpi 320.0 give 638,
		// then 319.
		kdInitNative(dm.widthPixels, dm.heightPixels, (int) (dm.ydpi + dm.xdpi) / 2, id);
	}

	public void stop() {
		kdShutdownNative();
	}

	/**
	 * Each call passes the command line fixed in the constructor to kdMainNative.
	 */
	boolean yield() {
		return kdMainNative(m_CommandLine);
	}
}
