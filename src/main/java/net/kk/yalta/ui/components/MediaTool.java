package net.kk.yalta.ui.components;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.WeakHashMap;

/**
 * One instance per caller Context, shared by recording and playback; it keeps only the application
 * context.
 */
public class MediaTool {
	public static final int DEFALUT_MAX_RECORD_TIME = 60;
	private String mRecordPath, mSavedName;
	private Uri mRecordUri;
	private long mRecordStart, mRecordEnd;
	private Context mContext;
	private int mRecordTime;
	private MediaRecorder mRecorder;
	// default max record time in seconds
	private int mMaxRecordTime = DEFALUT_MAX_RECORD_TIME;
	private MediaPlayer mPlayer;
	private boolean mIsRecording;
	private Timer mAudioChangedTimer;
	private static final String TAG = "MediaTool";
	private static final boolean RECORD_DEBUG = true;
	private static WeakHashMap<Context, MediaTool> sInstances = new WeakHashMap<Context, MediaTool>();
	private OnLeftRecordTimeListener mOnLeftRecordTimeListener;
	private OnAudioChangedListener mOnAudioChangedListener;
	private OnPlayListener mOnPlayListener;
	private PlayComplete mPlayComplete;
	private Timer mRecorderTimer;

	public static interface OnPlayListener {
		public void onPlayComplete(String playPath, MediaPlayer player);

		public void onPlayStart(String playPath);

		public void onPlayStop();
	}

	public static interface OnAudioChangedListener {
		/**
		 * take different level of audio image for mic hint image
		 */
		void onAudioChanged(double amplitude);
	}

	public static interface OnLeftRecordTimeListener {
		/**
		 * left speak time to user prompting speak time
		 * 
		 * @param leftTime
		 */
		void onLeftRecordTime(int leftTime);
	}

	private MediaTool(Context ctx) {
		mContext = ctx.getApplicationContext();
		mRecordPath = FileUtils.getAudioPath(mContext) + File.separator;
		File f = new File(mRecordPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		mAudioChangedTimer = new Timer(new UpdateRecordAmplitude());
		mPlayComplete = new PlayComplete();
		mRecorderTimer = new Timer(new UpdateLeftRecordTime());
	}

	/**
	 * The same Context always gets the same tool until removeInstance is called or the map drops
	 * its entry.
	 */
	public static MediaTool getInstance(Context ctx) {
		MediaTool tool = null;
		if (sInstances.containsKey(ctx)) {
			tool = sInstances.get(ctx);
		} else {
			tool = new MediaTool(ctx);
			sInstances.put(ctx, tool);
		}
		return tool;
	}

	/**
	 * Does nothing for a Context without an instance; otherwise stops recording and playback
	 * before forgetting it.
	 */
	public static void removeInstance(Context ctx) {
		if (sInstances.containsKey(ctx)) {
			MediaTool tool = sInstances.remove(ctx);
			tool.destroy();
		}
	}

	/**
	 * 
	 * @return uri built from the saved file name of the last recording
	 */
	public Uri getSavedFileUri() {
		return mRecordUri;
	}

	/**
	 * 
	 * @return full path built from the record dir and the saved file name
	 */
	public String getSavedFile() {
		return mRecordPath + mSavedName;
	}

	public String getRecordDir() {
		return mRecordPath;
	}

	public String getSavedFileName() {
		return mSavedName;
	}

	/**
	 * start recording audio and start timers that report the left record
	 * time and the amplitude to the listeners if available.
	 * 
	 * @see OnAudioChangedListener
	 */
	public void startRecord() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// The random id plus the current millis make each name unique, e.g. id "ab" at 123 ms
		// gives "alieduab123.amr".
		mSavedName = "aliedu" + FileUtils.getRandomID()
				+ System.currentTimeMillis() + ".amr";
		String outpath = mRecordPath + mSavedName;
		mRecordUri = Uri.fromFile(new File(outpath));
		// the recorder writes into the saved file
		File temp = new File(outpath);
		if (!temp.exists()) {
			try {
				temp.createNewFile();
				mRecorder.setOutputFile(temp.getAbsolutePath());
				mRecorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				return;
			}
		}
		// start recording
		mIsRecording = true;
		// Resetting the counter makes the first countdown callback report the full mMaxRecordTime.
		mRecordTime = 0;
		// uptimeMillis is monotonic, so the duration is unaffected by wall clock changes.
		mRecordStart = SystemClock.uptimeMillis();
		mRecorder.start();
		mAudioChangedTimer.start(200);
		mRecorderTimer.start(1000);
	}

	/**
	 * stop recording audio
	 */
	public void stopRecord() {
		// A second call is a no-op. The released recorder is nulled so the next startRecord builds
		// a new one, since a released MediaRecorder cannot be reused.
		if (mIsRecording) {
			mRecordEnd = SystemClock.uptimeMillis();
			mAudioChangedTimer.cancel();
			mRecorderTimer.cancel();
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			mIsRecording = false;
		}
	}

	/**
	 * if it's recording
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * get record duration between last start and stop
	 * 
	 * @return
	 */
	public long getRecordDuration() {
		// Milliseconds, e.g. start 5000 and end 12500 give 7500; the values come from the last
		// completed start and stop pair.
		return mRecordEnd - mRecordStart;
	}

	/**
	 * Listen to left record time callback
	 * 
	 * @param recordListener
	 */
	public void setOnLeftRecordTimeListener(
			OnLeftRecordTimeListener recordListener) {
		mOnLeftRecordTimeListener = recordListener;
	}

	/**
	 * Listen to record audio amplitude callback
	 * 
	 * @param listener
	 */
	public void setOnAudioChangedListenerListener(
			OnAudioChangedListener listener) {
		mOnAudioChangedListener = listener;
	}

	public double getAmplitude() {
		if (mRecorder != null && mIsRecording) {
			// getMaxAmplitude returns the peak since the previous call, 0 to 32767, so this ranges
			// 0 to 32.767, e.g. 16384 gives 16.384.
			return (mRecorder.getMaxAmplitude()) / 1e3;
		}
		return 0;
	}

	/**
	 * 
	 * @param playCompletelistener
	 */
	public void setOnPlayCompleteListener(OnPlayListener playCompletelistener) {
		mOnPlayListener = playCompletelistener;
	}

	/**
	 * start playing audio file
	 * 
	 * @param filePath
	 */
	synchronized public void startPlay(String filePath) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		try {
			// reset returns a reused player to the idle state so it accepts a new data source.
			mPlayer.reset();
			mPlayer.setDataSource(filePath);
			try {
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer.setOnCompletionListener(mPlayComplete);
			mPlayComplete.setLastPlayPath(filePath);
			mPlayer.start();
			if (mOnPlayListener != null) {
				mOnPlayListener.onPlayStart(filePath);
			}
		} catch (Exception e) {
			Log.e(TAG, "startPlay failed: " + filePath, e);
		}
	}

	/**
	 * Start playing the music without notifying the callback of the starting
	 */
	synchronized public void play(String filePath) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		try {
			mPlayer.reset();
			mPlayer.setDataSource(filePath);
			try {
				mPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer.setOnCompletionListener(mPlayComplete);
			mPlayComplete.setLastPlayPath(filePath);
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "play failed: " + filePath, e);
		}
	}

	/**
	 * if is playing audio file
	 * 
	 * @return
	 */
	synchronized public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	/**
	 * restart play some audio file.
	 * 
	 * @param filePath
	 */
	synchronized public void restartPlay(String filePath) {
		// stopPlay only releases a player that is playing; startPlay then creates or reuses one.
		stopPlay();
		startPlay(filePath);
	}

	/**
	 * stop play
	 */
	synchronized public void stopPlay() {
		// Acts only while playing, so a finished player is kept and reused by the next start.
		// onPlayStop is sent before the player is stopped.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				if (mOnPlayListener != null) {
					mOnPlayListener.onPlayStop();
				}
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	private class UpdateRecordAmplitude implements Runnable {
		@Override
		public void run() {
			if (mOnAudioChangedListener != null) {
				double amp = getAmplitude();
				Log.d(TAG, "amp = " + amp);
				mOnAudioChangedListener.onAudioChanged(amp);
			}
		}
	}

	// update left record time
	private class UpdateLeftRecordTime implements Runnable {
		@Override
		public void run() {
			if (mOnLeftRecordTimeListener != null) {
				// With a maximum of 60 the calls report 60, 59, 58 and so on; the count keeps
				// falling below 0 until the caller stops recording.
				mOnLeftRecordTimeListener.onLeftRecordTime(mMaxRecordTime
						- mRecordTime);
			}
			mRecordTime++;
		}
	}

	private class PlayComplete implements MediaPlayer.OnCompletionListener {
		private String lastPlayPath;

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (mOnPlayListener != null) {
				// The path is the one most recently set by startPlay or play.
				mOnPlayListener.onPlayComplete(lastPlayPath, mediaPlayer);
			}
		}

		public void setLastPlayPath(String lastPath) {
			lastPlayPath = lastPath;
		}
	}

	/**
	 * Clear maintained information completely
	 */
	public void destroy() {
		if (mIsRecording) {
			stopRecord();
		}
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				stopPlay();
			} else {
				mPlayer.release();
			}
		}
		mRecorder = null;
		mPlayer = null;
	}
}
