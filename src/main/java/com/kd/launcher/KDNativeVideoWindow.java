/*
 * A video view that plays either a remote stream or a bundled asset and tells native code when
 * playback ends, through kdHandlePlaybackFinished. setURL stores the location and hands this
 * object to setVideoDataSource. setDataSource(MediaPlayer) then chooses a URI when the string
 * contains "://" and an asset file descriptor otherwise. realize() adds the video full screen to
 * the activity, plus a caption bar at the bottom, and destroy() removes both. Key and touch input
 * go through KDNativeWindow's static handlers with this view's native handle, without scaling the
 * coordinates.
 */
package com.kd.launcher;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;

public class KDNativeVideoWindow extends VideoView implements 
	MediaPlayer.OnCompletionListener, 
	MediaPlayer.OnErrorListener, 
	DataSource
{
	protected boolean m_WasPlayingWhenFocusLost;
	protected KDNativeContext m_NativeContext;
	protected int m_NativeHandle;
	protected String m_URL;
	protected TextView m_TextView;
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public KDNativeVideoWindow(KDNativeContext nativeContext, int nativeHandle)
	{
		super(nativeContext.m_Activity);
		m_NativeContext = nativeContext;
		m_NativeHandle = nativeHandle;
		// Puts this surface view's media layer above the window's other surfaces.
		setZOrderMediaOverlay(true);
		setOnCompletionListener(this);
		setOnErrorListener(this);
		
		// The URL starts empty, and setDataSource would treat an empty string as an asset path.
		m_URL = new String();
		
		m_TextView = new TextView(getContext());
		m_TextView.setGravity(Gravity.CENTER);
		m_TextView.setTextColor(Color.WHITE);
		m_TextView.setTypeface(null, Typeface.BOLD);
		m_TextView.setTextSize(RunnableDispatcher.isTablet(getContext()) ? 32 : 18);
		m_TextView.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	/***** native methods ***** native methods ***** native methods ***/
	native static void kdHandlePlaybackFinished(int nativeHandle);
	
	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public void destroy()
	{
		((ViewGroup)getParent()).removeView(m_TextView);
		((ViewGroup)getParent()).removeView(this);
		// The caption is removed first because getParent() is read on each line and returns null
		// once this view is detached. Zeroing the handle means a later completion callback passes
		// 0.
		m_NativeHandle = 0;
	}

	public int getPlaybackTime()
	{
		return getCurrentPosition();
	}

	public String getText()
	{
		return m_TextView.getText().toString();
	}

	public String getURL()
	{
		return m_URL;
	}

	public void onCompletion(MediaPlayer mp)
	{
		kdHandlePlaybackFinished(m_NativeHandle);
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// An error ends playback the same way completion does, and returning true marks it
		// handled, so MediaPlayer does not also call onCompletion.
		onCompletion(mp);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return KDNativeWindow.processKeyDown(keyCode, event, m_NativeHandle);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
        // A null window is passed, so touch coordinates reach native code unscaled.
        return KDNativeWindow.processTouchEvent(event, m_NativeHandle, null);
	}
	
	/**
	 * pauses playback when the window loses focus and resumes it
	 * when the focus comes back, if it was playing before
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (!hasFocus)
		{
			// The assignment records and tests the playing state in one step, so a video that was
			// already paused keeps the flag false and stays paused when focus returns.
			if (m_WasPlayingWhenFocusLost = isPlaying())
			{
				pause();
			}
		}
		else
		{
			if (m_WasPlayingWhenFocusLost)
			{
				start();
			}
		}	
		super.onWindowFocusChanged(hasFocus);
	}

	public void play()
	{
		start();
	}

	public void realize()
	{
		Activity activity = (Activity)getContext();
		// Both views go on top of the existing content, and the caption, added second, draws over
		// the bottom edge of the full-screen video.
		activity.addContentView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
		activity.addContentView(m_TextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// The view needs focus for onKeyDown to receive key events.
		requestFocus();
	}

	/**
	* Sets the player's data source either from a URL or from
	* a bundled asset.
	*/
	public void setDataSource(MediaPlayer mediaPlayer) throws IOException
	{		
		if (m_URL.indexOf("://") >= 0)
		{
			mediaPlayer.setDataSource(this.getContext(), Uri.parse(m_URL));
		}
		else
		{
			AssetFileDescriptor afd = m_NativeContext.openAssetFd(m_URL);
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor may be closed once setDataSource has returned.
			afd.close();
		}
	}

	public void setText(String text)
	{
		m_TextView.setText(text);
	}

	public void setURL(String value)
	{
		m_URL = value;
		setVideoDataSource(this);
	}

	public void stop()
	{
		stopPlayback();
		RunnableDispatcher.postToMainThread(new VideoCompletionTask(this));
	}
	
	//}}-----------------------------------------------------------------------
	
}
