/*
 * Renders a chat conversation as list rows, picking one of six row layouts from two facts: whether
 * the current user sent the message, and whether it is text, picture or voice. getView hands off
 * to setupMessageView, which asks getItemViewType for an id and sends control to one of six row
 * builders. Each builder inflates its layout once, caches the child views in a holder stored as
 * the row's tag, and rebinds every field on each call, so a recycled row shows the new message.
 * Incoming rows get the sender's avatar from the doctor team through setMessageAvatar, and
 * outgoing rows show a spinner or a failure button from the message status. A second pair of
 * helpers binds a combined ViewHolder, and their voice clicks share one MediaPlayer, the isPause
 * flag and delayed Timer tasks.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.yalta.R;
import net.kk.yalta.activity.rank.DoctorDetailActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.ui.components.PlayBubble;
import net.kk.yalta.ui.components.SoundBubble;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

/**
 * Keeps the message list in the inherited mList and the hosting Activity in mContext, both of
 * which every row builder reads.
 */
public class ChatDetailAdapter extends ArrayListAdapter<MessageEntity> {

	/**
	 * View type ids must run from 0 up to getViewTypeCount() - 1, because ListView uses them as
	 * indexes into its recycled-view pools; incoming types take 0 to 2 and outgoing types take 3
	 * to 5.
	 */
	public final static int MESSAGE_TYPE_TEXT_INCOMING = 0;
	public final static int MESSAGE_TYPE_IMAGE_INCOMING = 1;
	public final static int MESSAGE_TYPE_RECORD_INCOMING = 2;

	public final static int MESSAGE_TYPE_TEXT_OUTGOING = 3;
	public final static int MESSAGE_TYPE_IMAGE_OUTGOING = 4;
	public final static int MESSAGE_TYPE_RECORD_OUTGOING = 5;

	/**
	 * Read and advanced by configOutgoingRow and exposed through the accessors below; it must be
	 * set before that method runs, because its getTime() is called.
	 */
	private Date lastMessageTime;

	private int updateCount = 0;

	/**
	 * This initializer runs after super(context) returns, so it relies on the superclass
	 * constructor having already assigned mContext, an Activity.
	 */
	private LayoutInflater inflater = mContext.getLayoutInflater();

	/**
	 * Set true when a click stops playback, so that the timer scheduled by that click sees a
	 * paused state and leaves the player alone.
	 */
	private boolean isPause = false;

	/**
	 * The single player shared by every voice row that configIncomingRow or configOutgoingRow
	 * binds; null means nothing is playing, and a click on any row toggles it.
	 */
	private MediaPlayer mediaPlayer;

	public ChatDetailAdapter(Activity context) {
		super(context);
	}

	public Date getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(Date lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		MessageEntity message = this.mList.get(position);
		if (BizLayer.getInstance().getUserModule().isMySelf(message.getSender())) {
            if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_TEXT){
                type = MESSAGE_TYPE_TEXT_OUTGOING;
            }else if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE){
                type = MESSAGE_TYPE_IMAGE_OUTGOING;
            }else if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD){
                type = MESSAGE_TYPE_RECORD_OUTGOING;
            }else{
                type = super.getItemViewType(position);
            }
		} else {
            if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_TEXT){
                type = MESSAGE_TYPE_TEXT_INCOMING;
            }else if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE){
                type = MESSAGE_TYPE_IMAGE_INCOMING;
            }else if(message.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD){
                type = MESSAGE_TYPE_RECORD_INCOMING;
            }else{
                type = super.getItemViewType(position);
            }
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return setupMessageView(position, convertView, parent);
	}

	/**
	 * Re-reads the type for the position, so the builder it picks always agrees with the recycler
	 * pool that convertView came from.
	 */
	public View setupMessageView(final int position, View convertView,ViewGroup parent) {
		int type = getItemViewType(position);
		// There is no default branch: an id that matches none of the six cases returns convertView
		// as it was passed in, which may be null.
		switch (type) {
		case MESSAGE_TYPE_TEXT_INCOMING:
			convertView = getTextIncomingView(position, convertView, parent);
			break;
		case MESSAGE_TYPE_IMAGE_INCOMING:
			convertView = getImageIncomingView(position, convertView, parent);
			break;
		case MESSAGE_TYPE_RECORD_INCOMING:
			convertView = getRecordIncomingView(position, convertView, parent);
			break;
		case MESSAGE_TYPE_TEXT_OUTGOING:
			convertView = getTextOutgoingView(position, convertView, parent);
			break;
		case MESSAGE_TYPE_IMAGE_OUTGOING:
			convertView = getImageOutgoingView(position, convertView, parent);
			break;
		case MESSAGE_TYPE_RECORD_OUTGOING:
			convertView = getRecordOutgoingView(position, convertView, parent);
			break;
		}
		return convertView;
	}

	/**
	 * Builds a voice row sent by the current user. The play bubble is told it sits on the right
	 * and is given this message's length and server URL on every bind, so a recycled bubble never
	 * keeps the previous clip.
	 */
	private View getRecordOutgoingView(final int position, View convertView, ViewGroup parent) {
		final MessageEntity messageEntity = this.mList.get(position);
		ItemViewRecordReceiveHolder recordReciverHolder;
		if (convertView == null) {
			recordReciverHolder = new ItemViewRecordReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_record_push,null);
			recordReciverHolder.tv_date = (TextView)convertView.findViewById(R.id.send_time);
			recordReciverHolder.mPlayBubble = (SoundBubble)convertView.findViewById(R.id.push_playbubble);
			recordReciverHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			recordReciverHolder.btnFailure = (ImageButton)convertView.findViewById(R.id.btnFailure);
			
			convertView.setTag(recordReciverHolder);
		} else {
			recordReciverHolder = (ItemViewRecordReceiveHolder) convertView.getTag();
		}
		recordReciverHolder.mPlayBubble.setRight(true);
		recordReciverHolder.mPlayBubble.setRecordLength(messageEntity.getVoiceSeconds());
		recordReciverHolder.mPlayBubble.setmUrl(messageEntity.getRecordFileServerUrl());
		recordReciverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));
		
		// Status is a nullable Integer compared with enum ordinals, so a null status hides both
		// the spinner and the failure button. Sending and failed are separate values, so at most
		// one of the two indicators is ever visible.
		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()){
			recordReciverHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			recordReciverHolder.progressBar.setVisibility(View.GONE);
		}
		
		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_FAILED.ordinal()){
			recordReciverHolder.btnFailure.setVisibility(View.VISIBLE);
		}else{
			recordReciverHolder.btnFailure.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Builds an image row sent by the current user. It loads a thumbnail for the cell, and a click
	 * opens the full image in the pager.
	 */
	private View getImageOutgoingView(int position, View convertView, ViewGroup parent) {
		final MessageEntity messageEntity = this.mList.get(position);
		ItemViewImageReceiveHolder imageReceiverHolder;
		if (convertView == null) {
			imageReceiverHolder = new ItemViewImageReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_image_push, null);
			imageReceiverHolder.tv_date = (TextView)convertView.findViewById(R.id.send_time);
			imageReceiverHolder.iv_content = (ImageView)convertView.findViewById(R.id.send_img_msg);
			imageReceiverHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			imageReceiverHolder.btnFailure = (ImageButton)convertView.findViewById(R.id.btnFailure);
			convertView.setTag(imageReceiverHolder);
		} else {
			imageReceiverHolder = (ItemViewImageReceiveHolder)convertView.getTag();
		}
		// A local file path, when present, is preferred and prefixed with "file://". Otherwise the
		// thumbnail comes from the server URL.
		if(messageEntity.getImageFileUrl() != null){
			ImageLoader.getInstance().displayImage("file://" + messageEntity.getImageFileUrl(), imageReceiverHolder.iv_content);
		}else if(messageEntity.getImageFileServerUrl() != null){
			Log.w("Main","image="+ImageUtil.getSmallImageURL(messageEntity.getImageFileServerUrl()));
			ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(messageEntity.getImageFileServerUrl(),2), imageReceiverHolder.iv_content);
		}
		
		// A new listener is attached on every bind, so a recycled cell opens the image of the
		// message it now shows, not the one it was first built for.
		imageReceiverHolder.iv_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager always opens on index 0 of a one-element array holding the large
				// server image, or the local file while no server URL exists yet.
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_index", 0);
				intent.putExtra("image_urls", new String[] {messageEntity.getImageFileServerUrl() == null && messageEntity.getImageFileUrl() != null ? "file://" + messageEntity.getImageFileUrl() : ImageUtil.getBigImageURL(messageEntity.getImageFileServerUrl(),2)});
				intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
				mContext.startActivity(intent);
			}
		});

		// The send time is shown on every outgoing image row, and the status checks below work the
		// same way as in the voice row.
		imageReceiverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));

		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()){
			imageReceiverHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			imageReceiverHolder.progressBar.setVisibility(View.GONE);
		}
		
		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_FAILED.ordinal()){
			imageReceiverHolder.btnFailure.setVisibility(View.VISIBLE);
		}else{
			imageReceiverHolder.btnFailure.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Builds a text row sent by the current user, with the same spinner and failure-button rules
	 * as the other outgoing rows.
	 */
	private View getTextOutgoingView(int position, View convertView, ViewGroup parent) {
		MessageEntity messageEntity = this.mList.get(position);
		ItemViewTextReceiveHolder textReceiverHolder;
		if (convertView == null) {
			textReceiverHolder = new ItemViewTextReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_text_push,null);
			textReceiverHolder.tv_date = (TextView)convertView.findViewById(R.id.send_time);
			textReceiverHolder.tv_content = (TextView)convertView.findViewById(R.id.send_text_msg);
			textReceiverHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
			textReceiverHolder.btnFailure = (ImageButton)convertView.findViewById(R.id.btnFailure);
			convertView.setTag(textReceiverHolder);
		} else {
			textReceiverHolder = (ItemViewTextReceiveHolder) convertView.getTag();
		}
		// Content goes through Html.fromHtml, so HTML tags in the message are rendered as styling
		// rather than shown as literal text.
		textReceiverHolder.tv_content.setText(Html.fromHtml(messageEntity.getContent()));
		textReceiverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));
		
		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()){
			textReceiverHolder.progressBar.setVisibility(View.VISIBLE);
		}else{
			textReceiverHolder.progressBar.setVisibility(View.GONE);
		}
		
		if(messageEntity.getStatus() != null && messageEntity.getStatus() == ChatModule.MessageStatus.MESSAGE_STATUS_FAILED.ordinal()){
			textReceiverHolder.btnFailure.setVisibility(View.VISIBLE);
		}else{
			textReceiverHolder.btnFailure.setVisibility(View.GONE);
		}
		return convertView;
	}

	private PlayBubble nowPlayBubble;
	
	/**
	 * Stops the bubble held in nowPlayBubble and does nothing while that field is null.
	 */
	public void destroyNowPlayBubble(){
		if(nowPlayBubble != null){
			nowPlayBubble.stopPlay();
		}
	}
	
	/**
	 * Builds a voice row from another sender. The bubble sits on the left and there is no status
	 * indicator; the avatar comes from setMessageAvatar.
	 */
	private View getRecordIncomingView(final int position, View convertView, ViewGroup parent) {
		final MessageEntity messageEntity = this.mList.get(position);
		ItemViewRecordReceiveHolder recordReciverHolder;
		if (convertView == null) {
			recordReciverHolder = new ItemViewRecordReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_record_receive,null);
			recordReciverHolder.iv_avatar = (ImageView)convertView.findViewById(R.id.receive_avatar);
			recordReciverHolder.tv_date = (TextView)convertView.findViewById(R.id.receive_time);
			recordReciverHolder.mPlayBubble = (SoundBubble)convertView.findViewById(R.id.receive_playbubble);
			recordReciverHolder.mPlayBubble.setTag(Integer.valueOf(position));
			convertView.setTag(recordReciverHolder);
		} else {
			recordReciverHolder = (ItemViewRecordReceiveHolder) convertView.getTag();
		}
		// Length, side and URL are set on every bind, so a recycled bubble always reflects the
		// current message.
		recordReciverHolder.mPlayBubble.setRecordLength(messageEntity.getVoiceSeconds());
		recordReciverHolder.mPlayBubble.setRight(false);
		recordReciverHolder.mPlayBubble.setmUrl(messageEntity.getRecordFileServerUrl());
		recordReciverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));
		setMessageAvatar(messageEntity, recordReciverHolder);
		return convertView;
	}

	/**
	 * Builds a text row from another sender, rendering its content as HTML and adding the sender's
	 * avatar.
	 */
	private View getTextIncomingView(final int position, View convertView, ViewGroup parent) {
		MessageEntity messageEntity = this.mList.get(position);
		ItemViewTextReceiveHolder textReceiverHolder;
		if (convertView == null) {
			textReceiverHolder = new ItemViewTextReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_text_receive,null);
			textReceiverHolder.iv_avatar = (ImageView)convertView.findViewById(R.id.receive_avatar);
			textReceiverHolder.tv_date = (TextView)convertView.findViewById(R.id.receive_time);
			textReceiverHolder.tv_content = (TextView)convertView.findViewById(R.id.receive_text_msg);
			convertView.setTag(textReceiverHolder);
		} else {
			textReceiverHolder = (ItemViewTextReceiveHolder) convertView.getTag();
		}
		textReceiverHolder.tv_content.setText(Html.fromHtml(messageEntity.getContent()));
		textReceiverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));
		setMessageAvatar(messageEntity, textReceiverHolder);
		return convertView;
	}

	/**
	 * Builds an image row from another sender using only the server URL: the small variant for the
	 * cell and the big variant when the image is clicked.
	 */
	private View getImageIncomingView(final int position, View convertView, ViewGroup parent) {
		final MessageEntity messageEntity = this.mList.get(position);
		ItemViewImageReceiveHolder imageReceiverHolder;
		if (convertView == null) {
			imageReceiverHolder = new ItemViewImageReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_image_receive,null);
			imageReceiverHolder.iv_avatar = (ImageView)convertView.findViewById(R.id.receive_avatar);
			imageReceiverHolder.tv_date = (TextView)convertView.findViewById(R.id.receive_time);
			imageReceiverHolder.iv_content = (ImageView)convertView.findViewById(R.id.receive_img_msg);
			convertView.setTag(imageReceiverHolder);
		} else {
			imageReceiverHolder = (ItemViewImageReceiveHolder)convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(messageEntity.getImageFileServerUrl(),2), imageReceiverHolder.iv_content);
		
		imageReceiverHolder.iv_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_index", 0);
				intent.putExtra("image_urls", new String[] {ImageUtil.getBigImageURL(messageEntity.getImageFileServerUrl(),2)});
				intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
				mContext.startActivity(intent);
			}
		});

		imageReceiverHolder.tv_date.setText(DateUtil.toDataString(messageEntity.getSendDate()));
		setMessageAvatar(messageEntity, imageReceiverHolder);

		return convertView;
	}

	/**
	 * Searches the doctor team for the sender's id, and the first match supplies the avatar and
	 * the click target. The earlier avatar and listener are cleared first, so nothing is shown
	 * when the id is null or empty or matches no one. getSender() must not be null here.
	 */
	private void setMessageAvatar(final MessageEntity messageEntity,ItemHolder holder) {
		// Cancelling first keeps a slow avatar request started for the row's previous message from
		// finishing later on this recycled view.
		ImageLoader.getInstance().cancelDisplayTask(holder.iv_avatar);
		holder.iv_avatar.setImageDrawable(null);
		holder.iv_avatar.setOnClickListener(null);
		if(messageEntity.getSender().getUserId() != null && !"".equals(messageEntity.getSender().getUserId())){	
			for(int i = 0 ; i < ContextUtil.getInstance().getDoctorTeam().size() ; i ++){
				if(messageEntity.getSender().getUserId().equals(ContextUtil.getInstance().getDoctorTeam().get(i).getUserId())){
					ImageLoader.getInstance().displayImage(ContextUtil.getInstance().getDoctorTeam().get(i).getAvatar(), holder.iv_avatar);
					holder.iv_avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("doctorId", messageEntity.getSender().getUserId());
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * A single holder with both a send area and a receive area; configIncomingRow and
	 * configOutgoingRow show one area and hide the other on each bind.
	 */
	class ViewHolder {

		// send message's area
		RelativeLayout rlSendMesageContainer;
		TextView tvSendTextMsg;
		ImageView imgvSendImgMsg;
		ImageView vpSendRecordPlay;
		TextView tvSendRecordSpan;

		RelativeLayout rlSendRecordContainer;
		RelativeLayout rlSendImgContainer;

		// receive message's area
		RelativeLayout rlReceiveMesageContainer;
		TextView tvReceiveTextMsg;
		ImageView imgvReceiveImgMsg;
		ImageView vpReceiveRecordPlay;
		TextView tvReceiveRecordSpan;

		RelativeLayout rlReceiveRecordContainer;
		RelativeLayout rlReceiveImgContainer;

		TextView tvSendTime;
		TextView tvReceiveTime;

		ImageView ivReceiveAvatar;
	}

	/**
	 * Shows the receive area of a ViewHolder row and fills it from one message. The avatar lookup
	 * matches setMessageAvatar, but it does not clear the earlier image and adds no click target.
	 */
	private void configIncomingRow(ViewHolder viewHolder,final MessageEntity chatDetail) {
		viewHolder.rlReceiveMesageContainer.setVisibility(View.VISIBLE);
		viewHolder.rlSendMesageContainer.setVisibility(View.GONE);

		viewHolder.tvReceiveTime.setText(DateUtil.toDataString(chatDetail.getSendDate()));

		if(chatDetail.getSender().getUserId() != null && !"".equals(chatDetail.getSender().getUserId())){	
			for(int i = 0 ; i < ContextUtil.getInstance().getDoctorTeam().size() ; i ++){
				if(chatDetail.getSender().getUserId().equals(ContextUtil.getInstance().getDoctorTeam().get(i).getUserId())){
					ImageLoader.getInstance().displayImage(ContextUtil.getInstance().getDoctorTeam().get(i).getAvatar(), viewHolder.ivReceiveAvatar);
					break;
				}
			}
		}

		// Exactly one of the text view, the image container and the record container is left
		// visible, chosen by the message type code; any other code changes none of the three.
		if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_TEXT) {
			viewHolder.tvReceiveTextMsg.setVisibility(View.VISIBLE);
			viewHolder.rlReceiveImgContainer.setVisibility(View.GONE);
			viewHolder.rlReceiveRecordContainer.setVisibility(View.GONE);
			viewHolder.tvReceiveTextMsg.setText(chatDetail.getContent() == null ? "" : chatDetail.getContent());
		} else if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
			viewHolder.tvReceiveTextMsg.setVisibility(View.GONE);
			viewHolder.rlReceiveImgContainer.setVisibility(View.VISIBLE);
			viewHolder.rlReceiveRecordContainer.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(chatDetail.getImageFileServerUrl(),2), viewHolder.imgvReceiveImgMsg);
			viewHolder.imgvReceiveImgMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("image_index", 0);
					// The pager gets the raw server URL here, not the getBigImageURL variant that
					// getImageIncomingView uses.
					intent.putExtra("image_urls", new String[] { chatDetail.getImageFileServerUrl() });
					intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
					mContext.startActivity(intent);
				}
			});
		} else if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {

			viewHolder.tvReceiveTextMsg.setVisibility(View.GONE);
			viewHolder.rlReceiveImgContainer.setVisibility(View.GONE);
			viewHolder.rlReceiveRecordContainer.setVisibility(View.VISIBLE);

			if(chatDetail.getVoiceSeconds() != null && !"".equals(chatDetail.getVoiceSeconds()))
				viewHolder.tvReceiveRecordSpan.setText(Integer.toString(chatDetail.getVoiceSeconds()) + "\" ");
			viewHolder.vpReceiveRecordPlay.setImageDrawable(null);
			// The background is set from the record_play_left resource and then cast to
			// AnimationDrawable, so that resource must be an animation list.
			viewHolder.vpReceiveRecordPlay.setBackgroundResource(R.anim.record_play_left);
			final AnimationDrawable animationDrawable = (AnimationDrawable)viewHolder.vpReceiveRecordPlay.getBackground();

			viewHolder.rlReceiveRecordContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click toggles playback. With no player, it creates one, plays this clip
					// and starts the animation. With a player already present, even one from
					// another row, it releases that player, stops this row's animation and marks
					// the state as paused.
					isPause = false;
					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(chatDetail.getRecordFileServerUrl());
							// prepare() is synchronous and runs on the click thread. If any step
							// throws, the failure is only logged and mediaPlayer keeps the
							// unstarted player, so the next click takes the else branch and
							// releases it.
							mediaPlayer.prepare();
							mediaPlayer.start();
							animationDrawable.start();
						} catch (Exception e) {
							Log.e("LOG_TAG", "prepare() fail");
						}
					} else {
						mediaPlayer.release();
						mediaPlayer = null;
						animationDrawable.stop();
						isPause = true;
					}
					// The timer releases the player this click started about 200 ms after the clip
					// should end. For example, 5 voice seconds give a 5 * 1000 + 200 = 5200 ms
					// delay. It runs on the Timer's own thread, not the UI thread.
					final MediaPlayer player = mediaPlayer;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// The timer releases the player only if it is still the exact one this
							// click started and no click has paused since. A click that stopped
							// playback captured null, so its timer never acts.
							if (mediaPlayer != null && mediaPlayer == player && !isPause) {
								mediaPlayer.release();
								mediaPlayer = null;
								animationDrawable.stop();
							}
						}
					}, chatDetail.getVoiceSeconds() * 1000 + 200);

				}
			});
		}
	}

	private void stop() {

	}

	/**
	 * Shows the send area of a ViewHolder row for the current user's message and may advance
	 * lastMessageTime.
	 */
	private void configOutgoingRow(final int position, ViewHolder viewHolder,final MessageEntity chatDetail) {
		viewHolder.rlSendMesageContainer.setVisibility(View.VISIBLE);
		viewHolder.rlReceiveMesageContainer.setVisibility(View.GONE);
		viewHolder.tvSendTime.setText(DateUtil.toDataString(chatDetail.getSendDate()));// 时间显示
		// lastMessageTime moves forward only to a later send date, and only when
		// isBetweenFiveMinites returns false or the position is 0 or below. For example, with a
		// stored time of 10:00 and a message at 10:07 at position 0, the stored time becomes
		// 10:07; a message at 9:58 never changes it.
		if ((!DateUtil.isBetweenFiveMinites(lastMessageTime,chatDetail.getSendDate()) || position <= 0) && lastMessageTime.getTime() - chatDetail.getSendDate().getTime() < 0) {
			lastMessageTime = chatDetail.getSendDate();
		}

		// The send time is made visible on every outgoing row, whatever the check above decided.
		viewHolder.tvSendTime.setVisibility(View.VISIBLE);

		if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_TEXT) {
			viewHolder.tvSendTextMsg.setVisibility(View.VISIBLE);
			viewHolder.rlSendImgContainer.setVisibility(View.GONE);
			viewHolder.rlSendRecordContainer.setVisibility(View.GONE);

			viewHolder.tvSendTextMsg.setText(chatDetail.getContent() == null ? "" : chatDetail.getContent());
		} else if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_PICTURE) {
			viewHolder.tvSendTextMsg.setVisibility(View.GONE);
			viewHolder.rlSendImgContainer.setVisibility(View.VISIBLE);
			viewHolder.rlSendRecordContainer.setVisibility(View.GONE);
			if(chatDetail.getImageFileUrl() != null && !"".equals(chatDetail.getImageFileUrl())){
				ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(chatDetail.getImageFileUrl(),2),viewHolder.imgvSendImgMsg);
			}else if(chatDetail.getImageFileServerUrl() != null){
				ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageURL(chatDetail.getImageFileServerUrl(),2),viewHolder.imgvSendImgMsg);
			}

			viewHolder.imgvSendImgMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("image_index", 0);
					String filePath = null;
					if(chatDetail.getImageFileUrl() != null && !"".equals(chatDetail.getImageFileUrl())){
						filePath = "file://" + chatDetail.getImageFileUrl();
					}else if(chatDetail.getImageFileServerUrl() != null){
						filePath = chatDetail.getImageFileServerUrl();
					}
					intent.putExtra("image_urls", new String[] { filePath });
					intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
					mContext.startActivity(intent);
				}
			});
		} else if (chatDetail.getType() == ChatModule.MESSAGE_TYPE_CODE_RECORD) {
			viewHolder.tvSendTextMsg.setVisibility(View.GONE);
			viewHolder.rlSendImgContainer.setVisibility(View.GONE);
			viewHolder.rlSendRecordContainer.setVisibility(View.VISIBLE);

			// The length label is the seconds value followed by a double-quote mark and a space;
			// for 5 seconds it reads 5" with a trailing space.
			viewHolder.tvSendRecordSpan.setText(chatDetail.getVoiceSeconds() + "\" ");
			viewHolder.vpSendRecordPlay.setImageDrawable(null);
			viewHolder.vpSendRecordPlay.setBackgroundResource(R.anim.record_play_right);

			final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.vpSendRecordPlay.getBackground();
			// Works the same way as the incoming voice click: it toggles the shared player, then
			// schedules a release voice seconds * 1000 + 200 ms later, guarded by the identity and
			// pause checks.
			viewHolder.rlSendRecordContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isPause = false;

					if (mediaPlayer == null) {
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(chatDetail.getRecordFileServerUrl());
							mediaPlayer.prepare();
							mediaPlayer.start();
							animationDrawable.start();
						} catch (Exception e) {
							Log.e("LOG_TAG", "prepare() fail");
						}
					} else {
						mediaPlayer.release();
						mediaPlayer = null;
						animationDrawable.stop();
						isPause = true;
					}
					final MediaPlayer player = mediaPlayer;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							if (mediaPlayer != null && mediaPlayer == player && !isPause) {
								mediaPlayer.release();
								mediaPlayer = null;
								animationDrawable.stop();
							}
						}
					}, chatDetail.getVoiceSeconds() * 1000 + 200);
				}
			});
		}
	}

	/**
	 * Lets the hosting screen read the shared player, for example to release it when it stops
	 * using the adapter.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Replacing the player while a timer is pending makes that timer's identity check fail, so the
	 * timer leaves the new player alone.
	 */
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Despite the Receive in their names, these holders serve both directions: outgoing rows fill
	 * progressBar and btnFailure, and incoming rows fill iv_avatar.
	 */
	class ItemViewTextReceiveHolder extends ItemHolder {
		private TextView tv_date;
		private TextView tv_content;
		private ProgressBar progressBar;
		private ImageButton btnFailure;
	}

	class ItemViewImageReceiveHolder extends ItemHolder {
		private TextView tv_date;
		private ImageView iv_content;
		private ProgressBar progressBar;
		private ImageButton btnFailure;
	}

	class ItemViewRecordReceiveHolder extends ItemHolder {
		private TextView tv_date;
		private SoundBubble mPlayBubble;
		private ProgressBar progressBar;
		private ImageButton btnFailure;
	}

	/**
	 * Common base that lets setMessageAvatar take any of the three holders. Outgoing builders
	 * never assign iv_avatar, so setMessageAvatar is only called for incoming rows.
	 */
	class ItemHolder {
		ImageView iv_avatar;
	}

}
