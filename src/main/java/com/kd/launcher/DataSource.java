/*
 * Lets a caller set a MediaPlayer's data source; setting it may throw IOException.
 */
package com.kd.launcher;

import android.media.MediaPlayer;

import java.io.IOException;

public interface DataSource {
	public void setDataSource(MediaPlayer mediaPlayer) throws IOException;
}
