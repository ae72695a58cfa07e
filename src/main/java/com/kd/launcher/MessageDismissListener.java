/*
 * Reports 0 to native code when the dialog is dismissed before any button result was sent.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnDismissListener
{
	final MessageDialogRunnable owner;
	final boolean[] hasResult;

	MessageDismissListener(MessageDialogRunnable owner, boolean[] hasResult) {
		this.owner     = owner;
		this.hasResult = hasResult;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Already true when a button click caused this dismissal.
		if (!hasResult[0])  {
			owner.context.kdShowMessageNative(0);
			hasResult[0] = true;
		}
	}
}
