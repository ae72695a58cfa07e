/*
 * Wraps a web view that native code drives. Each public operation that touches the view is
 * packaged as a task and passed to RunnableDispatcher.runOnUiThread or postToMainThread, and the
 * tasks receive this object. Page events are reported back to native code through the kdHandle*
 * methods with m_NativeHandle. runScript is the one blocking call: it wraps the script in a
 * javascript: URL and waits on m_ScriptResult for a value that the page sends back through
 * KDWebWindow.onScriptResult.
 */
package com.kd.launcher;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

@SuppressWarnings("deprecation")
public class KDNativeWebWindow 
{	
	/**
	 * A one-element array that serves both as the monitor runScript waits on and as the slot it
	 * reads the result from.
	 */
	protected final String[] m_ScriptResult = new String[1];
	protected int m_NativeHandle;
	protected KDWebView m_WebView;
	protected String m_PageUrl;
	protected String m_PageTitle;
	protected ProgressBar m_LoadingIndicator;
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public KDNativeWebWindow(Context context, int nativeHandle)
	{
		m_NativeHandle = nativeHandle;
		RunnableDispatcher.runOnUiThread(new WebWindowSetupTask(this, context));
	}
	
	static public void flushCache(Context context)
	{
	    RunnableDispatcher.runOnUiThread(new WebCacheClearTask(context));
	}

	/***** native methods ***** native methods ***** native methods ***/
	native static void kdHandlePageFinished(int nativeHandle);
	native static void kdHandlePageStarted(int nativeHandle);
	native static void kdHandleReceivedError(int nativeHandle);
	native static boolean kdHandleUrlLoad(int nativeHandle, String text);

	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public void destroy()
	{
		m_NativeHandle = 0;
		RunnableDispatcher.postToMainThread(new WebViewDetachTask(this));
	}
	
	public boolean frameChanged(int x, int y, int width, int height)
	{
		// do we actually have a change?
		if (m_WebView != null)
		{
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)m_WebView.getLayoutParams();
			// An unchanged frame returns true without queuing any work, while a changed frame, or
			// a view not created yet, queues a layout task and returns false.
			if ((x == lp.x) && (y == lp.y) && (width == lp.width) && (height == lp.height))
			{
				return true;
			}
		}
		
		RunnableDispatcher.runOnUiThread(new WebViewLayoutTask(this, x, y, width, height));
		return false;
	}

	synchronized public String getTitle() { return m_PageTitle; }
	synchronized public String getUrl() { return m_PageUrl; }
	
	public void goBack()
	{
		RunnableDispatcher.runOnUiThread(new WebGoBackTask(this));
	}
	
	public void goForward()
	{
		RunnableDispatcher.runOnUiThread(new WebGoForwardTask(this));
	}
	
	public void loadHtml(String value)
	{
	    // getBytes() uses the platform default charset, so the encoded bytes follow that encoding.
	    final String encodedData = Base64.encodeToString(value.getBytes(), 0);
        RunnableDispatcher.runOnUiThread(new WebLoadDataTask(this, encodedData));
	}
	
	public void loadUrl(String value)
	{
		RunnableDispatcher.runOnUiThread(new WebLoadUrlTask(this, value));
	}
	
	public boolean realize(AbsoluteLayout webWindowContainer)
	{
		RunnableDispatcher.runOnUiThread(new WebViewAttachTask(this, webWindowContainer));
		return true;
	}
	
	public String runScript(String script) throws InterruptedException
	{
		// Newlines become spaces, and backslashes are escaped before single quotes so the escapes
		// added for quotes are not doubled; for example, a = 'x' becomes eval('a = \'x\''). A
		// script that throws reports null.
		script = "javascript:try{KDWebWindow.onScriptResult(eval('" + 
				script.replace('\n', ' ').replace("\\", "\\\\").replace("'", "\\'") + 
				"'));}catch(e){console.log(e);KDWebWindow.onScriptResult(null);}";
		synchronized (m_ScriptResult)
		{
			// The slot is cleared under the lock before loading, so a result from an earlier call
			// is never returned.
			m_ScriptResult[0] = null;
			loadUrl(script);
			// wait releases the lock so the result can be stored, and if nothing arrives within 2
			// seconds the cleared null is returned.
			m_ScriptResult.wait(2 * 1000); // wait at most 2 seconds
		}
		return m_ScriptResult[0];
	}
	
	public boolean setLoadingIndicatorEnabled(boolean value)
	{
		RunnableDispatcher.runOnUiThread(new LoadingIndicatorTask(this, value));
		// Returns the requested value at once, before the UI thread applies it.
		return value;
	}
	
	public boolean setScrollingEnabled(boolean value)
	{
		RunnableDispatcher.runOnUiThread(new ScrollBarTask(this, value));
		return value;	
	}
	
	//}}-----------------------------------------------------------------------
	
}
