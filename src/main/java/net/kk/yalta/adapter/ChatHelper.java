/*
 * Process-wide static chat state: last message time, shared MediaPlayer, pause flag, counter.
 */
package net.kk.yalta.adapter;

import android.media.MediaPlayer;

import java.util.Date;

public class ChatHelper {
    public static Date lastMessageTime ;
    public static MediaPlayer player;
    public static boolean isPause = false ;
    public static int updateCount = 0;
}
