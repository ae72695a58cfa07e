package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's checker together with the licence server it asks. There is
 * no server to ask here, so every check is refused at once, on the calling thread: {@link #a(m)}
 * answers {@link m#b(int)} with {@link #NOT_LICENSED}, and the policy keeps no expansion files.
 */
public class i {
	public static final int NOT_LICENSED = 0x0231;

	final Context context;
	final b policy;
	final String publicKey;

	public i(Context context, b policy, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	public synchronized void a(m callback) {
		policy.a();
		callback.b(NOT_LICENSED);
	}
}
