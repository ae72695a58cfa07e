/*
 * The launcher activity. It loads the fmodex library before the base activity starts and keeps an
 * FMODAudioDevice for the activity's lifetime. While in the foreground it sets the system
 * screen-off timeout to two minutes, and when paused it writes back the value it read earlier.
 */
package com.kd.launcher;

import android.os.Bundle;
import android.provider.Settings;

import org.fmod.FMODAudioDevice;

public class MainActivity extends KDNativeActivity
{
	/**
	 * Static, so the saved value outlives one activity instance.
	 */
	private static int savedScreenTimeout = 0;	
	private static int screenTimeoutMs = 120 * 1000;  // 2 minutes
	
	private FMODAudioDevice audioDevice;
	
	private void extendScreenTimeout()
	{
		try {
			// The current value is read before it is overwritten, so onPause can write it back.
			savedScreenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutMs);
		} catch (Settings.SettingNotFoundException e) {}
	}
	
	private void restoreScreenTimeout()
	{
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		System.loadLibrary("fmodex");
		super.onCreate(savedInstanceState);		
		audioDevice = new FMODAudioDevice();
		audioDevice.a();
	}
	
	@Override
	protected void onDestroy()
	{
		audioDevice.b();
		audioDevice = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		restoreScreenTimeout();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		extendScreenTimeout();
		super.onResume();
	}
}
