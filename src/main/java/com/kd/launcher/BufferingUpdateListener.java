/*
 * Forwards MediaPlayer buffering progress to the owning VideoView by storing the latest percentage
 * in its mCurrentBufferPercentage field.
 */
package com.kd.launcher;

import android.media.MediaPlayer;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
	final VideoView videoView;
	
	BufferingUpdateListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.mCurrentBufferPercentage = percent;
	}
}
