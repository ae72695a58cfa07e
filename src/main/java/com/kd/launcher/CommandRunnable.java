/*
 * Defers store.handleCommand(intent, -1) until some thread runs this Runnable.
 */
package com.kd.launcher;

import android.content.Intent;

final class CommandRunnable implements Runnable
{
	final KDStore store;
	final Intent intent;

	CommandRunnable(KDStore store, Intent intent)
	{
		this.store = store;
		this.intent = intent;
	}

	@Override
	public void run()
	{
		store.handleCommand(intent, -1);
	}
}
