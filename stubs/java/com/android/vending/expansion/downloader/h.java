/*
 * Each proxy call sends one message: the command as what, flags as arg1, the client messenger as
 * replyTo.
 */
package com.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Stand-in for the expansion downloader library's service proxy: commands go to the service's messenger. */
public class h {
	public static final int REGISTER_CLIENT = 1;
	public static final int CONTINUE = 2;
	public static final int PAUSE = 3;
	public static final int SET_FLAGS = 4;

	public static p a(final Messenger service) {
		return new p() {
			@Override
			public void a(Messenger clientMessenger) {
				send(REGISTER_CLIENT, 0, clientMessenger);
			}

			@Override
			public void c() {
				send(CONTINUE, 0, null);
			}

			@Override
			public void b() {
				send(PAUSE, 0, null);
			}

			@Override
			public void a(int flags) {
				send(SET_FLAGS, flags, null);
			}

			private void send(int what, int arg, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
