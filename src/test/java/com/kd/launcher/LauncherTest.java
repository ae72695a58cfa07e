package com.kd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void presentExpansionFileStartsTheGame() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File obb = new File(root, "Android/obb/com.kd.launcher/main.1.com.kd.launcher.obb");
		obb.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(obb, "rw");
		file.setLength(1048576);
		file.close();

		KDLauncherActivity launcher = Robolectric.buildActivity(KDLauncherActivity.class,
				new Intent(Intent.ACTION_MAIN).setClassName("com.kd.launcher", KDLauncherActivity.class.getName())).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(obb.getAbsolutePath(), game.getStringExtra("KD_OBB_PATH"));
		assertEquals(new File(root, "Android/data/com.kd.launcher/files").getPath(), game.getSerializableExtra("KD_LAUNCH_DATAPATH").toString());
		assertTrue(launcher.isFinishing());
	}
}
