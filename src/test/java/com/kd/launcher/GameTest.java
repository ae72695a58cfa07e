/*
 * Drives MainActivity under Robolectric with the Engine and Host helpers. Native calls are read
 * back as strings from Engine.calls, and Host.step moves the test forward. setUp clears Engine and
 * the display metrics RunnableDispatcher keeps in a static field, then installs an expansion file
 * whose path intent() passes as KD_OBB_PATH. start builds the activity, gives it window focus and
 * steps until the engine's main entry has run. Most tests compare exact call strings, so argument
 * order and formatting are part of what they check.
 */
package com.kd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * 800 by 480 dp at mdpi is 800 by 480 pixels at 160 dpi, the numbers the engine init call is
 * checked against. The 800 dp width also keeps -2x on the command line, which a 710 dp screen
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
	File obb;
	ActivityController<MainActivity> controller;
	MainActivity game;

	@Before
	public void setUp() throws Exception {
		Engine.reset();
		// The metrics sit in a static field, so clearing it makes each test read the qualifiers it
		// runs under; commandLineAddsTwoXOnlyOnLargeScreens clears it again after changing them.
		ReflectionHelpers.setStaticField(RunnableDispatcher.class, "displayMetrics", null);
		// Only the first installed file is used; its path is the default KD_OBB_PATH of intent(),
		// which a test can override with another putExtra.
		obb = Host.installExpansionFiles(RuntimeEnvironment.getApplication()).get(0);
	}

	Intent intent() {
		return new Intent().setClassName("com.kd.launcher", MainActivity.class.getName()).putExtra("KD_OBB_PATH", obb.getPath());
	}

	/** Android starts the game and gives it focus; the engine starts a second later. */
	void start(Intent intent) {
		// setup runs create, start and resume; focus is given only after that.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
		game = controller.get();
		// At most 50 single steps, stopping as soon as the main entry has been called; if it never
		// is, start returns anyway and the test's assertions decide.
		for (int i = 0; i < 50 && !Engine.called("kdMainNative"); ++i)
			Host.step(1);
	}

	static int count(String prefix) {
		int n = 0;
		// Iterates a copy taken with toArray rather than the list itself, and matches by prefix,
		// so a call counts whatever its arguments.
		for (String call : Engine.calls.toArray(new String[0]))
			n += call.startsWith(prefix) ? 1 : 0;
		return n;
	}

	/** How many runs of the game's loop wait on the main looper. */
	int posted() {
		int n = 0;
		// Walks the main looper's pending messages, a private linked list, through reflection; a
		// message whose callback is the activity is one queued run of its loop, so 1 means no
		// second loop was stacked.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			n += m.getCallback() == game ? 1 : 0;
		return n;
	}

	/**
	 * Replaces the manifest entry of MainActivity with one holding a single meta-data string,
	 * keeping it landscape, so the next start reads that value.
	 */
	void metaData(String key, String value) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = "com.kd.launcher";
		info.name = MainActivity.class.getName();
		info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		info.metaData = new Bundle();
		info.metaData.putString(key, value);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
	}

	@Test
	public void startShowsTheSplashStartsTheAudioAndHoldsTheScreenOn() throws Exception {
		// The user's timeout is 30 seconds before start; the running game raises it to 120 seconds
		// and pause puts back the 30 seconds it found.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		start(intent());
		ImageView splash = (ImageView) game.findViewById(NativeBaseActivity.SPLASH_VIEW_ID);
		assertNotNull(splash.getDrawable());
		assertEquals(ImageView.ScaleType.FIT_CENTER, splash.getScaleType());
		assertTrue(((org.fmod.FMODAudioDevice) ReflectionHelpers.getField(game, "audioDevice")).isRunning());
		assertEquals(120000, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		controller.pause();
		assertEquals(30000, Settings.System.getInt(game.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

		// A second start in the same test: with KD_SPLASH_FILL set to TRUE the splash stretches
		// with FIT_XY instead of keeping its aspect with FIT_CENTER.
		metaData("KD_SPLASH_FILL", "TRUE");
		start(intent());
		assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) game.findViewById(NativeBaseActivity.SPLASH_VIEW_ID)).getScaleType());
	}

	@Test
	public void engineStartsAfterASecondWithPathsAndScreen() throws Exception {
		// Built without start's focus change, and stepped only until the environment is first put,
		// so the one-second wait can be measured.
		controller = Robolectric.buildActivity(MainActivity.class,
				intent().putExtra("KD_OBB_PATCH_PATH", obb.getPath()).putExtra("KD_LAUNCH_DATAPATH", "/sdcard/game")).setup();
		long started = SystemClock.uptimeMillis();
		// A false from Host.step ends the loop early, so a start that never comes fails on the
		// timing assertion instead of spinning.
		while (!Engine.called("kdPutenvNative") && Host.step(1))
			;
		assertTrue(SystemClock.uptimeMillis() - started >= 1000);
		// Paths the engine reads files from get a /native prefix; the data path from
		// KD_LAUNCH_DATAPATH and the files and cache directories are passed as they are.
		assertEquals("/native" + obb.getPath(), Engine.env.get("KD_OBB_PATH"));
		assertEquals("/native" + obb.getPath(), Engine.env.get("KD_OBB_PATCH_PATH"));
		assertEquals("/native" + controller.get().getApplicationInfo().sourceDir, Engine.env.get("KD_APK_PATH"));
		assertEquals("/sdcard/game", Engine.env.get("KD_APP_PATH"));
		assertEquals(controller.get().getFilesDir().getAbsolutePath(), Engine.env.get("KD_DATA_PATH"));
		assertEquals(controller.get().getCacheDir().getAbsolutePath(), Engine.env.get("KD_CACHE_PATH"));
		// 800, 480 and 160 are the configured pixel size and density; the prefix leaves the
		// remaining arguments unchecked.
		assertTrue(Engine.called("kdInitNative(800, 480, 160, "));
		assertTrue(Engine.called("kdMainNative([com.kd.launcher, -2x])"));
	}

	@Test
	public void unreadableObbEndsTheGame() {
		// Points KD_OBB_PATH at a file that does not exist beside the real one; the activity must
		// finish before the engine is initialised at all.
		start(intent().putExtra("KD_OBB_PATH", new File(obb.getParentFile(), "missing.obb").getPath()));
		assertTrue(game.isFinishing());
		assertFalse(Engine.called("kdInitNative"));
		assertFalse(Engine.called("kdMainNative"));
	}

	@Test
	public void loopFollowsPauseResumeFocusAndMemoryUntilTheEngineQuits() {
		start(intent());
		Host.step(5);
		// Each call of the main entry is counted as a frame.
		int frames = count("kdMainNative");
		assertTrue(frames > 2);
		// Pause reports focus loss for window 0 and pauses the engine, and no frame runs while
		// paused.
		controller.pause();
		assertTrue(Engine.called("kdHandleFocusChangeNative(0, false)"));
		assertTrue(Engine.called("kdPauseNative"));
		Host.step(5);
		assertEquals(frames, count("kdMainNative"));
		int resumed = count("kdResumeNative");
		// the loop keeps the main looper busy, so Android's calls are made directly
		game.onResume();
		game.onWindowFocusChanged(false);
		game.onWindowFocusChanged(true);
		assertEquals(resumed + 1, count("kdResumeNative"));
		assertEquals(1, posted());
		// The low-memory callback and a moderate trim each reach the engine once.
		game.onLowMemory();
		game.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		assertEquals(2, count("kdLowMemNative"));
		// Back does not finish the game, and frames go on.
		game.onBackPressed();
		Host.step(3);
		assertFalse(game.isFinishing());
		assertTrue(count("kdMainNative") > frames);
		// A full stop and restart followed by resume still leaves exactly one queued loop run.
		controller.pause().stop().restart();
		game.onResume();
		assertEquals(1, posted());

		// Once the engine has quit, the next steps finish the activity.
		Engine.quit();
		Host.step(3);
		assertTrue(game.isFinishing());
	}

	@Test
	public void windowGoesUnderTheSplashWhichLeavesOnceAFrameIsSwapped() {
		start(intent());
		// The native window is the content view's first child and the splash its second, drawn
		// over it.
		KDNativeWindow window = game.kdMainWindow();
		ViewGroup content = (ViewGroup) window.getParent();
		assertEquals(window, content.getChildAt(0));
		assertEquals(NativeBaseActivity.SPLASH_VIEW_ID, content.getChildAt(1).getId());
		// Without a surface, 1.5 seconds and ten steps leave the splash in place.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		Host.step(10);
		assertNotNull(game.findViewById(NativeBaseActivity.SPLASH_VIEW_ID));

		// A shown 800 by 480 surface tells the engine that window 0 is ready; after a few frames
		// and another second the splash is removed.
		SurfaceHolder holder = Host.showSurface(window, 800, 480);
		assertTrue(Engine.called("kdHandleSurfaceReadyNative(0, surface)"));
		Host.step(2);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		Host.step(2);
		assertNull(game.findViewById(NativeBaseActivity.SPLASH_VIEW_ID));
		// Destroying the surface reports a null surface to the engine.
		window.surfaceDestroyed(holder);
		assertTrue(Engine.called("kdHandleSurfaceReadyNative(0, null)"));
		// setSize is refused for 640 by 400 and accepted for the screen's 800 by 480.
		assertFalse(window.setSize(640, 400));
		assertTrue(window.setSize(800, 480));
	}

	@Test
	public void keysTouchesAndKeyboardReachTheEngine() {
		start(intent());
		KDNativeWindow window = game.kdMainWindow();
		Engine.calls.clear();
		// Each key gives a key call with 0 for down or 1 for up and the Android code: A is 29 and
		// adds char 97, Enter is 66 and adds 13 then 10. Text in a multiple event gives one char
		// each, 104 and 233. Deleting three surrounding characters gives a single Delete (67)
		// down, char 8 and Delete up.
		window.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		window.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		window.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		window.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 1, new KeyEvent(0, "hé", 0, 0));
		window.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(3, 0);
		assertEquals(Arrays.asList("kdHandleKeyEventNative(0, 0, 29)", "kdHandleCharEventNative(0, 97)",
				"kdHandleKeyEventNative(0, 0, 66)", "kdHandleCharEventNative(0, 13)", "kdHandleCharEventNative(0, 10)",
				"kdHandleKeyEventNative(0, 1, 29)", "kdHandleCharEventNative(0, 104)", "kdHandleCharEventNative(0, 233)",
				"kdHandleKeyEventNative(0, 0, 67)", "kdHandleCharEventNative(0, 8)", "kdHandleKeyEventNative(0, 1, 67)"), Engine.calls);

		// The surface is 400 by 240 inside an 800 by 480 layout, so touch coordinates are halved:
		// 100, 50 becomes 50, 25 and 300, 200 becomes 150, 100.
		Host.showSurface(window, 400, 240);
		window.layout(0, 0, 800, 480);
		Engine.calls.clear();
		// A move reports every pointer, ids 0 and 7, with action 2. A pointer-down for index 1
		// reports only that pointer with action 5 plus 1 shifted left by 8, which is 261.
		assertTrue(window.onTouchEvent(touch(MotionEvent.ACTION_MOVE)));
		assertTrue(window.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		// When the engine does not handle an event, the move stops after the first pointer and
		// onTouchEvent returns false.
		Engine.handled = false;
		assertFalse(window.onTouchEvent(touch(MotionEvent.ACTION_MOVE)));
		assertEquals(Arrays.asList("kdHandlePointerEventNative(0, 0, 2, 50.0, 25.0)", "kdHandlePointerEventNative(0, 7, 2, 150.0, 100.0)",
				"kdHandlePointerEventNative(0, 7, 261, 150.0, 100.0)", "kdHandlePointerEventNative(0, 0, 2, 50.0, 25.0)"), Engine.calls);
		// Set back to true for the steps that follow.
		Engine.handled = true;

		Engine.calls.clear();
		// The input method's answer is given by sending RESULT_SHOWN or RESULT_HIDDEN to the
		// window's receiver; isKeyboardShown follows it after a few steps.
		window.showKeyboard(true);
		window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_SHOWN, null);
		Host.step(5);
		assertTrue(window.isKeyboardShown());
		window.showKeyboard(false);
		window.m_KeyboardResultReceiver.send(InputMethodManager.RESULT_HIDDEN, null);
		Host.step(5);
		assertFalse(window.isKeyboardShown());
		// Showing the keyboard gives the engine focus true, and hiding it gives focus false, in
		// that order.
		assertTrue(Engine.calls.indexOf("kdHandleFocusChangeNative(0, true)") < Engine.calls.indexOf("kdHandleFocusChangeNative(0, false)"));
	}

	/**
	 * One event with the given action and two pointers: id 0 at 100, 50 and id 7 at 300, 200.
	 */
	static MotionEvent touch(int action) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 7;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100;
		at[0].y = 50;
		at[1].x = 300;
		at[1].y = 200;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void measureScalesToTheScreenUnlessThatEnlargesByLessThanATenth() {
		// Window 3 of an activity that is built but never created; surfaceChanged sets the surface
		// size, and measure gets an exact 800 by 480.
		KDNativeWindow window = new KDNativeWindow(Robolectric.buildActivity(MainActivity.class, intent()).get(), 3);
		// Each row is the surface width and height, then the expected measured size. 0 by 0 fills
		// the screen, and 400 by 240 doubles to fill it. 760 by 456 would grow by about 1.05,
		// under a tenth, so it stays. 1600 by 960 shrinks to fit, and 720 by 480 cannot grow in
		// height, so it stays.
		int[][] cases = { { 0, 0, 800, 480 }, { 400, 240, 800, 480 }, { 760, 456, 760, 456 }, { 1600, 960, 800, 480 },
				{ 720, 480, 720, 480 } };
		for (int[] c : cases) {
			window.surfaceChanged(null, 0, c[0], c[1]);
			window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], window.getMeasuredWidth() + "x" + window.getMeasuredHeight());
		}
	}

	@Test
	public void commandLineAddsTwoXOnlyOnLargeScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent()).get();
		// At 800 dp wide the command line is the package name and -2x; at 710 dp, after clearing
		// the cached metrics, only the package name remains.
		assertEquals(Arrays.asList("com.kd.launcher", "-2x"), Arrays.asList(new KDNativeContext(activity).m_CommandLine));
		RuntimeEnvironment.setQualifiers("w710dp-h480dp");
		ReflectionHelpers.setStaticField(RunnableDispatcher.class, "displayMetrics", null);
		assertEquals(Arrays.asList("com.kd.launcher"), Arrays.asList(new KDNativeContext(activity).m_CommandLine));
	}

	@Test
	public void readyToShowIsAskedLastChildFirstThroughGroups() {
		// null when no view answers. Otherwise the first ReadyToShowCheck found from the last
		// child backwards, entering groups, decides. Here the group's plain view gives no answer,
		// so Ready(false) decides; once Ready(true) is the group's last child, it is found first.
		NativeBaseActivity activity = Robolectric.buildActivity(NativeBaseActivity.class).get();
		FrameLayout root = new FrameLayout(activity);
		assertNull(activity.checkReadyToShow(root));
		root.addView(new Ready(activity, false));
		FrameLayout group = new FrameLayout(activity);
		group.addView(new View(activity));
		root.addView(group);
		assertEquals(false, activity.checkReadyToShow(root));
		group.addView(new Ready(activity, true));
		assertEquals(true, activity.checkReadyToShow(root));
	}

	/**
	 * A view whose ReadyToShowCheck answer is fixed at construction.
	 */
	static class Ready extends View implements ReadyToShowCheck {
		final boolean ready;

		Ready(android.content.Context context, boolean ready) {
			super(context);
			this.ready = ready;
		}

		@Override
		public boolean isReadyToShow() {
			return ready;
		}
	}
}
