/*
 * Renders one mixed medical-case list in a ListView. Each element of dataSource is classified by
 * its exact runtime class into a view type, and getView dispatches on that type to a builder. Each
 * builder inflates a row layout, or recycles one through a view holder kept in the row's tag.
 * Evaluation rows and incoming chat rows take their text, doctor name and avatar from the shared
 * medicalcaseEntity rather than from the list item, so setMedicalcaseEntity must be called before
 * such rows are shown. Message rows are split into incoming and outgoing by the sender's user
 * type, then into text, image or voice layouts by message type.
 */
package net.kk.yalta.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.ChatDetailLineShow;
import net.kk.yalta.bean.Evaluationinfo;
import net.kk.yalta.bean.NoReporter;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.biz.user.UserModule;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.ReportEntity;
import net.kk.yalta.dao.ReportUserRelationEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.ui.components.PlayBubble;
import net.kk.yalta.ui.components.SoundBubble;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.zoom_imageview.image.ImagePagerActivity;

public class DocumentCaseAdapter extends BaseAdapter {
	/**
	 * Base row view type codes 0 to 5; getViewTypeCount and the switch in getView must stay in
	 * step with these values.
	 */
	public final static int MEDICALCASE_VIEW_TYPE_TOP = 0;
	public final static int MEDICALCASE_VIEW_TYPE_CHAT_MESSAGE = 1;
	public final static int MEDICALCASE_VIEW_TYPE_REPORT = 2;
	public final static int MEDICALCASE_VIEW_TYPE_TIMEVIEW = 3;
	public final static int MEDICALCASE_VIEW_TYPE_CHATDETAILINESHOW = 4;
	public final static int MEDICALCASE_VIEW_TYPE_NOREPORT = 5;
	
	/**
	 * Message view types continue after the last base code, giving 6 to 11, so all twelve codes
	 * are distinct and each stays below getViewTypeCount.
	 */
	public final static int MESSAGE_TYPE_TEXT_INCOMING = MEDICALCASE_VIEW_TYPE_NOREPORT + 1;
	public final static int MESSAGE_TYPE_IMAGE_INCOMING = MEDICALCASE_VIEW_TYPE_NOREPORT + 2;
	public final static int MESSAGE_TYPE_RECORD_INCOMING = MEDICALCASE_VIEW_TYPE_NOREPORT + 3;
	public final static int MESSAGE_TYPE_TEXT_OUTGOING = MEDICALCASE_VIEW_TYPE_NOREPORT + 4;
	public final static int MESSAGE_TYPE_IMAGE_OUTGOING = MEDICALCASE_VIEW_TYPE_NOREPORT + 5;
	public final static int MESSAGE_TYPE_RECORD_OUTGOING = MEDICALCASE_VIEW_TYPE_NOREPORT + 6;
	
	private Context mContext;
	/**
	 * Items may be Evaluationinfo, ReportEntity, Date, ChatDetailLineShow, NoReporter or
	 * MessageEntity, and getItemViewType picks the row layout from the item's exact class.
	 */
	private List<Object> dataSource;
	/**
	 * Read at bind time for the evaluation row and for every incoming message row, so a new value
	 * shows only after those rows are redrawn.
	 */
	private MedicalcaseEntity medicalcaseEntity;
	/**
	 * These two lists and lastMessageTime are only stored and returned here; rendering reads
	 * dataSource alone.
	 */
	private List<MessageEntity> normalMessagelist;
	private List<MessageEntity> appendlMessagelist;
	private LayoutInflater inflater;
	private PlayBubble nowPlayBubble;
	private Date lastMessageTime=null;
	

	/**
	 * The context is later cast to Activity to start ImagePagerActivity, which is why the
	 * constructor takes an Activity.
	 */
	public DocumentCaseAdapter(Activity context,List<Object> dataSource) {
		this.dataSource=dataSource;
		this.mContext=context;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every value returned by getItemViewType to be below this count. Codes
		// run from 0 to 11, so twelve are needed, and adding a type means raising this number.
		return  11 + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object object=getItem(position);
		// Exact class comparison: an instance of a subclass of any listed type matches none of
		// these branches.
		if(object.getClass().equals(MessageEntity.class)){
			MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
			//发送者用户类型为1时按发出的消息显示
			if(messageEntity.getSender().getUserType()==UserModule.USER_TYPE_PATIENT){
				// A message whose type is not 1, 2 or 3 matches none of these branches and gets
				// the no-report type below.
				if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_TEXT){
					return MESSAGE_TYPE_TEXT_OUTGOING;
					
				}else if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_PICTURE){
					return MESSAGE_TYPE_IMAGE_OUTGOING;
				
				}else if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_RECORD){
					return MESSAGE_TYPE_RECORD_OUTGOING;
				}
			}else{
				if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_TEXT){
					return MESSAGE_TYPE_TEXT_INCOMING;
					
				}else if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_PICTURE){
					return MESSAGE_TYPE_IMAGE_INCOMING;
				
				}else if(messageEntity.getType()==ChatModule.MESSAGE_TYPE_CODE_RECORD){
					return MESSAGE_TYPE_RECORD_INCOMING;
					
				}
			}
			return MEDICALCASE_VIEW_TYPE_NOREPORT;
		} else if(object.getClass().equals(ReportEntity.class))
			return MEDICALCASE_VIEW_TYPE_REPORT;
		else if(object.getClass().equals(Evaluationinfo.class))
			return MEDICALCASE_VIEW_TYPE_TOP;
		else if(object.getClass().equals(Date.class))
			return MEDICALCASE_VIEW_TYPE_TIMEVIEW;
		else if(object.getClass().equals(ChatDetailLineShow.class))
			return MEDICALCASE_VIEW_TYPE_CHATDETAILINESHOW;
		else if(object.getClass().equals(NoReporter.class))
			return MEDICALCASE_VIEW_TYPE_NOREPORT;
		 // Reached only for an item of an unlisted class. The assert fires only when assertions
		 // are enabled; otherwise the report type is returned and the item is bound as a report
		 // row.
		 assert(false);
		return MEDICALCASE_VIEW_TYPE_REPORT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Android hands back a convertView only from a row of the same view type, which is what
		// lets each builder cast the recycled tag to its own holder class.
		int type = getItemViewType(position);
		switch (type) {
		case MEDICALCASE_VIEW_TYPE_TOP:
			return configureCommentView(position, convertView, parent);
		case MEDICALCASE_VIEW_TYPE_REPORT:
			return configureMeicalcaseReportView(position, convertView, parent);
		case MEDICALCASE_VIEW_TYPE_CHATDETAILINESHOW:
			return configureChatDetailLineShowView(position, convertView, parent);
		case MEDICALCASE_VIEW_TYPE_NOREPORT:
			return configureNoreportView(position, convertView, parent);
		case MESSAGE_TYPE_TEXT_INCOMING:
			return getTextIncomingView(position,convertView,parent);
		case MESSAGE_TYPE_IMAGE_INCOMING:
			return getImageIncomingView(position,convertView,parent);
		case MESSAGE_TYPE_RECORD_INCOMING:
			return getRecordIncomingView(position, convertView, parent);
		case MESSAGE_TYPE_TEXT_OUTGOING:
			return getTextOutgoingView(position,convertView,parent);
		case MESSAGE_TYPE_IMAGE_OUTGOING:
			return getImageOutgoingView(position,convertView,parent);
		case MESSAGE_TYPE_RECORD_OUTGOING:
			return getRecordOutgoingView(position, convertView, parent);
		}
		// Reached for view type 3 (Date items), which has no case above, so those items get the
		// no-report layout.
		return configureNoreportView(position, convertView, parent);
	}

	
	/**
	 * A static layout with no data binding: the position is ignored and a recycled view is
	 * returned unchanged.
	 */
	private View configureNoreportView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.case_no_report, null);
		}
		return convertView;
	}
	
	/**
	 * A static divider-style layout with no binding; a recycled view is returned as is.
	 */
	private View configureChatDetailLineShowView(int position,View convertView,ViewGroup parent){
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.case_chat_detail_line_show, null);
		}
		return convertView;
	}
	/**
	 * Cached in the tag of an evaluation row so that later binds skip findViewById.
	 */
	private class CaseCommentView {
		TextView comment;
		ImageView iv_isuseful;
	}
	/**
	 * Builds the evaluation row from medicalcaseEntity; the Evaluationinfo item at this position
	 * is not read. When medicalcaseEntity is null nothing is set, so a recycled row keeps its
	 * previous icon and text.
	 */
	private View configureCommentView(int position, View convertView, ViewGroup parent) {
		CaseCommentView itemView;
		if (convertView == null) {
			 itemView = new CaseCommentView();
			convertView = inflater.inflate(R.layout.case_comment, null);
			itemView.comment = (TextView) convertView.findViewById(R.id.tv_comment);
			itemView.iv_isuseful = (ImageView) convertView.findViewById(R.id.iv_isuseful);
			convertView.setTag(itemView);
		}else{
			itemView = (CaseCommentView) convertView.getTag();
		}
		
		if(medicalcaseEntity != null){
			// Both branches set the icon, and both branches below set the text, so a recycled row
			// never keeps another case's evaluation state.
			if(medicalcaseEntity.getIsEvaluated()){
				itemView.iv_isuseful.setImageResource(R.drawable.icon_renweiyoubangzhu2);
			}else{
				itemView.iv_isuseful.setImageResource(R.drawable.icon_renweiyoubangzhu);
			}
			if(medicalcaseEntity.getEvaluationinfo() != null){
				itemView.comment.setText(medicalcaseEntity.getEvaluationinfo());
			}else{
				itemView.comment.setText("暂无评价");
			}
		}
		
		return convertView;
	}

	/**
	 * Cached in a report row's tag; it holds the text fields and the booking buttons with their
	 * labels.
	 */
	private class CaseReportItemView {
		private Button btn_operation;
		private Button btn_see_doctor;
		private Button btn_other;
		private TextView tv_orderoperation;
		private TextView tv_orderseedoctor;
		private TextView tv_orderother;
		
		private TextView tv_medicalcaseId;
		private TextView tv_age;
		private TextView tv_sex;
		private TextView tv_report_partner;
		private TextView tv_time;
		private TextView tv_team_name;
		private TextView tv_describe;
		private TextView tv_result;
	}
	/**
	 * Fills a report row from the ReportEntity at this position and shows only the booking buttons
	 * that its advice type asks for.
	 */
	private View configureMeicalcaseReportView(int position, View convertView, ViewGroup parent){
		CaseReportItemView itemView;
		if (convertView == null) {
			itemView=new CaseReportItemView();
			convertView = inflater.inflate(R.layout.listview_item1, null);
			
			itemView.tv_age=(TextView)convertView.findViewById(R.id.tv_age);
			itemView.tv_describe=(TextView)convertView.findViewById(R.id.tv_describe);
			itemView.tv_medicalcaseId=(TextView)convertView.findViewById(R.id.tv_medicalcaseId);
			itemView.tv_report_partner=(TextView)convertView.findViewById(R.id.tv_partner);
			itemView.tv_result=(TextView)convertView.findViewById(R.id.tv_result);
			itemView.tv_sex=(TextView)convertView.findViewById(R.id.tv_sex);
			itemView.tv_team_name=(TextView)convertView.findViewById(R.id.tv_teamname);
			itemView.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			
			itemView.btn_operation=(Button)convertView.findViewById(R.id.orderSeeOperation);
			itemView.btn_see_doctor=(Button)convertView.findViewById(R.id.orderSeeDoctor);
			itemView.btn_other=(Button)convertView.findViewById(R.id.orderOther);
			itemView.tv_orderoperation=(TextView)convertView.findViewById(R.id.tv_orderSeeOperation);
			itemView.tv_orderseedoctor=(TextView)convertView.findViewById(R.id.tv_orderSeeDoctor);
			
			convertView.setTag(itemView);
		}else{
			itemView=(CaseReportItemView) convertView.getTag();
		}

		ReportEntity reportEntity = (ReportEntity) getItem(position);
		if (reportEntity != null) {
			// Age and sex get fixed label prefixes, and the report date is formatted as
			// yyyy-MM-dd.
			itemView.tv_age.setText("年龄:" + reportEntity.getAge());
			itemView.tv_describe.setText(reportEntity.getDescription());
			itemView.tv_medicalcaseId.setText(reportEntity.getMedicalcaseId());
			itemView.tv_result.setText(reportEntity.getResult());
			itemView.tv_sex.setText("性别:" + reportEntity.getSexType());
			itemView.tv_time.setText(DateUtil.toStringWithFormat(reportEntity.getReportDate(), "yyyy-MM-dd"));
			itemView.tv_team_name.setText(reportEntity.getTeamName());
			initReportPartner(itemView, reportEntity);
		}
		// The advice type is tested by substring: "2" shows the operation button and label, and
		// "1" shows the see-doctor pair. So "1,2" shows both and "" hides both. Both visibility
		// branches are written because a recycled row would otherwise keep the previous report's
		// buttons.
		if(reportEntity.getAdvicetype().contains("2")){
			itemView.btn_operation.setVisibility(View.VISIBLE);
			itemView.tv_orderoperation.setVisibility(View.VISIBLE);
		}else{
			itemView.tv_orderoperation.setVisibility(View.GONE);
			itemView.btn_operation.setVisibility(View.GONE);
		}
		if(reportEntity.getAdvicetype().contains("1")){
			itemView.btn_see_doctor.setVisibility(View.VISIBLE);
			itemView.tv_orderseedoctor.setVisibility(View.VISIBLE);
		}else{
			itemView.btn_see_doctor.setVisibility(View.GONE);
			itemView.tv_orderseedoctor.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Joins the names of the report's doctors with commas, skipping relations that have no doctor
	 * or no name. Doctors A, none and B give "A,B", and an empty relation list gives "". The text
	 * is always set, which clears a recycled row.
	 */
	private void initReportPartner(final CaseReportItemView itemView,final ReportEntity reportEntity){
		StringBuilder sb=new StringBuilder();
		for(ReportUserRelationEntity relation:reportEntity.getUserRelcationList()){
			UserEntity doctor = relation.getDoctor();
			if(doctor!=null&&doctor.getName()!=null){
				sb.append(doctor.getName());
				sb.append(",");
			}
		}
		//去除最后一个','
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		itemView.tv_report_partner.setText(sb.toString());
	}
	
	public MedicalcaseEntity getMedicalcaseEntity() {
		return medicalcaseEntity;
	}

	/**
	 * Does not refresh the list; the caller must notify the adapter for visible rows to pick up
	 * the new case.
	 */
	public void setMedicalcaseEntity(MedicalcaseEntity medicalcaseEntity) {
		this.medicalcaseEntity = medicalcaseEntity;
	}

	public List<MessageEntity> getNormalMessagelist() {
		return normalMessagelist;
	}

	public void setNormalMessagelist(List<MessageEntity> normalMessagelist) {
		this.normalMessagelist = normalMessagelist;
	}

	public List<MessageEntity> getAppendlMessagelist() {
		return appendlMessagelist;
	}

	public void setAppendlMessagelist(List<MessageEntity> appendlMessagelist) {
		this.appendlMessagelist = appendlMessagelist;
	}


	
	public List<Object> getDataSource() {
		return dataSource;
	}

	/**
	 * Replaces the list reference without notifying; call notifyDataSetChanged afterwards so the
	 * ListView re-reads the count and rows.
	 */
	public void setDataSource(List<Object> dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Common base so that setMessageAvatar can fill the avatar of any incoming holder; outgoing
	 * rows leave iv_avatar null.
	 */
	class  ItemHolder {
		ImageView iv_avatar;
	}

	/**
	 * Used for both incoming and outgoing voice rows; outgoing rows fill only tv_date and
	 * mPlayBubble.
	 */
	class ItemViewRecordReceiveHolder extends ItemHolder{
		private TextView tv_date;
		private TextView tv_doctorName;
		private SoundBubble mPlayBubble;
	}
	
	/**
	 * Binds an incoming voice message: the bubble gets the length in seconds, left-hand
	 * orientation and the server URL, and the doctor name and avatar come from medicalcaseEntity.
	 */
	private View getRecordIncomingView(int position, View convertView,ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewRecordReceiveHolder recordReciverHolder=null;
		if(convertView==null){
			recordReciverHolder=new ItemViewRecordReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_record_receive, null);
			recordReciverHolder.iv_avatar=(ImageView) convertView.findViewById(R.id.receive_avatar);
			recordReciverHolder.tv_date=(TextView)convertView.findViewById(R.id.receive_time);
			recordReciverHolder.mPlayBubble=(SoundBubble)convertView.findViewById(R.id.receive_playbubble);
			// The bubble's tag is set to the position only when the row is first inflated, so a
			// recycled row keeps the position it was created for.
			recordReciverHolder.mPlayBubble.setTag(position);
			recordReciverHolder.tv_doctorName=(TextView)convertView.findViewById(R.id.tv_doctorName);
			convertView.setTag(recordReciverHolder);
		}else{
			recordReciverHolder=(ItemViewRecordReceiveHolder) convertView.getTag();
		}
		recordReciverHolder.mPlayBubble.setRecordLength(messageEntity.getVoiceSeconds());
		recordReciverHolder.mPlayBubble.setRight(false);
		recordReciverHolder.mPlayBubble.setmUrl(messageEntity.getRecordFileServerUrl());
		// The time label is hidden on every bind; no message row in this adapter shows it.
		recordReciverHolder.tv_date.setVisibility(View.GONE);
		recordReciverHolder.tv_doctorName.setText(medicalcaseEntity.getDoctorName());
		setMessageAvatar(messageEntity,recordReciverHolder);
		return convertView;
	}
	
	/**
	 * Shared by incoming and outgoing text rows; outgoing rows fill only tv_date and tv_content.
	 */
	class ItemViewTextReceiveHolder extends ItemHolder{
		private TextView tv_date;
		private TextView tv_content;
		private TextView tv_doctorName;
	}
	
	/**
	 * Binds an incoming text message, with the doctor name and avatar taken from
	 * medicalcaseEntity.
	 */
	private View getTextIncomingView(int position, View convertView,
			ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewTextReceiveHolder textReceiverHolder=null;
		if(convertView==null){
			textReceiverHolder=new ItemViewTextReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_text_receive, null);
			textReceiverHolder.iv_avatar=(ImageView) convertView.findViewById(R.id.receive_avatar);
			textReceiverHolder.tv_date=(TextView)convertView.findViewById(R.id.receive_time);
			textReceiverHolder.tv_content=(TextView)convertView.findViewById(R.id.receive_text_msg);
			textReceiverHolder.tv_doctorName=(TextView)convertView.findViewById(R.id.tv_doctorName);
			convertView.setTag(textReceiverHolder);
		}else{
			textReceiverHolder=(ItemViewTextReceiveHolder) convertView.getTag();
		}
		textReceiverHolder.tv_content.setText(messageEntity.getContent());
		textReceiverHolder.tv_date.setVisibility(View.GONE);
		textReceiverHolder.tv_doctorName.setText(medicalcaseEntity.getDoctorName());
		setMessageAvatar(messageEntity,textReceiverHolder);
		return convertView;
	}
	/**
	 * Shared by incoming and outgoing image rows; outgoing rows fill only tv_date and iv_content.
	 */
	class ItemViewImageReceiveHolder extends ItemHolder {
		private TextView tv_date;
		private ImageView iv_content;
		private TextView tv_doctorName;
	}
	
	/**
	 * Binds an incoming image message with a tap-to-view thumbnail plus the doctor name and
	 * avatar.
	 */
	private View getImageIncomingView(int position, View convertView,
			ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewImageReceiveHolder imageReceiverHolder=null;
		if(convertView==null){
			imageReceiverHolder=new ItemViewImageReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_image_receive, null);
			imageReceiverHolder.iv_avatar=(ImageView) convertView.findViewById(R.id.receive_avatar);
			imageReceiverHolder.tv_date=(TextView)convertView.findViewById(R.id.receive_time);
			imageReceiverHolder.iv_content=(ImageView)convertView.findViewById(R.id.receive_img_msg);
			imageReceiverHolder.tv_doctorName=(TextView)convertView.findViewById(R.id.tv_doctorName);
			convertView.setTag(imageReceiverHolder);
		}else{
			imageReceiverHolder=(ItemViewImageReceiveHolder) convertView.getTag();
		}
		// The URL from ImageUtil.getSmallImageURL with argument 1 is both displayed and passed to
		// the viewer, which opens it as a one-element list at index 0. The listener is replaced on
		// each bind so it captures this message's URL rather than one from the row's earlier use.
		final String ImagePath=ImageUtil.getSmallImageURL(messageEntity.getImageFileServerUrl(), 1);
		ImageLoader.getInstance().displayImage(ImagePath, imageReceiverHolder.iv_content);
		imageReceiverHolder.iv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ImagePagerActivity.class);
				intent.putExtra("image_index", 0);
				intent.putExtra("image_urls", new String[]{ImagePath});
				intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
				((Activity)mContext).startActivity(intent);
			}
		});
		imageReceiverHolder.tv_date.setVisibility(View.GONE);
		imageReceiverHolder.tv_doctorName.setText(medicalcaseEntity.getDoctorName());
		setMessageAvatar(messageEntity,imageReceiverHolder);
		return convertView;
	}

	/**
	 * The avatar is always the case doctor's avatar and the message argument is not consulted, so
	 * every incoming row shows the same picture.
	 */
	private void setMessageAvatar(MessageEntity  messageEntity,ItemHolder holder){
		ImageLoader.getInstance().displayImage(medicalcaseEntity.getDoctorAvatar(), holder.iv_avatar);
	}


	/**
	 * Binds an outgoing voice message in the push layout with right-hand orientation; no avatar or
	 * name is set.
	 */
	private View getRecordOutgoingView(int position, View convertView,
			ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewRecordReceiveHolder recordReciverHolder=null;
		if(convertView==null){
			recordReciverHolder=new ItemViewRecordReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_record_push, null);
			recordReciverHolder.tv_date=(TextView)convertView.findViewById(R.id.send_time);
			recordReciverHolder.mPlayBubble=(SoundBubble)convertView.findViewById(R.id.push_playbubble);
			convertView.setTag(recordReciverHolder);
		}else{
			recordReciverHolder=(ItemViewRecordReceiveHolder) convertView.getTag();
		}
		recordReciverHolder.mPlayBubble.setRight(true);
		recordReciverHolder.mPlayBubble.setRecordLength(messageEntity.getVoiceSeconds());
		// Uses the server URL when present and falls back to the local record file URL when it is
		// null.
		if(messageEntity.getRecordFileServerUrl()!=null){
			recordReciverHolder.mPlayBubble.setmUrl(messageEntity.getRecordFileServerUrl());
		}else{
			recordReciverHolder.mPlayBubble.setmUrl(messageEntity.getRecordFileUrl());
		}
		recordReciverHolder.tv_date.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Outgoing image rows always use the server URL and open the same single-image viewer as
	 * incoming ones.
	 */
	private View getImageOutgoingView(int position, View convertView,
			ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewImageReceiveHolder imageReceiverHolder=null;
		if(convertView==null){
			imageReceiverHolder=new ItemViewImageReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_image_push, null);
			imageReceiverHolder.tv_date=(TextView)convertView.findViewById(R.id.send_time);
			imageReceiverHolder.iv_content=(ImageView)convertView.findViewById(R.id.send_img_msg);
			convertView.setTag(imageReceiverHolder);
		}else{
			imageReceiverHolder=(ItemViewImageReceiveHolder) convertView.getTag();
		}
		
		final String ImagePath = ImageUtil.getSmallImageURL(messageEntity.getImageFileServerUrl(), 1);
		ImageLoader.getInstance().displayImage(ImagePath, imageReceiverHolder.iv_content);
		imageReceiverHolder.iv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,ImagePagerActivity.class);
				intent.putExtra("image_index", 0);
				intent.putExtra("image_urls", new String[]{ImagePath});
				intent.putExtra("STATE_TYPE", YaltaConstants.STATUS_BROWSE_IMAGE);
				((Activity)mContext).startActivity(intent);
			}
		});
		imageReceiverHolder.tv_date.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Binds the message content into the push text layout; no avatar or name is set for outgoing
	 * rows.
	 */
	private View getTextOutgoingView(int position, View convertView,
			ViewGroup parent) {
		MessageEntity  messageEntity=(MessageEntity) dataSource.get(position);
		ItemViewTextReceiveHolder imageReceiverHolder=null;
		if(convertView==null){
			imageReceiverHolder=new ItemViewTextReceiveHolder();
			convertView = inflater.inflate(R.layout.chat_item_text_push, null);
			imageReceiverHolder.tv_date=(TextView)convertView.findViewById(R.id.send_time);
			imageReceiverHolder.tv_content=(TextView)convertView.findViewById(R.id.send_text_msg);
			convertView.setTag(imageReceiverHolder);
		}else{
			imageReceiverHolder=(ItemViewTextReceiveHolder)convertView.getTag();
		}
		imageReceiverHolder.tv_content.setText(messageEntity.getContent());
		imageReceiverHolder.tv_date.setVisibility(View.GONE);
		return convertView;
	}
	//停止正在播放的Bubble
	public void destroyNowPlayBubble(){
		// Does nothing while nowPlayBubble is null; otherwise only that one bubble is stopped.
		if(nowPlayBubble!=null){
			nowPlayBubble.stopPlay();
		}
	}
	/**
	 * Only stored here and returned by the getter; no row reads it.
	 */
	public void setLastMessageTime(Date lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}
	public Date getLastMessageTime() {
		return lastMessageTime;
	}
	

	
}
