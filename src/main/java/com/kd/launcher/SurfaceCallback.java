/*
 * Ties the VideoView to its surface's life cycle: creating the surface opens the video, a size
 * change may start playback, and destroying it drops the holder and releases the player.
 */
package com.kd.launcher;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
	final VideoView videoView;
	
	SurfaceCallback(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		videoView.mSurfaceWidth = w;
		videoView.mSurfaceHeight = h;
		// 3 is the playing state
		boolean isValidState =  (videoView.mTargetState == 3);
		// Playback starts here only when a player exists, the target state is 3 and the surface
		// already matches the video size, with any pending seek applied first.
		boolean hasValidSize = !(videoView.mVideoWidth != w || videoView.mVideoHeight != h);
		if (videoView.mMediaPlayer != null && isValidState && hasValidSize) {
			if (videoView.mSeekWhenPrepared != 0) {
				videoView.seekTo(videoView.mSeekWhenPrepared);
			}
			videoView.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoView.mSurfaceHolder = holder;
		videoView.openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// after we return from this we can't use the surface any more
		videoView.mSurfaceHolder = null;
		if (videoView.mMediaController != null) videoView.mMediaController.hide();
		videoView.release(true);
	}
}
