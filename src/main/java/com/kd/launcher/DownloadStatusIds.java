/*
 * Re-exports string resource ids from the expansion downloader's resource class into this package,
 * so code here can refer to notification, download-state and button texts without importing that
 * class. Each field copies the like-named field, so the ids always match that class.
 */
package com.kd.launcher;

public final class DownloadStatusIds {
	/**
	 * Ids for the notification texts: download complete, download failed, and the time remaining.
	 */
	static public final int notification_download_complete = com.android.vending.expansion.downloader.R.string.notification_download_complete;
	static public final int notification_download_failed = com.android.vending.expansion.downloader.R.string.notification_download_failed;
	static public final int notification_time_remaining = com.android.vending.expansion.downloader.R.string.notification_time_remaining;
	/**
	 * Ids for the state labels, beginning with completed, connecting and downloading.
	 */
	static public final int state_completed = com.android.vending.expansion.downloader.R.string.state_completed;
	static public final int state_connecting = com.android.vending.expansion.downloader.R.string.state_connecting;
	static public final int state_downloading = com.android.vending.expansion.downloader.R.string.state_downloading;
	/**
	 * Ids for failure states, split by cause: general failure, cancellation, fetching the URL,
	 * full storage and licensing.
	 */
	static public final int state_failed = com.android.vending.expansion.downloader.R.string.state_failed;
	static public final int state_failed_cancelled = com.android.vending.expansion.downloader.R.string.state_failed_cancelled;
	static public final int state_failed_fetching_url = com.android.vending.expansion.downloader.R.string.state_failed_fetching_url;
	static public final int state_failed_sdcard_full = com.android.vending.expansion.downloader.R.string.state_failed_sdcard_full;
	static public final int state_failed_unlicensed = com.android.vending.expansion.downloader.R.string.state_failed_unlicensed;
	/**
	 * Ids for the remaining state labels: fetching the URL and idle.
	 */
	static public final int state_fetching_url = com.android.vending.expansion.downloader.R.string.state_fetching_url;
	static public final int state_idle = com.android.vending.expansion.downloader.R.string.state_idle;
	/**
	 * Ids for the paused states, each named after the condition that stopped the download: a
	 * request, missing cellular permission, network setup failure, no network, roaming,
	 * unavailable storage or Wi-Fi being disabled.
	 */
	static public final int state_paused_by_request = com.android.vending.expansion.downloader.R.string.state_paused_by_request;
	static public final int state_paused_need_cellular_permission = com.android.vending.expansion.downloader.R.string.state_paused_need_cellular_permission;
	static public final int state_paused_network_setup_failure = com.android.vending.expansion.downloader.R.string.state_paused_network_setup_failure;
	static public final int state_paused_network_unavailable = com.android.vending.expansion.downloader.R.string.state_paused_network_unavailable;
	static public final int state_paused_roaming = com.android.vending.expansion.downloader.R.string.state_paused_roaming;
	static public final int state_paused_sdcard_unavailable = com.android.vending.expansion.downloader.R.string.state_paused_sdcard_unavailable;
	static public final int state_paused_wifi_disabled = com.android.vending.expansion.downloader.R.string.state_paused_wifi_disabled;
	/**
	 * Id for the state label used when the state is not recognised.
	 */
	static public final int state_unknown = com.android.vending.expansion.downloader.R.string.state_unknown;
	/**
	 * Ids for the button labels: cancel, no, yes, resume over cellular and Wi-Fi settings.
	 */
	static public final int text_button_cancel = com.android.vending.expansion.downloader.R.string.text_button_cancel;
	static public final int text_button_no = com.android.vending.expansion.downloader.R.string.text_button_no;
	static public final int text_button_resume_cellular = com.android.vending.expansion.downloader.R.string.text_button_resume_cellular;
	static public final int text_button_wifi_settings = com.android.vending.expansion.downloader.R.string.text_button_wifi_settings;
	static public final int text_button_yes = com.android.vending.expansion.downloader.R.string.text_button_yes;
	/**
	 * Ids for the close label and for the text shown while paused on cellular.
	 */
	static public final int text_close = com.android.vending.expansion.downloader.R.string.text_close;
	static public final int text_paused_cellular = com.android.vending.expansion.downloader.R.string.text_paused_cellular;
}
