/*
 * Builds and shows an alert dialog with a title, a message and up to three buttons, and wires a
 * click listener and a dismiss listener that together send a single result to kdShowMessageNative.
 */
package com.kd.launcher;

import android.app.AlertDialog;

class MessageDialogRunnable implements Runnable
{
	final KDNativeContext context;
	final String     title;
	final String     message;
	final String[]   buttons;

	MessageDialogRunnable(KDNativeContext context, String title, String message, String[] buttons) {
		this.context = context;
		this.title   = title;
		this.message = message;
		this.buttons = buttons;
	}

	@Override
	public void run() {
		// One-element array used as a mutable flag shared by both listeners, so whichever fires
		// first reports and the other stays silent.
		final boolean[] hasResult = new boolean[1];

		ButtonClickListener listener = new ButtonClickListener(this, hasResult);
		AlertDialog dialog = new AlertDialog.Builder(context.m_Activity).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnDismissListener(new MessageDismissListener(this, hasResult));

		// Adds dialog buttons
		if (buttons != null)  {
			// buttons[0], [1] and [2] go to positive, negative and neutral, matching the index the
			// click listener reports; extra entries are ignored.
			if (buttons.length > 0)
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttons[0], listener);
			if (buttons.length > 1)
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttons[1], listener);
			if (buttons.length > 2)
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, buttons[2], listener);
		}
		dialog.show();
	}
}
