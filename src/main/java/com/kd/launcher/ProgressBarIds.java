/*
 * Exposes the downloader's layout id for the status bar progress view of an ongoing event.
 */
package com.kd.launcher;

public final class ProgressBarIds {
	public static final int status_bar_ongoing_event_progress_bar = com.android.vending.expansion.downloader.R.layout.status_bar_ongoing_event_progress_bar;
}
