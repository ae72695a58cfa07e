package com.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader library's client interface: the download service reports
 * its state ({@link #a(int)}) and progress ({@link #a(DownloadProgressInfo)}), and the client stub
 * hands over the service's messenger once bound ({@link #a(Messenger)}).
 */
public interface o {
	void a(int newState);

	void a(Messenger serviceMessenger);

	void a(DownloadProgressInfo progress);
}
