/*
 * When playback ends, sets the VideoView's current and target states to 5 and hides its media
 * controller. It then forwards the event to the view's own completion listener, each step only
 * when that object is set.
 */
package com.kd.launcher;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoView videoView;
	
	CompletionListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// playback completed
		videoView.mCurrentState = 5;
		videoView.mTargetState  = 5;
		if (videoView.mMediaController != null) {
			videoView.mMediaController.hide();
		}
		if (videoView.mOnCompletionListener != null) {
			videoView.mOnCompletionListener.onCompletion(videoView.mMediaPlayer);
		}
	}
}
