/*
 * Static index of the row being played; -1 means none.
 */
package net.kk.yalta.adapter;

public class ChatMode {
    public static int sPlayingPos = -1;
}
