package com.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the expansion downloader library's helpers: where expansion files are saved, how
 * they are named, whether one is in place, and the text of each download state.
 */
public class l {
	/** True when the file is in the save dir with the given size; a wrong size may delete it. */
	public static boolean a(Context context, String fileName, long size, boolean deleteOnMismatch) {
		File file = new File(a(context), fileName);
		if (file.exists()) {
			if (file.length() == size)
				return true;
			if (deleteOnMismatch)
				file.delete();
		}
		return false;
	}

	/** The save dir, {@code <external storage>/Android/obb/<package>}. */
	public static String a(Context context) {
		return new File(new File(new File(m.b(), "Android"), "obb"), context.getPackageName()).getPath();
	}

	/** The name of the main or patch expansion file of a version. */
	public static String a(Context context, boolean main, int versionCode) {
		return (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	/** The string id of a download state's text. */
	public static int a(int state) {
		switch (state) {
		case 1:
			return R.string.state_idle;
		case 2:
			return R.string.state_fetching_url;
		case 3:
			return R.string.state_connecting;
		case 4:
			return R.string.state_downloading;
		case 5:
			return R.string.state_completed;
		case 6:
			return R.string.state_paused_network_unavailable;
		case 7:
			return R.string.state_paused_by_request;
		case 8:
		case 9:
			return R.string.state_paused_need_cellular_permission;
		case 10:
		case 11:
			return R.string.state_paused_wifi_disabled;
		case 12:
			return R.string.state_paused_roaming;
		case 13:
			return R.string.state_paused_network_setup_failure;
		case 14:
			return R.string.state_paused_sdcard_unavailable;
		case 15:
			return R.string.state_failed_unlicensed;
		case 16:
			return R.string.state_failed_fetching_url;
		case 17:
			return R.string.state_failed_sdcard_full;
		case 18:
			return R.string.state_failed_cancelled;
		case 19:
			return R.string.state_failed;
		default:
			return R.string.state_unknown;
		}
	}
}
