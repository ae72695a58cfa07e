/*
 * Base activity that shows a full-screen splash as its first content, if the app has a drawable
 * named "logo". While that splash is attached, content set or added later goes beneath it instead
 * of replacing it, and the splash is handed to a ViewRemovalTask a second later. It also passes
 * each activity result to every registered listener and can ask the view tree whether a
 * ReadyToShowCheck widget is ready.
 */
package com.kd.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("Registered")
public class NativeBaseActivity extends Activity {
	/**
	 * Raw set of ActivityResultListener objects; each element is cast when used, so an object of
	 * another type fails in onActivityResult. Adding the same listener twice keeps one copy.
	 */
	public Set onResultListeners = new HashSet();
	
	/**
	 * ID given to the splash view so that onContentViewAdded can find it with findViewById.
	 */
	protected static final int SPLASH_VIEW_ID = 1;
	protected final Handler m_Handler = new Handler();
	
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		if (!onContentViewAdded(view, params)) {
			super.addContentView(view, params);
		}
	}
	
	/**
	 * Checks the descendant views of the given view, last child first, and returns the answer of the first
	 * {@link ReadyToShowCheck} widget that gives one. Returns <code>null</code> if no widget gives an answer.
	 */
	protected Boolean checkReadyToShow(ViewGroup view) {
		// The search is depth first from the last child. A widget's own answer, true or false,
		// stops the search, while a subgroup that yields null lets the search go on to the
		// previous sibling.
		Boolean result = null;
		for (int i = view.getChildCount() - 1; i >= 0; --i) {
			View child = view.getChildAt(i);
			if (child instanceof ReadyToShowCheck) {
				result = ((ReadyToShowCheck)child).isReadyToShow(); 
			} else if (child instanceof ViewGroup) {
				result = checkReadyToShow((ViewGroup)child); 
			}
			if (result != null) {
				break;
			}
		}
		return result;
	}
	
	protected View createSplash() {
		String name = "logo";
		// Resolved by name at run time; 0 means the app ships no such drawable, and then no splash
		// is shown.
		int splashId = getResources().getIdentifier("drawable/" + name, null, getPackageName()); 
		if (splashId != 0) {
			ImageView view = new ImageView(this);
			view.setImageResource(splashId);
			view.setId(SPLASH_VIEW_ID);
			String fillValue = RunnableDispatcher.getMetaData(this, "KD_SPLASH_FILL");
			// Meta-data values come back as strings, so a boolean true reads as "true"; a missing
			// or different value keeps the default scale type.
			if (fillValue != null && Boolean.parseBoolean(fillValue)) {
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return view;
		}
		return null;
	}
	
	protected void hideSplash(View view) {
		m_Handler.postDelayed(new ViewRemovalTask(this, view), 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every listener receives every result, in HashSet iteration order, which is unspecified.
		Iterator it = onResultListeners.iterator();
        while (it.hasNext()) {
			ActivityResultListener listener = (ActivityResultListener)it.next();
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected boolean onContentViewAdded(View view, ViewGroup.LayoutParams params) {
		if (view != null) {
			// Add the content below the splash and hide the splash later
			View splash = findViewById(SPLASH_VIEW_ID);
			if (splash != null) {
				super.addContentView(view, params);
				splash.bringToFront();
				hideSplash(splash);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fixed orientations become their sensor variants, so the screen can turn 180 degrees
		// within the same orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        }
		}
		// Window features must be requested before any content is set, so this runs before the
		// splash is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View splash = createSplash();
		if (splash != null) {
			setContentView(splash);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (!onContentViewAdded(view, params)) {
			super.setContentView(view, params);
		}
	}
}
