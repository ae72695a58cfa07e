package com.android.vending.expansion.downloader;

import android.os.Environment;

import java.io.File;

/** Stand-in for the expansion downloader library's storage helper. */
public class m {
	/** The root of the external storage. */
	public static File b() {
		return Environment.getExternalStorageDirectory();
	}
}
