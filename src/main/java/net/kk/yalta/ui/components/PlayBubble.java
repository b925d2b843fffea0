/*
 * A LinearLayout for a voice message whose only own behaviour is stopPlay, which stops playback
 * through the MediaTool returned for this view's context.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 语音气泡 (SoundBubble 的同类): 它的语音经由所在界面的 MediaTool 播放.
 */
public class PlayBubble extends LinearLayout {

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayBubble(Context context) {
		super(context);
	}

	/**
	 * 停止正在播放的语音.
	 */
	public void stopPlay() {
		MediaTool.getInstance(getContext()).stopPlay();
	}
}
