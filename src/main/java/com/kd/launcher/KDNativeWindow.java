/*
 * The main native rendering surface: a focusable SurfaceView whose Surface is handed to native
 * code when created and cleared when destroyed. Its key, character, touch and focus events are
 * forwarded through the kdHandle*Native methods with m_NativeHandle. The size that surfaceChanged
 * reports is stored as the native resolution. onMeasure uses it to fit the view while keeping the
 * aspect ratio, and processTouchEvent uses it to map touches back into that resolution. The soft
 * keyboard is shown and hidden through InputMethodManager, and a ResultReceiver updates
 * m_IsKeyboardShown and tells native code once the change has been applied.
 */
package com.kd.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KDNativeWindow extends SurfaceView implements 
	ReadyToShowCheck,  
	SurfaceHolder.Callback
{
	protected int m_NativeWidth;
	protected int m_NativeHeight;
	protected int m_NativeHandle;
	protected boolean m_IsRealized;
	protected Surface m_Surface;
	protected boolean m_IsKeyboardShown;
	protected boolean m_DoHTCKeyboardWorkaround;
	
	protected ResultReceiver m_KeyboardResultReceiver;
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public KDNativeWindow(Context context, int nativeHandle)
	{
		super(context);
		setFocusableInTouchMode(true);
		m_NativeHandle = nativeHandle;
		
		// Handler() binds to the constructing thread's looper, so results are delivered there, and
		// the RESULT_UNCHANGED codes leave the flag as it was.
		m_KeyboardResultReceiver = new ResultReceiver(new Handler())
		{
		    protected void onReceiveResult(int resultCode, Bundle resultData)
		    {
		    	if (resultCode == InputMethodManager.RESULT_SHOWN)
		    	{
		    		kdHandleFocusChangeNative(m_NativeHandle, true);
		    		m_IsKeyboardShown = true;
		    	}
		    	else if (resultCode == InputMethodManager.RESULT_HIDDEN)
		    	{
		    		kdHandleFocusChangeNative(m_NativeHandle, false);
		    		m_IsKeyboardShown = false;
		    	}
		    	super.onReceiveResult(resultCode, resultData);
		    }
		};
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGB_565);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	/***** native methods ***** native methods ***** native methods ***/
	native static int kdGetSwapCountNative(int nativeHandle);
	native static boolean kdHandleCharEventNative(int nativeHandle, int ch);
	native static void kdHandleCloseNative(int nativeHandle);
	native static void kdHandleFocusChangeNative(int nativeHandle, boolean isFocused);
	native static boolean kdHandleKeyEventNative(int nativeHandle, int newState, int keyCode);
	native static boolean kdHandlePointerEventNative(int nativeHandle, int pointerID, int type, float x, float y);
	native static void kdHandleSurfaceReadyNative(int nativeHandle, Surface surface);
	
	static public boolean processKeyDown(int keyCode, KeyEvent event, int nativeHandle)
	{
		// The key event goes to native code first, and its result is returned whatever the
		// character events after it do.
		boolean result = kdHandleKeyEventNative(nativeHandle, event.getAction(), event.getKeyCode());
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_ENTER:
			// handle the Enter key hit as a line separator
			kdHandleCharEventNative(nativeHandle, '\r');
			kdHandleCharEventNative(nativeHandle, '\n');
			break;

		case KeyEvent.KEYCODE_DEL:
			// handle the delete key
			kdHandleCharEventNative(nativeHandle, '\b');
			break;

		default:
			// Keys with no character, such as the arrows, give 0 and send only the key event.
			if (event.getUnicodeChar() != 0)
			{
				kdHandleCharEventNative(nativeHandle, event.getUnicodeChar());
			}
			break;
		}
		return result;
	}
	
	static public boolean processTouchEvent(MotionEvent event, int nativeHandle, KDNativeWindow nativeWindow)
	{
		// process all the pointers
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// For down and up actions the pointer index is packed into the action, so
		// ACTION_POINTER_DOWN for a second finger gives index 1 and only pointer 1 is sent.
		int maxIndex = index + 1;		// process at least one (index 0-based) event
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// process all the move events
			index = 0;
			maxIndex = index + event.getPointerCount();
		}

		for ( ; index < maxIndex; ++index)
		{
			float x = event.getX(index), y = event.getY(index);

			// scale current location
			if (nativeWindow != null && nativeWindow.m_NativeWidth > 0 && nativeWindow.m_NativeHeight > 0)
			{
				// For example, a 480-wide surface shown 720 pixels wide turns x=360 into
				// 360*480/720=240.
				x *= (float)nativeWindow.m_NativeWidth / (float)nativeWindow.getWidth();
				y *= (float)nativeWindow.m_NativeHeight / (float)nativeWindow.getHeight();
			}

			// The full getAction() value, index bits included, is passed as the type. The first
			// pointer that native code rejects ends the loop, so the pointers after it in a move
			// are not sent.
			if (!kdHandlePointerEventNative(nativeHandle, event.getPointerId(index), event.getAction(), x, y))
			{
				// did not get handled, so return false
				return false;
			}
		}
		// everything is handled
		return true;
	}
	
	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public void destroy()
	{
		// Only a realized window has set the content view, so an unrealized window just gives up
		// its handle.
		if (m_IsRealized)
		{
			Activity activity = (Activity)getContext();
			try { 
				// any failure here is ignored
				activity.setContentView(null);
			} catch (Throwable t) {}
	        m_IsRealized = false;
	        
		}
        m_NativeHandle = 0;
	}
	
	public boolean isKeyboardShown()
	{
		return m_IsKeyboardShown;
	}
	
	public boolean isReadyToShow()
	{
		// Needs both a live surface and a non-zero swap count from native code.
		return m_Surface != null && kdGetSwapCountNative(m_NativeHandle) != 0;
	}
	
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// Asks for a Done action and no full-screen extract editor.
		outAttrs.actionId = EditorInfo.IME_ACTION_DONE;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new DeleteKeyInputConnection(this, this, false);
	}
	
	public void onDestroy()
	{
		kdHandleCloseNative(m_NativeHandle);
	}
	
	public void onFocusChanged(boolean value)
	{
		// The workaround flag is only set here, on gaining focus and for the listed boards, and
		// nothing in this class clears it. Native code is told of every focus change either way.
		if (value)
		{
			// some device boards need the keyboard workaround
			if (Build.BOARD.equals("mecha") ||
					Build.BOARD.equals("marvel") ||
					Build.BOARD.equals("marvelc"))
			{
				m_DoHTCKeyboardWorkaround = true;
			}
			else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && Build.BOARD.equals("shooteru")) ||
				Build.BOARD.equals("supersonic"))
			{
				// shooteru qualifies only below Gingerbread MR1, while supersonic qualifies on any
				// version.
				m_DoHTCKeyboardWorkaround = true;
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && Build.BOARD.equals("inc"))
			{
				// inc qualifies only from Gingerbread MR1 upward.
				m_DoHTCKeyboardWorkaround = true;
			}
		}
		kdHandleFocusChangeNative(m_NativeHandle, value);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return processKeyDown(keyCode, event, m_NativeHandle);
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		// A KEYCODE_UNKNOWN multiple event carries a whole string, and each char is sent
		// separately. Returning false leaves the event to default handling.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN)
		{
			String chars = event.getCharacters();
			for (int i=0; i<chars.length(); i++)
			{
				kdHandleCharEventNative(m_NativeHandle, chars.charAt(i));
			}
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// A key release sends only the key event and no characters.
		return kdHandleKeyEventNative(m_NativeHandle, event.getAction(), event.getKeyCode());
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float scale = 1.0f;
        int width = getDefaultSize(m_NativeWidth, widthMeasureSpec);
        int height = getDefaultSize(m_NativeHeight, heightMeasureSpec);
        if (m_NativeWidth > 0 && m_NativeHeight > 0) 
        {
            float minAspect = Math.min((float)width / m_NativeWidth, (float)height / m_NativeHeight);
            // keep the native size when it would be enlarged by less than 10%
            if (!(minAspect > 1.0f) || !(minAspect < 1.1f))
            {
                // A 480x320 surface in an 800x480 view gives minAspect = min(1.667, 1.5) = 1.5 and
                // so 720x480. An 800x480 surface in a 860x520 view gives 1.075, which stays at
                // scale 1 and 800x480. Shrinking, with minAspect at or below 1, is always applied.
                scale = minAspect;
            }
            width = (int)(m_NativeWidth * scale);
            height = (int)(scale * m_NativeHeight);
        }
        setMeasuredDimension(width, height);
    }

	public boolean onTouchEvent(MotionEvent event)
	{
        return processTouchEvent(event, m_NativeHandle, this);
	}
	
	public Surface realize()
	{
		if (!m_IsRealized)
		{
			((Activity)getContext()).setContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			requestFocus();
			// The flag stops repeated calls from setting the content view again, and the returned
			// surface stays null until surfaceCreated has run.
			m_IsRealized = true;
		}
		return m_Surface;
	}
	
	public boolean setSize(int width, int height)
	{
		// Returns true, changing nothing, when the size matches the last surface size. Otherwise
		// it returns false, and the new fixed size reaches m_NativeWidth and m_NativeHeight
		// through a later surfaceChanged.
		if (width == m_NativeWidth && height == m_NativeHeight)
		{
			return true;
		}
		getHolder().setFixedSize(width, height);
		return false;
	}
	
	public void showKeyboard(boolean value)
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (value)
		{
			// The receiver updates m_IsKeyboardShown only after the input method reports, so
			// isKeyboardShown can lag behind this call.
			imm.showSoftInput(this, 0, m_KeyboardResultReceiver);
		}
		else
		{
			imm.hideSoftInputFromWindow(getWindowToken(), 0, m_KeyboardResultReceiver);
		}
	}

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        m_NativeWidth = width;
        m_NativeHeight = height;
        // requestLayout runs onMeasure again with the new native size.
        requestLayout();
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        m_Surface = holder.getSurface();
        // Creation and destruction both go through this one native call, and a null surface means
        // the surface is gone.
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        m_Surface = null;
        kdHandleSurfaceReadyNative(m_NativeHandle, m_Surface);
    }
    
    //}}-----------------------------------------------------------------------
	
}
