/*
 * Caches the views of one chat_detail_item row so a list adapter can rebind a recycled row without
 * repeated findViewById lookups. Each row carries both an outgoing (send) and an incoming
 * (receive) container, and each side has a time label, a text view, an image container, and a
 * voice-record container with its duration label and play icon. The binder shows one side and
 * hides the other. The holder is stored as the row's tag, which is how a recycled row is matched
 * back to it.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.kk.yalta.R;

public class ChatDetailViewHolder {
    public RelativeLayout rlSendMesageContainer;
    /**
     * Assigned from receive_avatar by ChatMessageAdapter's own inflation; initConverView leaves it
     * null.
     */
    public ImageView ivAvatar;
    public TextView tvSendTime;
    public TextView tvSendTextMsg;
    public RelativeLayout rlSendImgContainer;
    public ImageView imgvSendImgMsg;
    public RelativeLayout rlSendRecordContainer;
    public TextView tvSendRecordSpan;
    public ImageView vpSendRecordPlay;

    public RelativeLayout rlReceiveMesageContainer;
    public TextView tvReceiveTime;
    public TextView tvReceiveTextMsg;
    public RelativeLayout rlReceiveImgContainer;
    public ImageView imgvReceiveImgMsg;
    public RelativeLayout rlReceiveRecordContainer;
    public TextView tvReceiveRecordSpan;
    public ImageView vpReceiveRecordPlay;

    /**
     * Always inflates a fresh chat_detail_item with no parent, whatever convertView holds. The
     * reassignment is local, so the caller keeps its own reference and reaches the new row only
     * through the holder's views.
     */
    public static ChatDetailViewHolder initConverView(Activity activity, View convertView) {
        convertView = activity.getLayoutInflater().inflate(R.layout.chat_detail_item,
                null);
        ChatDetailViewHolder chatDetailViewHolder = new ChatDetailViewHolder();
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
        convertView.setTag(chatDetailViewHolder);
        return chatDetailViewHolder;
    }
}
