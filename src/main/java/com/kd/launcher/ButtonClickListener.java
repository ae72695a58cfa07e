/*
 * Reports the pressed dialog button to native code once, sharing a one-element flag with the
 * dismiss listener so only the first event counts.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class ButtonClickListener implements DialogInterface.OnClickListener
{
	final MessageDialogRunnable owner;
	final boolean[] hasResult;

	ButtonClickListener(MessageDialogRunnable owner, boolean[] hasResult) {
		this.owner     = owner;
		this.hasResult = hasResult;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!hasResult[0])  {
			// BUTTON_POSITIVE is -1, so -(-1+1) gives 0, the index of buttons[0]; negative gives 1
			// and neutral 2.
			owner.context.kdShowMessageNative(-(which + 1));
			// Set before dismiss, so the dismiss listener it triggers reports nothing more.
			hasResult[0] = true;

			// Dismiss the dialog explicitly
			dialog.dismiss();
		}
	}
}
