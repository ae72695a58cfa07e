/*
 * Drives KDNativeVideoWindow under Robolectric, checking its native callbacks in the Engine log,
 * Engine.calls. setUp clears that log and puts an empty intro.mp4 in the folder that KD_APP_PATH
 * names. It also gives every media source a 1000 ms length and a 100 ms preparation delay, so idle
 * times can be read as playback positions. show must run before surfaceChanged, since
 * surfaceChanged reuses the holder that show saves.
 */
package com.kd.launcher;

import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoWindowTest {
	Activity activity;
	KDNativeContext context;
	KDNativeVideoWindow window;
	SurfaceHolder holder;

	@Before
	public void setUp() throws Exception {
		// Engine keeps its log, environment and main window in static fields, so each test starts
		// from a cleared engine.
		Engine.reset();
		activity = Robolectric.setupActivity(Activity.class);
		context = new KDNativeContext(activity);
		File dir = activity.getFilesDir();
		new File(dir, "intro.mp4").createNewFile();
		// Engine answers kdOpenAssetFd by looking the file up under this path, so intro.mp4 opens
		// and any other name gets -1.
		Engine.env.put("KD_APP_PATH", dir.getPath());
		// Robolectric's MediaInfo takes the duration, then the preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
		window = context.kdCreateVideoWindow(3);
	}

	void show(String url) {
		window.setURL(url);
		window.realize();
		window.play();
		// Host.showSurface runs surfaceCreated and then surfaceChanged at 320 x 240 on each
		// registered callback.
		holder = Host.showSurface(window, 320, 240);
	}

	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void assetPlaysUnderItsCaption() {
		window.setURL("intro.mp4");
		window.realize();
		window.play();
		// While no surface exists, play has not yet asked the engine for the asset.
		assertTrue(Engine.calls.isEmpty());
		Host.showSurface(window, 320, 240);
		idle(100);
		assertEquals("[kdOpenAssetFd(intro.mp4)]", Engine.calls.toString());
		assertTrue(window.isPlaying());
		idle(400);
		// Prepared after 100 ms, then playing for 400 ms, the position reads 400.
		assertEquals(400, window.getPlaybackTime());

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(window, content.getChildAt(0));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getLayoutParams().height);
		View caption = content.getChildAt(1);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, caption.getLayoutParams().width);
		window.setText("Chapter 1");
		assertEquals("Chapter 1", window.getText());
		assertEquals("Chapter 1", ((android.widget.TextView) caption).getText().toString());
	}

	@Test
	public void urlPlaysFromTheNet() {
		show("http://example.com/clip.mp4");
		idle(100);
		// A URL with a scheme goes straight to MediaPlayer as its data source, without any
		// kdOpenAssetFd call.
		assertEquals(DataSource.toDataSource("http://example.com/clip.mp4"), shadowOf(window.mMediaPlayer).getDataSource());
		assertTrue(Engine.calls.isEmpty());
		assertTrue(window.isPlaying());
	}

	@Test
	public void focusLossPausesOnlyAPlayingVideo() {
		show("intro.mp4");
		idle(100);
		View decor = activity.getWindow().getDecorView();
		decor.dispatchWindowFocusChanged(false);
		assertFalse(window.isPlaying());
		decor.dispatchWindowFocusChanged(true);
		assertTrue(window.isPlaying());

		// Once the caller has paused, regaining focus must not restart playback.
		window.pause();
		decor.dispatchWindowFocusChanged(false);
		decor.dispatchWindowFocusChanged(true);
		assertFalse(window.isPlaying());
	}

	@Test
	public void endsInputAndDestroyReachTheEngine() throws Exception {
		show("intro.mp4");
		// 100 ms to prepare plus 1000 ms of playback reaches completion, which is reported once.
		idle(1100);
		assertEquals(1, frequency(Engine.calls, "kdHandlePlaybackFinished(3)"));
		window.play();
		shadowOf(window.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(2, frequency(Engine.calls, "kdHandlePlaybackFinished(3)"));
		window.stop();
		idle(0);
		assertEquals(3, frequency(Engine.calls, "kdHandlePlaybackFinished(3)"));

		KDNativeVideoWindow missing = context.kdCreateVideoWindow(4);
		missing.setURL("none.mp4");
		// No none.mp4 exists, so kdOpenAssetFd returns -1 and the window reports its finish when
		// the surface appears.
		Host.showSurface(missing, 320, 240);
		assertTrue(Engine.calls.contains("kdHandlePlaybackFinished(4)"));
		try {
			context.openAssetFd("none.mp4");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("Asset file: none.mp4", e.getMessage());
		}

		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// 29 is KEYCODE_A and 0 is ACTION_DOWN; the key also yields the character 97, and the
		// touch goes out as pointer 0, type 0.
		assertTrue(Engine.calls.contains("kdHandleKeyEventNative(3, 0, 29)"));
		assertTrue(Engine.calls.contains("kdHandleCharEventNative(3, 97)"));
		assertTrue(Engine.calls.contains("kdHandlePointerEventNative(3, 0, 0, 10.0, 20.0)"));

		ViewGroup content = activity.findViewById(android.R.id.content);
		window.destroy();
		assertEquals(0, content.getChildCount());
		assertEquals(0, window.m_NativeHandle);
	}

	@Test
	public void startWaitsForPreparedAndSizedSurfaceAndReplaysSeek() {
		show("intro.mp4");
		// The seek comes before preparation ends and is expected to be kept, so the position reads
		// 300 once preparation finishes.
		window.seekTo(300);
		assertEquals(1, window.mCurrentState);
		// A 640 x 480 video no longer matches the 320 x 240 surface, so the prepared player waits
		// until the surface reports that size.
		ReflectionHelpers.setField(shadowOf(window.mMediaPlayer), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(window.mMediaPlayer), "videoHeight", 480);
		idle(100);
		assertEquals(2, window.mCurrentState);
		assertFalse(window.isPlaying());
		assertEquals(300, window.getCurrentPosition());
		surfaceChanged(640, 480);
		assertTrue(window.isPlaying());
	}

	@Test
	public void errorAndCompletionKeepTheVideoStopped() {
		show("intro.mp4");
		idle(1100);
		assertEquals(5, window.mCurrentState);
		// After completion (state 5), and after an error (state -1), a surface change must not
		// restart playback.
		surfaceChanged(0, 0);
		assertFalse(window.isPlaying());

		window.play();
		idle(200);
		shadowOf(window.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(-1, window.mCurrentState);
		surfaceChanged(0, 0);
		assertFalse(window.isPlaying());
		assertEquals(0, window.getCurrentPosition());
	}

	/**
	 * Format 4 is PixelFormat.RGB_565, the same value that Host.showSurface passes.
	 */
	void surfaceChanged(int width, int height) {
		for (SurfaceHolder.Callback callback : Shadow.<ShadowSurfaceView>extract(window).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(holder, 4, width, height);
	}
}
