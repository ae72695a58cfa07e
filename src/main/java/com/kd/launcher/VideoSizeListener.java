/*
 * Copies the player's new video size into the VideoView. Once both dimensions are non-zero, it
 * fixes the surface to that size, which SurfaceCallback.surfaceChanged compares against before
 * starting playback.
 */
package com.kd.launcher;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final VideoView videoView;
	
	VideoSizeListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.mVideoWidth = mp.getVideoWidth();
		videoView.mVideoHeight = mp.getVideoHeight();
		if(videoView.mVideoWidth != 0 && videoView.mVideoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
		}
	}
}
