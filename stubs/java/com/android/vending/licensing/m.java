package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's checker callback: {@link #a(int)} allow, {@link #b(int)}
 * don't allow, {@link #c(int)} application error (the code names the error).
 */
public interface m {
	void a(int reason);

	void b(int reason);

	void c(int errorCode);
}
