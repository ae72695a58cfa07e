package com.kd.launcher;

import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the game's native engine (libmain): Robolectric shadows of the native methods of
 * KDNativeContext, KDNativeWindow, KDNativeStore, KDNativeFacebook, KDNativeVideoWindow and
 * KDNativeWebWindow. It logs every call with its arguments (printed, and kept in {@link #calls}),
 * keeps the kdPutenvNative pairs ({@link #env}), opens its main window (id 0) on the first frame,
 * counts a swap for each frame drawn on a window whose surface is ready, answers kdOpenAssetFd
 * from the files under KD_APP_PATH, and keeps the main loop running until {@link #quit()}.
 */
@DoNotInstrument
public final class Engine {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<String, String> env = Collections.synchronizedMap(new HashMap<String, String>());
	static final Map<Integer, Surface> surfaces = Collections.synchronizedMap(new HashMap<Integer, Surface>());
	static final Map<Integer, Integer> swaps = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	/** Answers of the event calls (key, char, pointer, URL load) and of kdStoreEndPurchase. */
	public static volatile boolean handled = true;
	static volatile boolean quit;
	static KDNativeWindow mainWindow;

	/** Starts the engine afresh: no calls, no environment, no window. */
	public static void reset() {
		calls.clear();
		env.clear();
		surfaces.clear();
		swaps.clear();
		handled = true;
		quit = false;
		mainWindow = null;
	}

	/** Ends the game: the next frame answers false. */
	public static void quit() {
		quit = true;
	}

	/** Whether the log holds a call that starts with the given text, e.g. "kdPauseNative(". */
	public static boolean called(String prefix) {
		synchronized (calls) {
			for (String call : calls)
				if (call.startsWith(prefix))
					return true;
		}
		return false;
	}

	static void log(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			if (i > 0)
				line.append(", ");
			line.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
		}
		calls.add(line.append(')').toString());
		System.out.println("[engine] " + line);
	}

	@DoNotInstrument
	@Implements(KDNativeContext.class)
	public static class NativeContext {
		@RealObject
		KDNativeContext context;

		@Implementation
		protected int kdEventsPendingNative() {
			log("kdEventsPendingNative");
			return 0;
		}

		@Implementation
		protected void kdInitNative(int width, int height, int densityDpi, String headerId) {
			log("kdInitNative", width, height, densityDpi, headerId);
		}

		@Implementation
		protected void kdLowMemNative() {
			log("kdLowMemNative");
		}

		/** One frame: the first opens the main window; each one on a ready surface is a swap. */
		@Implementation
		protected boolean kdMainNative(String[] args) {
			log("kdMainNative", (Object) args);
			if (quit)
				return false;
			if (mainWindow == null) {
				mainWindow = context.kdCreateWindow(0);
				mainWindow.realize();
			}
			if (surfaces.get(0) != null) {
				Integer count = swaps.get(0);
				swaps.put(0, count == null ? 1 : count + 1);
			}
			return true;
		}

		/** Opens KD_APP_PATH/file: data gets the offset 0 and the length; -1 when there is none. */
		@Implementation
		protected int kdOpenAssetFd(String file, long[] data) {
			log("kdOpenAssetFd", file);
			File asset = new File(env.get("KD_APP_PATH"), file);
			if (!asset.isFile())
				return -1;
			try {
				ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(asset, ParcelFileDescriptor.MODE_READ_ONLY);
				data[0] = 0;
				data[1] = asset.length();
				return descriptor.getFd();
			} catch (IOException e) {
				return -1;
			}
		}

		@Implementation
		protected void kdPauseNative() {
			log("kdPauseNative");
		}

		@Implementation
		protected int kdPutenvNative(String pair) {
			log("kdPutenvNative", pair);
			int separator = pair.indexOf('=');
			env.put(pair.substring(0, separator), pair.substring(separator + 1));
			return 0;
		}

		@Implementation
		protected void kdResumeNative() {
			log("kdResumeNative");
		}

		@Implementation
		protected void kdShowMessageNative(int button) {
			log("kdShowMessageNative", button);
		}

		@Implementation
		protected void kdShutdownNative() {
			log("kdShutdownNative");
		}
	}

	@DoNotInstrument
	@Implements(KDNativeWindow.class)
	public static class NativeWindow extends ShadowSurfaceView {
		@Implementation
		protected static int kdGetSwapCountNative(int nativeHandle) {
			Integer count = swaps.get(nativeHandle);
			log("kdGetSwapCountNative", nativeHandle);
			return count == null ? 0 : count;
		}

		@Implementation
		protected static boolean kdHandleCharEventNative(int nativeHandle, int ch) {
			log("kdHandleCharEventNative", nativeHandle, ch);
			return handled;
		}

		@Implementation
		protected static void kdHandleCloseNative(int nativeHandle) {
			log("kdHandleCloseNative", nativeHandle);
		}

		@Implementation
		protected static void kdHandleFocusChangeNative(int nativeHandle, boolean isFocused) {
			log("kdHandleFocusChangeNative", nativeHandle, isFocused);
		}

		@Implementation
		protected static boolean kdHandleKeyEventNative(int nativeHandle, int newState, int keyCode) {
			log("kdHandleKeyEventNative", nativeHandle, newState, keyCode);
			return handled;
		}

		@Implementation
		protected static boolean kdHandlePointerEventNative(int nativeHandle, int pointerID, int type, float x, float y) {
			log("kdHandlePointerEventNative", nativeHandle, pointerID, type, x, y);
			return handled;
		}

		@Implementation
		protected static void kdHandleSurfaceReadyNative(int nativeHandle, Surface surface) {
			log("kdHandleSurfaceReadyNative", nativeHandle, surface == null ? "null" : "surface");
			surfaces.put(nativeHandle, surface);
		}
	}

	@DoNotInstrument
	@Implements(KDNativeStore.class)
	public static class NativeStore {
		@Implementation
		protected static boolean kdStoreEndPurchase(int nativeHandle, String productId, int returnCode) {
			log("kdStoreEndPurchase", nativeHandle, productId, returnCode);
			return handled;
		}
	}

	@DoNotInstrument
	@Implements(KDNativeFacebook.class)
	public static class NativeFacebook {
		@Implementation
		protected static void kdFacebookEndDialog(int handle, int error) {
			log("kdFacebookEndDialog", handle, error);
		}

		@Implementation
		protected static void kdFacebookEndLogin(int handle, int error) {
			log("kdFacebookEndLogin", handle, error);
		}

		@Implementation
		protected static void kdFacebookEndLogout(int handle, int error) {
			log("kdFacebookEndLogout", handle, error);
		}

		@Implementation
		protected static void kdFacebookEndUpload(int handle, int error) {
			log("kdFacebookEndUpload", handle, error);
		}
	}

	@DoNotInstrument
	@Implements(KDNativeVideoWindow.class)
	public static class NativeVideoWindow extends ShadowSurfaceView {
		@Implementation
		protected static void kdHandlePlaybackFinished(int nativeHandle) {
			log("kdHandlePlaybackFinished", nativeHandle);
		}
	}

	@DoNotInstrument
	@Implements(KDNativeWebWindow.class)
	public static class NativeWebWindow {
		@Implementation
		protected static void kdHandlePageFinished(int nativeHandle) {
			log("kdHandlePageFinished", nativeHandle);
		}

		@Implementation
		protected static void kdHandlePageStarted(int nativeHandle) {
			log("kdHandlePageStarted", nativeHandle);
		}

		@Implementation
		protected static void kdHandleReceivedError(int nativeHandle) {
			log("kdHandleReceivedError", nativeHandle);
		}

		@Implementation
		protected static boolean kdHandleUrlLoad(int nativeHandle, String text) {
			log("kdHandleUrlLoad", nativeHandle, text);
			return handled;
		}
	}
}
