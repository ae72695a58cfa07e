/*
 * Exposes the logo drawable id, which the splash screen uses both as its image and as its view id.
 */
package com.kd.launcher;

public final class ImageIds {
	public static final int logo = com.android.vending.expansion.downloader.R.drawable.logo;
}
