package com.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's service interface, as seen by a client:
 * {@link #a(Messenger)} registers the client's messenger, {@link #c()} continues a paused download
 * and reports the status, {@link #b()} pauses, {@link #a(int)} sets the download flags
 * ({@link com.android.vending.expansion.downloader.a.r#FLAGS_DOWNLOAD_OVER_CELLULAR}).
 */
public interface p {
	void a(Messenger clientMessenger);

	void c();

	void b();

	void a(int flags);
}
