package com.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion downloader library's policy: once {@link #a(com.android.vending.licensing.m)}
 * has allowed the download, it lists the files to fetch: count, then URL, name and size of each.
 */
public interface q {
	int a();

	String a(int index);

	String b(int index);

	long c(int index);

	void a(com.android.vending.licensing.m callback);
}
