package com.kd.launcher;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * SurfaceView that plays a video through a MediaPlayer, whose source a DataSource sets. The player
 * opens once both the source and the surface exist; the listeners move it through the states
 * -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. mTargetState is the
 * state asked for, so start() before the player is prepared plays once it is.
 */
public class VideoView extends SurfaceView {
	int mCurrentState = 0;
	int mTargetState = 0;

	SurfaceHolder mSurfaceHolder;
	MediaPlayer mMediaPlayer;
	int mVideoWidth;
	int mVideoHeight;
	int mSurfaceWidth;
	int mSurfaceHeight;
	MediaController mMediaController;
	MediaPlayer.OnCompletionListener mOnCompletionListener;
	MediaPlayer.OnPreparedListener mOnPreparedListener;
	MediaPlayer.OnErrorListener mOnErrorListener;
	int mCurrentBufferPercentage;
	int mSeekWhenPrepared;
	boolean mCanPause;
	boolean mCanSeekBack;
	boolean mCanSeekForward;
	private DataSource mDataSource;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(new SurfaceCallback(this));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoDataSource(DataSource dataSource) {
		mDataSource = dataSource;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	void openVideo() {
		if (mDataSource == null || mSurfaceHolder == null) {
			// not ready yet; surfaceCreated opens it
			return;
		}
		release(false);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(new PreparedListener(this));
			mMediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
			mMediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mMediaPlayer.setOnErrorListener(new ErrorListener(this));
			mMediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
			mCurrentBufferPercentage = 0;
			mDataSource.setDataSource(mMediaPlayer);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = 1;
		} catch (IOException | IllegalArgumentException | IllegalStateException ex) {
			ex.printStackTrace();
			new ErrorListener(this).onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Releases the player; clearing the target state also forgets a start asked for earlier.
	 */
	void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = 0;
			if (clearTargetState) {
				mTargetState = 0;
			}
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = 3;
		}
		mTargetState = 3;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = 4;
		}
		mTargetState = 4;
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = 0;
			mTargetState = 0;
		}
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}
}
