package com.kd.launcher;

import android.media.MediaPlayer;

/**
 * This moves the view to the prepared state. It starts playback here only if the target state is 3
 * and the surface already matches the video size; otherwise surfaceChanged starts it.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoView videoView;
	
	PreparedListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared
		videoView.mCurrentState = 2;
				
		videoView.mCanPause = videoView.mCanSeekBack = videoView.mCanSeekForward = true;
	
		if (videoView.mOnPreparedListener != null) {
			// The client's listener runs before the sizes are read and before any pending seek is
			// applied.
			videoView.mOnPreparedListener.onPrepared(videoView.mMediaPlayer);
		}
		if (videoView.mMediaController != null) {
			videoView.mMediaController.setEnabled(true);
		}
		videoView.mVideoWidth = mp.getVideoWidth();
		videoView.mVideoHeight = mp.getVideoHeight();
	
		// A seek requested before preparation is replayed here. A value of 0 means no seek is
		// pending.
		int seekToPosition = videoView.mSeekWhenPrepared;
		if (seekToPosition != 0) {
			videoView.seekTo(seekToPosition);
		}
		if (videoView.mVideoWidth != 0 && videoView.mVideoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
			if (videoView.mSurfaceWidth == videoView.mVideoWidth && videoView.mSurfaceHeight == videoView.mVideoHeight) {
				// We didn't actually change the size (it was already at the size
				// we need), so we won't get a "surface changed" callback, so
				// start the video here instead of in the callback.
				// 3 is the playing state
				if (videoView.mTargetState == 3) {
					videoView.start();
					if (videoView.mMediaController != null) {
						videoView.mMediaController.show();
					}
				} else if (!videoView.isPlaying() &&
						(seekToPosition != 0 || videoView.getCurrentPosition() > 0)) {
					if (videoView.mMediaController != null) {
						// Show the media controls when we're paused into a video and make 'em stick.
						videoView.mMediaController.show(0);
					}
				}
			}
		} else {
			// We don't know the video size yet, but should start anyway.
			// The video size might be reported to us later.
			if (videoView.mTargetState == 3) {
				videoView.start();
			}
		}
	}
}
