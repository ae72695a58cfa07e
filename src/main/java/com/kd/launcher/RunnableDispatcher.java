/*
 * Static helpers shared by the launcher: display metrics cached on first use and stored landscape,
 * tablet detection from the screen diagonal, and layered string lookups from classpath property
 * files. It also parses query parameters, turns URLs into Intents, dispatches to the main thread,
 * loads density-specific drawables and adopts raw file descriptors. Several helpers build on
 * getDisplayMetrics, so its first call fixes the metrics that every later size decision sees.
 */
package com.kd.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class RunnableDispatcher {
	/**
	 * Evaluated once when the class loads; creating the file later has no effect until the process
	 * restarts.
	 */
	public static final boolean developerMode = new File("/mnt/sdcard/KD_DEVELOPER_MODE").exists();
	
	/**
	 * Built lazily by getString and kept for the life of the process.
	 */
	private static LoadableProperties stringTable;
	/**
	 * Set by the first getDisplayMetrics call; later calls ignore their context.
	 */
	private static DisplayMetrics displayMetrics;

	public static Drawable loadDrawable(Context context, String name) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		
		String dpi = "";
		// Later checks override earlier ones. For example, 320 dpi passes both the high and
		// extra-high tests and ends as "-xhdpi", while medium-range densities keep no suffix and
		// load name + ".png".
		if (displayMetrics.densityDpi < DisplayMetrics.DENSITY_MEDIUM) {
			dpi = "-ldpi";
		}
		if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			dpi = "-hdpi";
		}
		if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			dpi = "-xhdpi";
		}
		
		// Looked up next to this class on the classpath, not among Android resources.
		InputStream stream = RunnableDispatcher.class.getResourceAsStream(name + dpi + ".png");
		BitmapDrawable drawable = new BitmapDrawable(stream);
		try {
			if (stream != null)
				stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Scales the decoded bitmap to the screen's density.
		drawable.setTargetDensity(displayMetrics.densityDpi);
		return drawable;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static final ParcelFileDescriptor adoptFileDescriptor(int fileDescriptor) {
		ParcelFileDescriptor result = null;
		// adoptFd takes ownership of the descriptor. Older releases build the same object by
		// writing the private descriptor field of a new FileDescriptor and calling
		// ParcelFileDescriptor's hidden constructor by reflection; any failure there is printed
		// and yields null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	        result = ParcelFileDescriptor.adoptFd(fileDescriptor);
		} else {
			try {
				Field field = FileDescriptor.class.getDeclaredField("descriptor");
				field.setAccessible(true);
				FileDescriptor javaDescriptor = new FileDescriptor();
				field.setInt(javaDescriptor, fileDescriptor);
				Constructor<ParcelFileDescriptor> constructor = ParcelFileDescriptor.class.getDeclaredConstructor(FileDescriptor.class);
				constructor.setAccessible(true);
				result = constructor.newInstance(javaDescriptor);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
			
			final int width = displayMetrics.widthPixels;
			final int height = displayMetrics.heightPixels;
			// Width becomes the longer side and height the shorter, whatever the device's
			// orientation, so 800x1280 is stored as 1280x800.
			displayMetrics.widthPixels = Math.max(width, height);
			displayMetrics.heightPixels = Math.min(width, height);
			
			// Fixed pixel amounts are then taken off the height on the two Honeycomb releases and
			// on one named device model.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1) {
	        	displayMetrics.heightPixels -= 48;
	        } else if (Build.MODEL.equals("Kindle Fire")) {
	        	displayMetrics.heightPixels -= 20;
			}
		}
		
		return displayMetrics;
	}
	
	public static String getMetaData(Activity activity, String id) {
		try {
			// Reads the meta-data declared for the component of the intent that started the
			// activity; an unknown component yields null.
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getIntent().getComponent(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object entry = info.metaData.get(id);
				if (entry != null) {
					// toString turns any value type into text, for example a boolean true into
					// "true".
					return entry.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return null;
	}
	
	public synchronized static String getString(String key) {
		if (stringTable == null) {
			// The three files load in order into one table: strings.properties, then the language
			// file such as strings_de.properties, then the full locale file such as
			// strings_de_DE.properties. A missing file is skipped, and a read error is printed
			// without stopping the other loads. The table is built only once, so a later locale
			// change is not picked up.
			stringTable = new LoadableProperties();
			try {
				// default properties
				InputStream defaultInput = RunnableDispatcher.class.getResourceAsStream("strings.properties");
				if (defaultInput != null) {
					stringTable.load(new InputStreamReader(defaultInput, "UTF-8"));
					defaultInput.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				// language specific properties
				InputStream languageInput = RunnableDispatcher.class.getResourceAsStream("strings_" + Locale.getDefault().getLanguage() + ".properties");
				if (languageInput != null) {
					stringTable.load(new InputStreamReader(languageInput, "UTF-8"));
					languageInput.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				// region specific properties
				InputStream regionInput = RunnableDispatcher.class.getResourceAsStream("strings_" + Locale.getDefault() + ".properties");
				if (regionInput != null) {
					stringTable.load(new InputStreamReader(regionInput, "UTF-8"));
					regionInput.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return stringTable.getProperty(key);
	}
	
	public static String getUrlParameter(String url, String id) {
		int queryPosition = url.indexOf('?');
		if (queryPosition != -1) {
			String query = url.substring(queryPosition + 1);
			// The name is URL-encoded so that it matches its encoded form in the query.
			String key = Uri.encode(id, null);
			final int keyLength = key.length();
			// A hit counts only when it is followed by '=' and preceded by the query start or '&',
			// and max stops the scan where the key and '=' no longer fit. Example: in
			// "nobody=1&body=2", "body" at index 2 follows 'o' and is skipped; the next search
			// from 7 finds it at 9 after '&', so "2" is returned.
			for (int i = 0, max = query.length() - (keyLength + 1); i <= max; ++i) {
				int position = query.indexOf(key, i);
				if (position == -1) {
					break;
				} else {
					i = position + keyLength;
					// A key at the very end with no '=' yields null.
					if (i >= query.length()) {
						break;
					} else {
						if (query.charAt(i) == '=' && (position == 0 || query.charAt(position - 1) == '&')) {
							int end = query.indexOf('&', i);
							return Uri.decode(query.substring(i + 1, end == -1 ? query.length() : end));
						}
					}
				}
			}
		}
		return null;
	}
	
	public static final void postToMainThread(Runnable runnable) {
		// Always posts, even when called on the main thread, so the runnable runs on a later loop
		// pass.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
	
	public static Intent createIntentForUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Only an HTML body (a value starting with "<html>") turns the mailto into a send intent;
		// other mailto links stay ACTION_VIEW.
		if (MailTo.isMailTo(url)) {
			String bodyParameter = getUrlParameter(url, "body");
			if (bodyParameter != null && bodyParameter.startsWith("<html>")) {
		        intent.setAction(Intent.ACTION_SEND);
		        // setType also clears the mailto data set by the constructor, so recipients,
		        // subject and body travel only as extras.
		        intent.setType("text/html");
		        MailTo mailTo = MailTo.parse(url);
		        String to = mailTo.getTo();
		        if (to != null) {
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		        }
		    	String cc = mailTo.getCc();
		    	if (cc != null) {
					intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		    	}
	            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
	            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(bodyParameter));
			}
		} else if (uri.getScheme().equals("nookapps")) {
			String ean = getUrlParameter(url, "ean");
			if (ean != null) {
				// The shop action is named after the URL's host and the data is cleared, so the
				// product is passed only as the ean extra; without an ean the view intent is kept.
				intent.setAction("com.bn.sdk.shop." + uri.getHost());
				intent.setData(null);
				intent.putExtra("product_details_ean", ean);
			}
		}
		return intent;
	}
	
	public static final void runOnUiThread(Runnable runnable) {
		Thread mainThread = Looper.getMainLooper().getThread();
		// Unlike postToMainThread, this runs the runnable at once when already on the main thread.
		if (Thread.currentThread() != mainThread) {
			new Handler(Looper.getMainLooper()).post(runnable);
		} else {
			runnable.run();
		}
	}
	
	public static boolean isTablet(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		
        // Screen diagonal in inches, rounded; 7 inches and more counts as a tablet
        float squaredPixels = metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels;
        float xdpi = metrics.xdpi;
        // Diagonal is sqrt(w²+h²)/sqrt(xdpi·ydpi), rounded by floor(x+0.5). Example: 1280x800 at
        // 160 dpi gives 1509/160 = 9.4, which rounds to 9, a tablet; 800x480 at 240 dpi gives 3.9,
        // which rounds to 4, not a tablet. Sizes come from getDisplayMetrics, after its height
        // adjustments.
        return FloatMath.floor(FloatMath.sqrt(squaredPixels / (metrics.ydpi * xdpi)) + 0.5f) >= 7.0f;
    }
	
	public static ViewGroup.LayoutParams createLayoutParams(Context context) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		if (isTablet(context)) {
			DisplayMetrics metrics = RunnableDispatcher.getDisplayMetrics(context);
			// Tablets get two-thirds of the stored display size, so 1280x800 becomes 853x533;
			// other devices fill the parent.
			params.width = (int)(metrics.widthPixels / 1.5f);
			params.height = (int)(metrics.heightPixels / 1.5f);
		}
		return params;
	}
}
