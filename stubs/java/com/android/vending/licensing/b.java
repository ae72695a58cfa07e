package com.android.vending.licensing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the licensing library's expansion-file policy: it holds the expansion files (URL,
 * name, size) that a licensed answer lists. {@link #a()} resets the list, {@link #b()} counts it.
 * The licence server stand-in ({@link i}) always refuses, so the list stays empty.
 */
public class b {
	final Context context;
	final a obfuscator;
	final List<String> urls = new ArrayList<String>();
	final List<String> names = new ArrayList<String>();
	final List<Long> sizes = new ArrayList<Long>();

	public b(Context context, a obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}

	public void a() {
		urls.clear();
		names.clear();
		sizes.clear();
	}

	public int b() {
		return urls.size();
	}

	public String a(int index) {
		return index < urls.size() ? urls.get(index) : null;
	}

	public String b(int index) {
		return index < names.size() ? names.get(index) : null;
	}

	public long c(int index) {
		return index < sizes.size() ? sizes.get(index) : -1L;
	}
}
