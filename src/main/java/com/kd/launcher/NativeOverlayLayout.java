/*
 * An absolute-position overlay that attaches itself above the activity when its first child is
 * added and detaches when its last child is removed, driven by its own hierarchy-change listener.
 * On a NativeActivity it becomes a separate panel window through the WindowManager. Otherwise it
 * goes over the content view and remembers the view that had focus. System keys are routed to the
 * NativeActivity or to that remembered view instead of the overlay's children.
 */
package com.kd.launcher;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

class NativeOverlayLayout extends AbsoluteLayout implements ViewGroup.OnHierarchyChangeListener
{
	final KDNativeContext nativeContext;
	final boolean isNativeActivity;
	View m_layoutFocus;
	
	public NativeOverlayLayout(KDNativeContext nativeContext, Context context)
	{
		super(context);
		this.nativeContext = nativeContext;
		// NativeActivity exists only from Gingerbread onward, so the version test comes first and
		// short-circuits the instanceof check on older devices.
		isNativeActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && nativeContext.m_Activity instanceof NativeActivity;
		setOnHierarchyChangeListener(this);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Non-system keys reach the children as usual, while system keys such as Back or the
		// volume keys skip the children.
		if (!event.isSystem())
		{
			return super.dispatchKeyEvent(event);
		}
		else if (isNativeActivity)
		{
			return ((NativeActivity)getContext()).dispatchKeyEvent(event);
		}
		else if (m_layoutFocus != null)
		{
			return m_layoutFocus.dispatchKeyEvent(event);
		}
		// With no native activity and no remembered focus, system keys are reported as unhandled.
		return false;
	}
	
	public void onChildViewAdded(View parent, View child)
	{
	    // first view added
		if (getChildCount() == 1)
		{
			// add ourself over the native activity
			if (isNativeActivity)
			{
				// The overlay becomes its own full-size, transparent window of type
				// TYPE_APPLICATION_PANEL, layered over the native activity.
				nativeContext.m_Activity.getWindowManager().addView(this, 
						new WindowManager.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
							0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 1280, PixelFormat.TRANSPARENT));
			}
			else
			{
				// Focus is recorded before the overlay is added, so system keys can later go to
				// the view that held it.
				m_layoutFocus = nativeContext.m_Activity.getCurrentFocus();
				// add ourself over the content view
				nativeContext.m_Activity.addContentView(this, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 
						Gravity.LEFT | Gravity.TOP | Gravity.FILL));
			}
		}
	}

	public void onChildViewRemoved(View parent, View child)
	{
	    // last view removed
		if (getChildCount() == 0)
		{
			// Removal mirrors how the overlay was added: the WindowManager for the panel window,
			// and otherwise the parent view group, where a null parent means nothing needs
			// detaching.
			if (isNativeActivity)
			{
				// remove ourself
				nativeContext.m_Activity.getWindowManager().removeView(this);
			}
			else
			{
				ViewGroup vgParent = (ViewGroup)getParent();
				if (vgParent != null)
				{
					vgParent.removeView(this);
				}
			}
		}
	}
}
