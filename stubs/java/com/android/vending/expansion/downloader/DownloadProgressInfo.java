package com.android.vending.expansion.downloader;

/** Stand-in for the expansion downloader library's progress report: total and downloaded bytes. */
public class DownloadProgressInfo {
	public long a;
	public long b;

	public DownloadProgressInfo(long total, long done) {
		a = total;
		b = done;
	}
}
