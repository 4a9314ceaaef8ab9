/*
 * Plays one audio source through a single MediaPlayer that it creates, prepares and releases
 * itself. Each open call records one source (Uri, file descriptor, path or asset descriptor),
 * clears the others, and prepares a fresh player at once. Loop, volume and stream type are kept in
 * fields, so every later prepare applies them again. play prepares lazily when no player exists,
 * as after stop or a failed prepare, so stop followed by play restarts from the stored source.
 * Once a position listener is set, a Handler polls the position every 100 ms while playback runs.
 */
package com.platform.codes.libs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class MyRingtone {
	private MediaPlayer mediaPlayer;
	private Uri uri;
	private String sourcePath;
	private FileDescriptor fileDescriptor;
	private AssetFileDescriptor assetFileDescriptor;
	private boolean looping = false;
	/**
	 * A value of -1 in either volume field means no volume is applied at prepare; the constructor
	 * replaces both with the ring stream's current volume.
	 */
	private float volumeLeft = -1;
	private float volumeRight = -1;
	private int streamType = AudioManager.STREAM_RING;
	private AudioManager audioManager;
	Handler handler = null;
	Runnable positionRunnable = null;
	private static String TAG = "Ringtone_";
	private Context mContext = null;
	OnChangePositionListener changePositionListener = null;

	public MyRingtone(Context context) {
		mContext = context;
		// Initial volumes are read from the ring stream, because streamType still holds its
		// default here. setVolume only stores them, since no player exists yet.
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float currentV = audioManager.getStreamVolume(streamType);
		volumeLeft = currentV;
		volumeRight = currentV;
		setVolume(currentV, currentV);
	}

	// Releases any previous player and prepares a new one from the current data source
	private void prepare() throws IOException {
		// Releasing first keeps at most one player alive; a reference taken earlier from
		// getMediaPlayer now points to a released player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();

		try {
			// Each open clears the other three sources, so only one is set. An empty path counts
			// as unset and leads to the No data source IOException.
			if (uri != null) {
				mediaPlayer.setDataSource(mContext, uri);
			} else if (fileDescriptor != null) {
				mediaPlayer.setDataSource(fileDescriptor);
			} else if (sourcePath != null && !"".equals(sourcePath)) {
				mediaPlayer.setDataSource(sourcePath);
			} else if (assetFileDescriptor != null) {
				// A negative declared length, such as AssetFileDescriptor.UNKNOWN_LENGTH, means
				// the descriptor runs to the end of its file, so no offset or length is passed.
				if (assetFileDescriptor.getDeclaredLength() < 0) {
					mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor());
				} else {
					mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
				}
			} else {
				throw new IOException("No data source set.");
			}
			if (volumeLeft > -1 && volumeRight > -1) {
				mediaPlayer.setVolume(volumeLeft, volumeRight);
			}
			// The stream type must be set before prepare, which is why setStreamType re-runs
			// prepare instead of changing the live player.
			mediaPlayer.setAudioStreamType(streamType);
			mediaPlayer.setLooping(looping);
			mediaPlayer.prepare();
		} catch (Exception e) {
			// A player that failed to take its source or to prepare is released, so play()
			// prepares afresh instead of starting an unprepared one.
			mediaPlayer.release();
			mediaPlayer = null;
			throw new IOException(e.fillInStackTrace());
		}
	}

	public static MyRingtone getRingtone(Context context, Uri ringtoneUri) {
		return getRingtone(context, ringtoneUri, -1);
	}

	public static MyRingtone getRingtone(Context context, Uri ringtoneUri, int streamType) {
		MyRingtone ringtone = null;
		try {
			ringtone = new MyRingtone(context);
			// A negative streamType, as passed by the two-argument form, keeps the default ring
			// stream; any failure to build or open is logged and yields null.
			if (streamType >= 0)
				ringtone.setStreamType(streamType);
			ringtone.open(ringtoneUri);
		} catch (Exception e) {
			Logs.PrintLog(Log.ERROR, TAG, "Failed to open ringtone " + ringtoneUri);
			return null;
		}
		return ringtone;
	}

	final void updatePosition() {
		try {
			if (changePositionListener != null && mediaPlayer != null) {
				changePositionListener.PostionChange(mediaPlayer, mediaPlayer.getCurrentPosition());
				// Rescheduling only while playing means polling stops after pause, stop or the end
				// of a non-looping track, and play posts the runnable again. Any exception
				// silently ends the polling.
				if (mediaPlayer.isPlaying())
					handler.postDelayed(positionRunnable, 100);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the media player's audio session ID.
	 * 
	 * @return the ID of the audio session.
	 */
	public int getAudioSessionId() {
		if (mediaPlayer != null) {
			return mediaPlayer.getAudioSessionId();
		} else {
			return 0;
		}
	}

	/**
	 * Return the media player that backs this ringtone.
	 */
	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer != null)
			return mediaPlayer;
		return null;
	}

	/**
	 * 获取当前音频播放到的位置
	 */
	public long getPlayPostion() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	public int getStreamType() {
		return streamType;
	}

	public boolean isLooping() {
		return looping;
	}

	/**
	 * Returns whether the ringtone is playing
	 */
	public boolean isPlaying() {
		return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
	}

	/**
	 * 打开AssetFileDescriptor，一般的使用方法： try { AssetFileDescriptor afd = c.openRawResourceFd(R.raw.myfile); myPlayer.open(afd); afd.close(); } catch (IOException e) { e.printStackTrace(); }
	 * 
	 * @param info
	 *            例如: AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.ring_5);
	 * @throws IOException
	 **/
	public void open(AssetFileDescriptor info) throws IOException {
		// Each open replaces the source that an earlier open set.
		uri = null; fileDescriptor = null; sourcePath = null;
		assetFileDescriptor = info;
		prepare();
	}

	public void open(Uri uri) throws IOException {
		fileDescriptor = null; sourcePath = null; assetFileDescriptor = null;
		this.uri = uri;
		prepare();
	}

	public void open(FileDescriptor info) throws IOException {
		uri = null; sourcePath = null; assetFileDescriptor = null;
		this.fileDescriptor = info;
		prepare();
	}

	public void open(String path) throws IOException {
		uri = null; fileDescriptor = null; assetFileDescriptor = null;
		this.sourcePath = path;
		prepare();
	}

	public void pause() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.pause();
		}
	}

	public void play() {
		play(false);
	}

	public void play(boolean checkVolume) {
		if (mediaPlayer == null) {
			try {
				prepare();
			} catch (Exception ex) {
				Logs.PrintLog(Log.ERROR, TAG, "play() caught ", ex);
				this.mediaPlayer = null;
			}
		}

		if (mediaPlayer != null) {
			// With checkVolume set, a stream at volume 0 skips start entirely and leaves the
			// player prepared for a later call.
			if (checkVolume && audioManager.getStreamVolume(streamType) == 0) {
				return;
			}
			mediaPlayer.start();
			if (positionRunnable != null && handler != null)
				handler.post(positionRunnable);
		}
	}

	/**
	 * 设置当前播放位置变化监听
	 * 
	 * @param listener
	 */
	public void setChangePosition(OnChangePositionListener listener) {
		changePositionListener = listener;
		// The Handler is made once, on the calling thread's Looper, so the first call must come
		// from a thread that has one; later calls only swap the listener.
		if (handler == null) {
			handler = new Handler();
			positionRunnable = new Runnable() {
				@Override
				public void run() {
					updatePosition();
				}
			};
		}
	}

	public void setLoop(boolean isLoop) {
		this.looping = isLoop;
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setLooping(isLoop);
		}
	}

	/**
	 * Sets the audio stream type for this ringtone.
	 * 
	 * @param streamtype
	 *            The audio stream type defined in AudioManager such as AudioManager.STREAM_RING.
	 */
	public void setStreamType(int streamtype) {
		this.streamType = streamtype;
		if (mediaPlayer != null) {
			try {
				// Re-preparing discards the playback position. If it fails, prepare has already
				// nulled the player and the next play tries again.
				prepare();
			} catch (IOException ex) {
				Logs.PrintLog(Log.WARN, TAG, "Couldn't set the stream type", ex);
			}
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		this.volumeLeft = leftVolume;
		this.volumeRight = rightVolume;
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}

	public void stop() {
		if (this.mediaPlayer != null) {
			try {
				this.mediaPlayer.stop();
				// After release, the field is nulled so play re-prepares from the stored source.
				// An exception here is ignored and leaves the field unchanged.
				this.mediaPlayer.reset();
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 监听当前播放音频的播放位置
	 * 
	 */
	public interface OnChangePositionListener {
		/**
		 * 更新播放位置
		 * 
		 * @param mediaPlayer
		 *            播放器
		 * @param postion
		 *            当前播放的毫秒数
		 */
		void PostionChange(MediaPlayer mediaPlayer, long postion);
	}
}
