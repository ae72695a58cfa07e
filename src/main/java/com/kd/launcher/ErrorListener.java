/*
 * On a player error, moves the VideoView's current and target states to -1 and hides any media
 * controller. It then lets the view's own error listener decide whether the error counts as
 * handled.
 */
package com.kd.launcher;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoView videoView;
	
	ErrorListener(VideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		// error state
		videoView.mCurrentState = -1;
		videoView.mTargetState  = -1;
	
	    if (videoView.mMediaController != null) {
	        videoView.mMediaController.hide();
	    }

	    /* If an error handler has been supplied, use it and finish. */
	    if (videoView.mOnErrorListener != null) {
	        if (videoView.mOnErrorListener.onError(videoView.mMediaPlayer, framework_err, impl_err)) {
	            return true;
	        }
	    }
		// Reached when there is no view listener or it declines, so MediaPlayer then also reports
		// completion.
		return false;
	}
}
