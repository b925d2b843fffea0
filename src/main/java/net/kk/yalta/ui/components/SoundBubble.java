/*
 * Chat bubble for a voice message that plays its audio on tap and animates a wave image while the
 * audio plays. A static reference to the playing bubble lets a new tap stop the previous bubble
 * first, so only one bubble plays through this class at a time. Completion, error and detach clear
 * that reference and restore the idle image. Each bubble owns one MediaPlayer, created on its
 * first play and released on detach. The URL, side and length are set by callers after
 * construction.
 */
package net.kk.yalta.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.kk.yalta.R;

public class SoundBubble extends LinearLayout {

    private Context mContext;

    private long mId;
    private int voiceSeconds;

    /**
     * Selects the right or left image set, both for the idle image and for the playing animation.
     */
    private boolean isRight; // 是否为右，聊天双方

    /**
     * Handed to MediaPlayer.setDataSource on tap, so it must be set before the user taps.
     */
    private String mUrl; // 语音文件地址

    private ViewGroup main;
    private ImageView imgWave;
    private TextView textTime;
    private RelativeLayout layoutMain;
    private AnimationDrawable mAnimationDrawable;
    private MediaPlayer mMediaPlayer; // 播放音乐
    /**
     * Shared by all bubbles; it is set after playback starts and cleared on stop, completion,
     * error or detach.
     */
    public static SoundBubble currentSoundBubble = null;

    private ProgressBar progressBar;
    private ImageView imgError;
    private boolean isDownloading;

    private boolean playAfterDownload;

    private static final String TAG = "PlayBubble";
    private static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/KK/cache/record/";
    private static final int PREPARE_VIEW = 110;
    private static final int START_VIEW = 111;
    private static final int STOP_VIEW = 112;
    private static final int ERROR_VIEW = 113;
    private boolean mIsprepared;
    private Handler mHandler;
   
    private BubbleListener mBubbleListener;

    /**
     * Shows the seconds followed by an apostrophe; for example, 12 becomes 12'.
     */
    public void setRecordLength(int voiceSecords) {
        this.textTime.setText(voiceSecords + "'");

    }

    public boolean isRight() {
        return isRight;

    }

    /**
     * Sets the idle wave image for the side. Only the right side recolors the time text to black;
     * the left side keeps the layout's color.
     */
    public void setRight(boolean isRight) {
        this.isRight = isRight;
        if (isRight) {
            this.imgWave.setImageResource(R.drawable.right_play3);
            this.textTime.setTextColor(Color.BLACK);
        } else {
            this.imgWave.setImageResource(R.drawable.left_play3);
        }
    }

    /**
     * Both constructors inflate through the Activity's inflater, so the context must be an
     * Activity or initViews throws ClassCastException.
     */
    public SoundBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public SoundBubble(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    /**
     * Initialization controls
     */
    private void initViews() {
        this.main = (ViewGroup) ((Activity) mContext).getLayoutInflater().inflate(R.layout.audio_bubble, null);
        this.imgWave = (ImageView) main.findViewById(R.id.img_bubble_wave);
        this.textTime = (TextView) main.findViewById(R.id.text_bubble_time);
        this.layoutMain = (RelativeLayout) main.findViewById(R.id.layout_bubble_main);
        this.progressBar=(ProgressBar) main.findViewById(R.id.progressbar_audio_prepareing);
        this.imgError=(ImageView) main.findViewById(R.id.img_audio_error);
        this.layoutMain.setEnabled(true);
        // Each tap restarts playback from the beginning, even on the bubble that is already
        // playing, because playMusic first stops whatever is playing.
        this.layoutMain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playMusic(mUrl);

            }
        });
        this.addView(main);

    }

 

    /**
     * Play audio
     * 
     * @param audioPath
     *            Audio path
     */
    private void playMusic(String audioPath) {

        // Any failure in setup, prepare or start is printed and swallowed, and this bubble is then
        // not recorded as current.
        try {
            stopNowPlayingAudio();
            // The player is created once per bubble on the voice-call stream and then reused.
            // reset returns it to idle so that setDataSource can be called again after an earlier
            // play.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(audioPath);
            // prepare is synchronous, so a slow source blocks the tapping thread until the player
            // is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Start voice playback animation
            startVoicePlayingAnimation();
            
            currentSoundBubble = this;
            // Both listeners restore the idle image and clear the shared reference. Returning
            // false from onError lets the player go on to call the completion listener.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                
                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    stopVoicePlayingAnimation();
                    currentSoundBubble = null;
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    stopVoicePlayingAnimation();
                    currentSoundBubble = null;
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }

    }
    
    /**
     * 给外部提供接口，停止当前正在播放的语音。
     */
    public static void stopNowPlayingAudio() {
        // Acts only when the current bubble's player is actively playing. A player that has
        // finished or paused is left alone, and the reference is kept.
        if (currentSoundBubble != null
                && currentSoundBubble.getmMediaPlayer() != null
                && currentSoundBubble.getmMediaPlayer().isPlaying()) {
            currentSoundBubble.getmMediaPlayer().stop();
            currentSoundBubble.stopVoicePlayingAnimation();
            currentSoundBubble = null;
        }
    }

    /**
     * Start voice playback animation
     */
    @SuppressWarnings("deprecation")
    private void startVoicePlayingAnimation() {
        // Loads an animation-list resource into the image, and the cast requires it to come back
        // as an AnimationDrawable.
        if (isRight) {
            this.imgWave.setImageResource(R.anim.record_play_right);
        } else {
            this.imgWave.setImageResource(R.anim.record_play_left);
        }
        this.mAnimationDrawable = (AnimationDrawable) this.imgWave.getDrawable();
        this.mAnimationDrawable.start();
    }

    /**
     * Stop the voice broadcast animation
     */
    protected void stopVoicePlayingAnimation() {
        // After stopping, the static frame for the side replaces the animation drawable in the
        // view.
        if (this.mAnimationDrawable != null && this.mAnimationDrawable.isRunning()) {
            this.mAnimationDrawable.stop();
        }
        if (isRight) {
            imgWave.setImageResource(R.drawable.right_play3);
        } else {
            imgWave.setImageResource(R.drawable.left_play3);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared reference only when it points at this bubble. The player is then
        // released, so the next tap builds a new one.
        if (currentSoundBubble == this) {
            stopVoicePlayingAnimation();
            currentSoundBubble = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public RelativeLayout getLayoutMain() {
        return layoutMain;
    }

    public void setLayoutMain(RelativeLayout layoutMain) {
        this.layoutMain = layoutMain;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

}
