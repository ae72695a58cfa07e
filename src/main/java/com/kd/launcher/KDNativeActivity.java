package com.kd.launcher;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public class KDNativeActivity extends NativeBaseActivity implements Runnable {
	protected boolean m_IsActive;
	protected boolean m_IsNativeResumed;
	protected KDNativeContext m_NativeContext;

	public KDNativeActivity() {
		m_IsActive = false;
	}

	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		// Skipped when the native library never loaded, since there is no native loop to drain.
		if (m_NativeContext != null) {
			// Dispatch last event before safely destroying running thread
			if (kdMainWindow() != null)
				kdMainWindow().onDestroy();
			
			// Empty main user message loop
			for (;;) {
				// Keeps yielding until the native loop reports nothing left, so stop() never cuts
				// off a pending event.
				if (!m_NativeContext.yield())
					break;
			}
			m_NativeContext.stop();
		}
		super.onDestroy();
		// The process is killed after teardown, so no native state outlives the activity.
		System.exit(0);
	}
	
	KDNativeWindow kdMainWindow() {
		return findViewById(KDNativeContext.MAIN_VIEW_ID);
	}
	
	@Override
	public void onLowMemory() {
		if (m_NativeContext != null)
			m_NativeContext.kdLowMemNative();
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		m_IsActive = false;
		if (m_NativeContext != null)
			pauseNative();
		super.onPause();
		if (isFinishing())  {
			// Teardown is handed to RunnableDispatcher instead of waiting for onDestroy.
			RunnableDispatcher.runOnUiThread(new DestroyRunnable(this));
		}
	}

	@Override
	protected void onResume() {
		m_IsActive = true;
		// Late resume from sleep or back app ?
		if ((m_NativeContext != null)&&(hasWindowFocus()))
			resumeNative();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Wait for native context initialization; once it exists, resumeNative restarts the loop
		m_Handler.removeCallbacks(this);
		if (m_NativeContext == null)
			m_Handler.postDelayed(this, 1000L);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onTrimMemory(int level) {
		if (m_NativeContext != null) {
			m_NativeContext.kdLowMemNative();
		}
		super.onTrimMemory(level);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Resumes only while between onResume and onPause, so focus alone cannot resume a paused
		// activity.
		if ((hasFocus)&&(m_IsActive)&&(m_NativeContext != null))
			resumeNative();
		super.onWindowFocusChanged(hasFocus);
	}

	protected void pauseNative() {
		m_IsNativeResumed = false;
		if (kdMainWindow() != null)
			kdMainWindow().onFocusChanged(false);
		m_NativeContext.kdPauseNative();
		
		// Pump user messages till controlled main user loop pause/suspend
		for (int pendingMessages = m_NativeContext.kdEventsPendingNative(); pendingMessages > 0; --pendingMessages)
			m_NativeContext.yield();
		// Stops the self-posting run() loop; resumeNative restarts it.
		m_Handler.removeCallbacks(this);
	}

	protected void resumeNative() {
		// Already resumed, e.g. focus regained while resumed: no second resume or loop.
		if (m_IsNativeResumed)
			return;
		m_IsNativeResumed = true;
		m_NativeContext.kdResumeNative();
		if (kdMainWindow() != null)
			kdMainWindow().onFocusChanged(true);
		m_Handler.post(this);
	}

	@Override
	public void run() {
		boolean firstRun = (m_NativeContext == null);
		if (firstRun) {
			try  {
				// Load main shared library named "libmain.so"
				System.loadLibrary("main");
				
				// Create the NativeContext instance
				m_NativeContext = new KDNativeContext(this);
				m_NativeContext.start();
			}
			catch (Throwable t) {
				// A failed load or start leaves no context, so the null checks skip all native
				// calls and the activity finishes.
				m_NativeContext = null;
				t.printStackTrace();
				finish();
				return;
			}
		}
		if (m_NativeContext.yield())  {
			// The first pass only settles pause or resume state; the recurring loop is posted by
			// resumeNative.
			if (firstRun)  {
				if ((m_IsActive)&&(hasWindowFocus()))
					 resumeNative();
				else
					pauseNative();
			}  else  {
				// Post recursive call
				m_Handler.post(this);
			}
		}  else  {
			finish();
		}
	}
}
