package com.kd.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part that Robolectric leaves to its caller, shared by the start
 * ({@link Phone}) and the tests: the store's install of the expansion file, the display's surface,
 * running a service the app started and answering its binding, and stepping the main looper.
 */
@DoNotInstrument
public final class Host {
	private Host() {
	}

	/** Places each file fsExtra.manifest names, at its size, in the save dir, as the store installs it. */
	static List<File> installExpansionFiles(Context context) throws IOException {
		List<AssetDescriptor> entries = new ArrayList<AssetDescriptor>();
		KDLauncherActivity.parseManifest(entries, new InputStreamReader(context.getAssets().open("fsExtra.manifest")));
		List<File> files = new ArrayList<File>();
		for (AssetDescriptor entry : entries) {
			File file = new File(com.android.vending.expansion.downloader.l.a(context), entry.file.getPath());
			file.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			out.setLength(entry.size);
			out.close();
			files.add(file);
		}
		return files;
	}

	/** The display creates the view's surface at the given size and tells its callbacks. */
	static SurfaceHolder showSurface(SurfaceView view, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
		SurfaceHolder holder = new DisplayHolder(fake, new Surface(new SurfaceTexture(0)), width, height);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(fake.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, android.graphics.PixelFormat.RGB_565, width, height);
		}
		return holder;
	}

	/** Android runs the service the app started last (if any) and answers its binding. */
	static <T extends Service> T runStartedService(Class<T> serviceClass) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null)
			return null;
		T service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
		bind(service, new ComponentName(RuntimeEnvironment.getApplication(), serviceClass));
		return service;
	}

	/** Android answers a binding to the component with the service's binder. */
	static void bind(Service service, ComponentName component) {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
				service.onBind(new Intent().setComponent(component)));
	}

	/**
	 * Android delivers an alarm's broadcast, once its time has come, to the manifest's receivers that
	 * match it (Robolectric's own delivery leaves out the data schemes of their intent filters).
	 */
	static void deliverAlarm(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) app.getClassLoader().loadClass(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
	}

	/** Runs up to the given number of main-looper tasks, each at its time; false once none is left. */
	static boolean step(int tasks) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < tasks; ++i) {
			if (looper.isIdle() && looper.getNextScheduledTaskTime().equals(Duration.ZERO))
				return false;
			looper.runOneTask();
		}
		return true;
	}

	/** A surface holder whose surface the display made. */
	static final class DisplayHolder implements SurfaceHolder {
		final ShadowSurfaceView.FakeSurfaceHolder fake;
		final Surface surface;
		final int width;
		final int height;

		DisplayHolder(ShadowSurfaceView.FakeSurfaceHolder fake, Surface surface, int width, int height) {
			this.fake = fake;
			this.surface = surface;
			this.width = width;
			this.height = height;
		}

		@Override
		public void addCallback(Callback callback) {
			fake.addCallback(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			fake.removeCallback(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return null;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return null;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}

		@Override
		public Surface getSurface() {
			return surface;
		}
	}
}
