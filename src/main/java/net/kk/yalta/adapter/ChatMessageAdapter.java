/*
 * Backs a chat list from a list of MessageEntity. getView inflates or reuses a row with its
 * ChatDetailViewHolder, then routes it to the outgoing or incoming binder depending on whether
 * BizLayer's user module says the sender is the current user. Each binder shows its own side's
 * container and picks text, image or voice by message type. A single adapter-wide MediaPlayer
 * serves every voice row: a tap starts it or releases it, and a java.util.Timer task releases it
 * once the recording length has passed. Image taps open ImagePagerActivity, and configureShowTime
 * decides which rows show a timestamp.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.yalta.R;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.ui.components.MediaTool;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

public class ChatMessageAdapter extends BaseAdapter {
    private Activity context;
    private List<MessageEntity> list;
    /**
     * Reference time for shouldShowTime; null until setLastMessageTime is called. It belongs to
     * this adapter and is separate from the static ChatHelper field of the same name.
     */
    private Date lastMessageTime = null;
    /**
     * Set true by a tap that stops playback and false at the start of every tap; the timer task
     * reads it on the Timer thread to decide whether to release.
     */
    private boolean isPause = false;
    /**
     * Image URI shown in every incoming row's avatar; set through setAvatar.
     */
    private String avatar;
    private String mPlayingFile;
    private int mPlayPos;
    /**
     * The one player shared by all voice rows; null means nothing is playing. While it is set, a
     * tap on any voice row stops playback instead of starting that row.
     */
    private MediaPlayer mPlayer;

    private static final String tag = null;

    /**
     * Leaves context and list null, so setContext and setList must be called before the list asks
     * for rows, because getCount and getView dereference both.
     */
    public ChatMessageAdapter() {
    }

    public ChatMessageAdapter(Activity context, List<MessageEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are positions, so an entry's id shifts whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return configureChatMessageView(position, convertView, parent);
    }


    /**
     * Reuses the holder stored in a recycled row's tag, or inflates and tags a new row. It then
     * rebinds visibility, text, images and listeners, since a recycled view still shows its
     * previous message.
     */
    public View configureChatMessageView(int position, View convertView, ViewGroup parent) {
        ChatDetailViewHolder chatDetailViewHolder;
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.chat_detail_item, null);
            chatDetailViewHolder = new ChatDetailViewHolder();
            chatDetailViewHolder.rlSendMesageContainer = (RelativeLayout) convertView.findViewById(R.id.send_message_cantainer);
            chatDetailViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.send_time);
            chatDetailViewHolder.tvSendTextMsg = (TextView) convertView.findViewById(R.id.send_text_msg);
            chatDetailViewHolder.rlSendImgContainer = (RelativeLayout) convertView.findViewById(R.id.send_image_container);
            chatDetailViewHolder.imgvSendImgMsg = (ImageView) convertView.findViewById(R.id.send_img_msg);
            chatDetailViewHolder.rlSendRecordContainer = (RelativeLayout) convertView.findViewById(R.id.send_record_container);
            chatDetailViewHolder.tvSendRecordSpan = (TextView) convertView.findViewById(R.id.send_record_span);
            chatDetailViewHolder.vpSendRecordPlay = (ImageView) convertView.findViewById(R.id.send_voice_recorder);

            chatDetailViewHolder.rlReceiveMesageContainer = (RelativeLayout) convertView.findViewById(R.id.receive_message_cantainer);
            chatDetailViewHolder.tvReceiveTime = (TextView) convertView.findViewById(R.id.receive_time);
            chatDetailViewHolder.tvReceiveTextMsg = (TextView) convertView.findViewById(R.id.receive_text_msg);
            chatDetailViewHolder.rlReceiveImgContainer = (RelativeLayout) convertView.findViewById(R.id.receive_image_container);
            chatDetailViewHolder.imgvReceiveImgMsg = (ImageView) convertView.findViewById(R.id.receive_img_msg);
            chatDetailViewHolder.rlReceiveRecordContainer = (RelativeLayout) convertView.findViewById(R.id.receive_record_container);
            chatDetailViewHolder.tvReceiveRecordSpan = (TextView) convertView.findViewById(R.id.receive_record_span);
            chatDetailViewHolder.vpReceiveRecordPlay = (ImageView) convertView.findViewById(R.id.receive_voice_recorder);
            // Only the incoming side has an avatar view; outgoing rows show none.
            chatDetailViewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.receive_avatar);
            convertView.setTag(chatDetailViewHolder);
        } else {
            chatDetailViewHolder = (ChatDetailViewHolder) convertView.getTag();
        }

        final MessageEntity chatDetail = (MessageEntity) getItem(position);
        // A null entry returns the view as it was, still showing whatever the recycled row last
        // held.
        if (chatDetail != null) {
            // Routing depends only on the sender, which BizLayer's user module compares with the
            // current user.
            if (BizLayer.getInstance().getUserModule().isMySelf(chatDetail.getSender())) {
                configOutgoingRow(position, chatDetailViewHolder, chatDetail);
            } else {
                configIncomingRow(position, chatDetailViewHolder, chatDetail);
            }
        }
        return convertView;
    }

    /**
     * Shows the receive container and hides the send one, then fills the time text before
     * configureShowTime decides whether that label is visible. Types other than 1, 2 or 3 set only
     * the container and the time.
     */
    private void configIncomingRow(int position, ChatDetailViewHolder chatDetailViewHolder, final MessageEntity chatDetail) {
        chatDetailViewHolder.rlReceiveMesageContainer.setVisibility(View.VISIBLE);
        chatDetailViewHolder.rlSendMesageContainer.setVisibility(View.GONE);
        chatDetailViewHolder.tvReceiveTime.setText(DateUtil.toDataString(chatDetail.getSendDate()));
        configureShowTime(position, chatDetailViewHolder, chatDetail, false);
        // All incoming rows show the same avatar, the adapter's avatar field.
        ImageLoader.getInstance().displayImage(avatar, chatDetailViewHolder.ivAvatar);
        // message types: 1 = text, 2 = image, 3 = voice record
        if (chatDetail.getType().intValue() == 1) {
            chatDetailViewHolder.tvReceiveTextMsg.setVisibility(View.VISIBLE);
            chatDetailViewHolder.rlReceiveImgContainer.setVisibility(View.GONE);
            chatDetailViewHolder.rlReceiveRecordContainer.setVisibility(View.GONE);

            // Null content becomes empty text, so a recycled row never keeps the previous
            // message's text.
            String text = chatDetail.getContent() == null ? "" : chatDetail
                    .getContent();
            chatDetailViewHolder.tvReceiveTextMsg.setText(text);
        } else if (chatDetail.getType().intValue() == 2) {
            chatDetailViewHolder.tvReceiveTextMsg.setVisibility(View.GONE);
            chatDetailViewHolder.rlReceiveImgContainer.setVisibility(View.VISIBLE);
            chatDetailViewHolder.rlReceiveRecordContainer.setVisibility(View.GONE);

            // The thumbnail is the ImageUtil.getSmallImageURL form of the server URL; the viewer
            // gets the getBigImageURL form.
            ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(chatDetail.getImageFileServerUrl()), chatDetailViewHolder.imgvReceiveImgMsg);
            // The listener is replaced on every bind, so a recycled row opens the image of the
            // message it now shows.
            chatDetailViewHolder.imgvReceiveImgMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the pager in browse mode on a one-element URL array at index 0.
                    Intent intent = new Intent(context,
                            ImagePagerActivity.class);
                    intent.putExtra("image_index", 0);
                    intent.putExtra("image_urls",
                            new String[]{ImageUtil
                                    .getBigImageURL(chatDetail.getImageFileServerUrl())});
                    intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
                    context.startActivity(intent);
                }
            });

        } else if (chatDetail.getType().intValue() == 3) {
            chatDetailViewHolder.tvReceiveTextMsg.setVisibility(View.GONE);
            chatDetailViewHolder.rlReceiveImgContainer.setVisibility(View.GONE);
            chatDetailViewHolder.rlReceiveRecordContainer.setVisibility(View.VISIBLE);

            // The label is the seconds followed by a double quote mark and a space, e.g. 12
            // seconds shows 12 and a double quote mark.
            chatDetailViewHolder.tvReceiveRecordSpan.setText(new StringBuilder(
                    Integer.toString(chatDetail.getVoiceSeconds())).append("\" ")
                    .toString());

            // Clearing the foreground image lets the animated background show. record_play_left
            // must be an animation list, since getBackground is cast to AnimationDrawable.
            chatDetailViewHolder.vpReceiveRecordPlay.setImageDrawable(null);
            chatDetailViewHolder.vpReceiveRecordPlay
                    .setBackgroundResource(R.anim.record_play_left);
            final AnimationDrawable animationDrawable = (AnimationDrawable) chatDetailViewHolder.vpReceiveRecordPlay
                    .getBackground();
            chatDetailViewHolder.rlReceiveRecordContainer
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reset on every tap; only the stop branch below sets it again, which
                            // tells pending timer tasks to leave the player alone.
                            isPause = false;

                            // Starts playback when no player exists; otherwise this tap stops
                            // whatever is playing, even if that player belongs to another row.
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();

                                try {
                                    // Incoming recordings always stream from the server URL.
                                    // prepare() is synchronous, so the tap waits until the source
                                    // is ready.
                                    mPlayer.setDataSource(chatDetail.getRecordFileServerUrl());
                                    mPlayer.prepare();
                                    mPlayer.start();
                                    animationDrawable.start();

                                } catch (Exception e) {
                                    // If setDataSource or prepare fails, mPlayer stays set but
                                    // unstarted. The next tap then takes the release branch, and
                                    // the timer task below also releases it after the delay.
                                    Log.e("LOG_TAG", "prepare() fail");
                                }
                            } else {
                                mPlayer.release();
                                // A released MediaPlayer cannot be reused, so the field is cleared
                                // and the next tap builds a new one.
                                mPlayer = null;

                                animationDrawable.stop();
                                isPause = true;
                            }

                            // release the player once the recording should have finished
                            final MediaPlayer player = mPlayer;
                            java.util.Timer timer = new Timer();
                            // The delay is the recording length plus a 200 ms margin, so 5 seconds
                            // gives 5200 ms. The task runs on the Timer thread. It does nothing if
                            // the player is gone or is not the one this tap started, or the last
                            // tap stopped playback.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mPlayer != null && mPlayer == player && !isPause) {
                                        mPlayer.release();
                                        mPlayer = null;
                                        // This stop call runs on the Timer thread, not the UI
                                        // thread.
                                        animationDrawable.stop();
                                    }

                                }
                            }, chatDetail.getVoiceSeconds() * 1000 + 200);

                        }
                    });

        }

    }

    /**
     * Mirrors configIncomingRow for the current user's messages, except that images and recordings
     * prefer the local file over the server copy. tvSendTime is made visible here, but
     * configureShowTime, called afterwards, has the final say.
     */
    private void configOutgoingRow(int position, ChatDetailViewHolder chatDetailViewHolder, final MessageEntity chatDetail) {
        chatDetailViewHolder.rlSendMesageContainer.setVisibility(View.VISIBLE);
        chatDetailViewHolder.rlReceiveMesageContainer.setVisibility(View.GONE);

        chatDetailViewHolder.tvSendTime.setVisibility(View.VISIBLE);
        chatDetailViewHolder.tvSendTime.setText(DateUtil.toDataString(chatDetail.getSendDate()));
        configureShowTime(position, chatDetailViewHolder, chatDetail, true);

        if (chatDetail.getType().intValue() == 1) {
            chatDetailViewHolder.tvSendTextMsg.setVisibility(View.VISIBLE);
            chatDetailViewHolder.rlSendImgContainer.setVisibility(View.GONE);
            chatDetailViewHolder.rlSendRecordContainer.setVisibility(View.GONE);
            chatDetailViewHolder.tvSendTextMsg.setText(chatDetail.getContent() == null ? "" : chatDetail
                    .getContent());
        } else if (chatDetail.getType().intValue() == 2) {
            chatDetailViewHolder.tvSendTextMsg.setVisibility(View.GONE);
            chatDetailViewHolder.rlSendImgContainer.setVisibility(View.VISIBLE);
            chatDetailViewHolder.rlSendRecordContainer.setVisibility(View.GONE);

            if (chatDetail.getImageFileUrl() != null) {
                ImageLoader.getInstance().displayImage("file://" + chatDetail.getImageFileUrl(), chatDetailViewHolder.imgvSendImgMsg);
            } else if (chatDetail.getImageFileServerUrl() != null) {
                Log.w("Main", "image=" + ImageUtil.getSmallImageURL(chatDetail.getImageFileServerUrl()));
                ImageLoader.getInstance().displayImage(ImageUtil
                        .getSmallImageURL(chatDetail.getImageFileServerUrl()), chatDetailViewHolder.imgvSendImgMsg);
            }

            chatDetailViewHolder.imgvSendImgMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ImagePagerActivity.class);
                    intent.putExtra("image_index", 0);
                    // Same preference as the thumbnail; with neither path set, getBigImageURL
                    // receives null.
                    String path = null;
                    if (chatDetail.getImageFileUrl() != null) {
                        path = "file://" + chatDetail.getImageFileUrl();
                    } else if (chatDetail.getImageFileServerUrl() != null) {
                        path = chatDetail.getImageFileServerUrl();
                    }
                    intent.putExtra("image_urls",
                            new String[]{ImageUtil
                                    .getBigImageURL(path)});
                    intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
                    context.startActivity(intent);
                }
            });

        } else if (chatDetail.getType().intValue() == 3) {
            chatDetailViewHolder.tvSendTextMsg.setVisibility(View.GONE);
            chatDetailViewHolder.rlSendImgContainer.setVisibility(View.GONE);
            chatDetailViewHolder.rlSendRecordContainer.setVisibility(View.VISIBLE);

            // Same label format as the incoming side, built by concatenation, e.g. 3 seconds shows
            // 3 and a double quote mark.
            chatDetailViewHolder.tvSendRecordSpan.setText(chatDetail.getVoiceSeconds() + "\" ");

            chatDetailViewHolder.vpSendRecordPlay.setImageDrawable(null);
            // record_play_right must also be an animation list for the AnimationDrawable cast
            // below.
            chatDetailViewHolder.vpSendRecordPlay
                    .setBackgroundResource(R.anim.record_play_right);
            final AnimationDrawable animationDrawable = (AnimationDrawable) chatDetailViewHolder.vpSendRecordPlay
                    .getBackground();

            chatDetailViewHolder.rlSendRecordContainer
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            isPause = false;

                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();

                                // The local path counts only when it is non-null, non-empty and
                                // not the literal text null; any other value falls back to the
                                // server URL.
                                try {
                                    // prefer the local recording, fall back to the server copy
                                    if (!"".equals(chatDetail.getRecordFileUrl()) && !"null".equals(chatDetail.getRecordFileUrl()) && chatDetail.getRecordFileUrl() !=null) {
                                        mPlayer.setDataSource(chatDetail.getRecordFileUrl());
                                    } else {
                                        mPlayer.setDataSource(chatDetail.getRecordFileServerUrl());
                                    }

                                    mPlayer.prepare();
                                    mPlayer.start();
                                    animationDrawable.start();

                                } catch (Exception e) {
                                    // Failures leave mPlayer set but unstarted, as on the incoming
                                    // side, so the next tap or the timer releases it.
                                    Log.e("LGC", "e=" + e.getMessage());
                                    Log.e("LOG_TAG", "prepare() fail");
                                }
                            } else {
                                mPlayer.release();
                                mPlayer = null;
                                animationDrawable.stop();

                                isPause = true;
                            }

                            // Captures the player this tap started, or null after a stopping tap,
                            // so the task can tell whether a later tap replaced it.
                            final MediaPlayer player = mPlayer;
                            java.util.Timer timer = new Timer();
                            // The delay is the recording length plus 200 ms, e.g. 3 seconds gives
                            // 3200 ms. Only the player this tap started is released.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mPlayer != null && mPlayer == player && !isPause) {
                                        mPlayer.release();
                                        mPlayer = null;
                                        animationDrawable.stop();
                                    }

                                }
                            }, chatDetail.getVoiceSeconds() * 1000 + 200);

                        }
                    });

        }


    }

    /**
     * True for the first row, or when lastMessageTime and this message's send date are not within
     * one hour according to DateUtil.isBetweenOneHours; position 0 is true whatever the dates.
     */
    public boolean shouldShowTime(int position, MessageEntity chatDetail) {
        return position == 0 || !DateUtil.isBetweenOneHours(lastMessageTime, chatDetail.getSendDate());
    }

    /**
     * Visibility depends only on position. Rows 0, 5, 10 and so on show the label on their own
     * side and hide the other; every other row hides both, e.g. position 7 gives 7 % 5 = 2 and no
     * time.
     */
    public void configureShowTime(int position, ChatDetailViewHolder chatDetailViewHolder, MessageEntity chatDetail, Boolean isMySelf) {
        if (position % 5 == 0) {
            if (isMySelf) {
                chatDetailViewHolder.tvSendTime.setVisibility(View.VISIBLE);
                chatDetailViewHolder.tvReceiveTime.setVisibility(View.GONE);
            } else {
                chatDetailViewHolder.tvSendTime.setVisibility(View.GONE);
                chatDetailViewHolder.tvReceiveTime.setVisibility(View.VISIBLE);
            }
        } else {
            chatDetailViewHolder.tvSendTime.setVisibility(View.GONE);
            chatDetailViewHolder.tvReceiveTime.setVisibility(View.GONE);

        }
    }

    public Date getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Only stores the value; rows already drawn change when the list next rebinds them.
     */
    public void setLastMessageTime(Date lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public List<MessageEntity> getList() {
        return list;
    }

    /**
     * Replacing the list does not refresh the view; notifyDataSetChanged must follow.
     */
    public void setList(List<MessageEntity> list) {
        this.list = list;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Takes effect at the next bind of each incoming row.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Publishes the position in the static ChatMode.sPlayingPos, which every adapter sees, and
     * redraws all rows.
     */
    private void setPlayingPos(int pos) {
        Log.d(tag, "set playing Pos = " + pos);
        ChatMode.sPlayingPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Resets the playing position to -1 and stops the MediaTool singleton's playback, which is
     * separate from mPlayer, then redraws all rows.
     */
    private void stopPlaying() {
        Log.d(tag, "stop playing");
        mPlayingFile = null;
        ChatMode.sPlayingPos = -1;
        MediaTool mediaTool = MediaTool.getInstance(context);
        mediaTool.stopPlay();
        notifyDataSetChanged();
    }


}
