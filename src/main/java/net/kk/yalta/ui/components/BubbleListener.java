/*
 * Four callbacks, each receiving the PlayBubble concerned, named for playback start, completion,
 * failure and stop.
 */
package net.kk.yalta.ui.components;

public interface BubbleListener {
    abstract void playStart(PlayBubble playbubble);

    abstract void playCompletion(PlayBubble playbubble);

    abstract void playFail(PlayBubble playbubble);

    abstract void playStoped(PlayBubble playbubble);
}
