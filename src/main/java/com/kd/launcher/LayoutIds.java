/*
 * Re-exports view ids from the expansion downloader's resources into this package: app icon,
 * description, paused text, progress bar, the progress bar's frame, progress text, time remaining
 * and title. Each value copies the like-named field, so they always match.
 */
package com.kd.launcher;

public final class LayoutIds {
	public static final int appIcon = com.android.vending.expansion.downloader.R.id.appIcon;
	public static final int description = com.android.vending.expansion.downloader.R.id.description;
	public static final int paused_text = com.android.vending.expansion.downloader.R.id.paused_text;
	public static final int progress_bar = com.android.vending.expansion.downloader.R.id.progress_bar;
	public static final int progress_bar_frame = com.android.vending.expansion.downloader.R.id.progress_bar_frame;
	public static final int progress_text = com.android.vending.expansion.downloader.R.id.progress_text;
	public static final int time_remaining = com.android.vending.expansion.downloader.R.id.time_remaining;
	public static final int title = com.android.vending.expansion.downloader.R.id.title;
}
