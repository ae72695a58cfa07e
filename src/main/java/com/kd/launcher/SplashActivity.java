/*
 * Base activity that shows a full-screen splash image without a title bar. It gives subclasses
 * lazily built, cached helpers: an external files directory, an overlay layout, and display
 * metrics always given in landscape. It also gives lookups of this activity's manifest meta-data.
 * onCreate sets the window features before any content is set, as requestWindowFeature requires,
 * and onDestroy releases the logo drawable.
 */
package com.kd.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

class SplashActivity extends Activity {
	/**
	 * Bound to the looper of the thread that constructs the activity, and shared with subclasses
	 * for posting work.
	 */
	protected final android.os.Handler handler = new android.os.Handler();
	private AbsoluteLayout overlayLayout;
	private File externalDataDir;
	private DisplayMetrics displayMetrics;

	File getExternalDataDir() {
		if (externalDataDir == null) {
			// Built once as Android/data/<package name>/files under the root that m.b() returns,
			// then cached; nothing is created on disk.
			externalDataDir = new File(new File(new File(new File(com.android.vending.expansion.downloader.m.b(), "Android"),
					"data"), getPackageName()), "files");
		}

		return externalDataDir;
	}

	String getMetaData(String key) {
		String value = null;

		try {
			ComponentName name = getIntent().getComponent();
			// Looks up meta-data on the component named in the launching intent. An unknown
			// component, a missing bundle or a missing key gives null, and other values are turned
			// into text, e.g. an integer 5 becomes "5".
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
			if (activityInfo.metaData != null) {
				Object obj = activityInfo.metaData.get(key);
				if (obj != null) {
					value = obj.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return value;
	}

	int getMetaDataInt(String key) {
		int value = 0;

		try {
			// Any parse failure gives 0, including the null returned for a missing key; e.g. "12"
			// gives 12 and "abc" gives 0.
			value = Integer.parseInt(getMetaData(key));
		} catch (Exception ex) {
		}

		return value;
	}

	AbsoluteLayout getOverlayLayout() {
		if (overlayLayout == null) {
			overlayLayout = new AbsoluteLayout(this);
			// Added on first use over the existing content and filling the window, so its children
			// sit at absolute positions on top of the splash view.
			addContentView(overlayLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
		}

		return overlayLayout;
	}

	protected View createSplashView() {
		ImageView view = new ImageView(this);
		view.setImageResource(ImageIds.logo);
		// The drawable id is reused as the view id so that onDestroy can find the splash view
		// again.
		view.setId(ImageIds.logo);

		String splash_fill = getMetaData("KD_SPLASH_FILL");
		if (splash_fill != null) {
			// Only the text true, in any case, stretches the image over the whole view; any other
			// value keeps the default FIT_CENTER scaling.
			boolean fill = Boolean.parseBoolean(splash_fill);
			if (fill) {
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		return view;
	}

	public DisplayMetrics getDisplayMetrics() {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(displayMetrics);

			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;

			// Forces landscape figures whatever the current rotation; e.g. a 480x800 portrait
			// reading becomes width 800 and height 480.
			displayMetrics.widthPixels = Math.max(screenWidth, screenHeight);
			displayMetrics.heightPixels = Math.min(screenWidth, screenHeight);

			// HANDLE ANDROID 3.0 SOFTWARE NAVIGATION BAR
			int sdk = Build.VERSION.SDK_INT;
			if (sdk == Build.VERSION_CODES.HONEYCOMB || sdk == Build.VERSION_CODES.HONEYCOMB_MR1) {
				// These subtractions run after the swap, so they always reduce the shorter side;
				// for the named model string the reduction is 20 px.
				displayMetrics.heightPixels -= 48;
			} else if (Build.MODEL.equals("Kindle Fire")) {
				// HANDLE KINDLE FIRE NAVIGATION BAR
				displayMetrics.heightPixels -= 20;
			}
		}

		return displayMetrics;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// On API 9 and later, a fixed landscape or portrait request is widened to its sensor
			// variant, so either rotation of that orientation is allowed.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = createSplashView();
		if (view != null) {
			setContentView(view);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Found through the logo id given in createSplashView; a subclass that returned another
		// view gets null here and nothing is cleared.
		ImageView splashView = findViewById(ImageIds.logo);
		if (splashView != null) {
			// Clearing the drawable drops the view's reference to the logo image once the activity
			// is destroyed.
			splashView.setImageDrawable(null);
		}
	}
}
