/*
 * Runs the launcher test under JUnit with Robolectric from main, passing the no-obb choice through
 * a system property, and exits with 0 only when the test passes. In start, each pass of the loop
 * calls Host.step(1), runs the download service, switches to any activity that was started, gives
 * a native activity's window its 800x480 surface, advances the clock 16 ms per frame, and tells
 * the engine to quit at frame 100. It prints the screen only when its text changed, and stops
 * after 50 passes in a row where the step ran nothing.
 */
package com.kd.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start (README): runs the app on Robolectric as a phone would. This driver does the device's
 * part only: it installs the expansion file (unless started with "no-obb"), launches the manifest's
 * MAIN/LAUNCHER activity, runs what the app starts, gives the game's window its surface and focus,
 * and prints what a player sees. The engine stand-in prints each call that reaches it. After some
 * frames the engine is told to quit, and the game ends the process as it does on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@DoNotInstrument
public class Phone {
	static final int FRAMES = 100;
	static final int FRAME_MS = 16;

	public static void main(String[] args) {
		System.setProperty("phone.noObb", String.valueOf(Arrays.asList(args).contains("no-obb")));
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures())
			System.out.println("[phone] " + failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private String screen = "";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				System.out.println("[phone] the game's process has ended");
			}
		});
		if (Boolean.getBoolean("phone.noObb"))
			say("no expansion file in place: the launcher has to download it");
		else
			say("the store has installed " + Host.installExpansionFiles(app));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = launch(intent);
		int frames = 0;
		for (int idle = 0; idle < 50;) {
			boolean ran = Host.step(1);
			Host.runStartedService(KDDownloadService.class);
			Intent started = shadowOf(controller.get()).getNextStartedActivity();
			if (started != null && started.getComponent() != null)
				controller = launch(started);
			if (controller.get() instanceof KDNativeActivity) {
				KDNativeWindow window = ((KDNativeActivity) controller.get()).kdMainWindow();
				if (window != null && window.m_Surface == null) {
					say("the display gives the game's window its surface");
					Host.showSurface(window, 800, 480);
				}
				if (window != null) {
					// a frame's time passes
					ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
					if (++frames == FRAMES) {
						say("the engine is told to quit");
						Engine.quit();
					}
				}
				if (controller.get().isFinishing()) {
					show(controller.get());
					say("the game finishes: the phone pauses it");
					controller.pause();
				}
			}
			show(controller.get());
			idle = ran ? 0 : idle + 1;
			if (!ran)
				Thread.sleep(20);
		}
		say("nothing more happens");
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		say("launching " + intent.getComponent().getClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		// Android starts a service the activity asked for as it comes up
		Host.runStartedService(KDDownloadService.class);
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		show(controller.get());
		return controller;
	}

	/** Prints the screen when it changed: the activity, its views and the dialogs shown. */
	private void show(Activity activity) {
		StringBuilder out = new StringBuilder("[screen] ").append(activity.getClass().getSimpleName());
		if (activity.isFinishing())
			out.append(" (finishing)");
		describe(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing())
				continue;
			out.append("\n[screen]   dialog");
			if (dialog instanceof AlertDialog) {
				AlertDialog alert = (AlertDialog) dialog;
				out.append(" \"").append(shadowOf(alert).getMessage()).append('"');
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
						DialogInterface.BUTTON_NEGATIVE })
					if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE)
						out.append(" [").append(alert.getButton(which).getText()).append(']');
			}
		}
		if (!out.toString().equals(screen))
			System.out.println(screen = out.toString());
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof KDNativeWindow)
			out.append("\n[screen]   game window ").append(((KDNativeWindow) view).isReadyToShow() ? "drawing" : "waiting for a frame");
		else if (view instanceof ImageView && view.getId() == NativeBaseActivity.SPLASH_VIEW_ID || view.getId() == ImageIds.logo)
			out.append("\n[screen]   splash logo");
		else if (view instanceof ProgressBar)
			out.append("\n[screen]   progress bar ").append(((ProgressBar) view).isIndeterminate() ? "busy"
					: ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("\n[screen]   text \"").append(((TextView) view).getText()).append('"');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				describe(((ViewGroup) view).getChildAt(i), out);
	}

	private static void say(String what) {
		System.out.println("[phone] " + what);
	}
}
