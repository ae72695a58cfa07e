package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator, built from a salt, the package name and the
 * device id. The licence server stand-in never answers with data to store, so nothing is
 * obfuscated.
 */
public class a {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public a(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
