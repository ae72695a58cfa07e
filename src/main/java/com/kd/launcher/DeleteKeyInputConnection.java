/*
 * Input connection that turns an input method's text deletion into a DEL key press sent to the
 * native window, then lets the base class delete as usual.
 */
package com.kd.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class DeleteKeyInputConnection extends BaseInputConnection
{
    private final KeyEvent delKeyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private final KeyEvent delKeyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
	final KDNativeWindow window;

    DeleteKeyInputConnection(KDNativeWindow window, View targetView, boolean fullEditor)
    {
        super(targetView, fullEditor);
        this.window = window;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength)
    {
        // Exactly one down/up pair is sent, whatever the two lengths are, and both events are the
        // same instances reused on every call.
        window.onKeyDown(KeyEvent.KEYCODE_DEL, delKeyDownEvent);
        window.onKeyUp(KeyEvent.KEYCODE_DEL, delKeyUpEvent);
        return super.deleteSurroundingText(leftLength, rightLength);
    }
}
