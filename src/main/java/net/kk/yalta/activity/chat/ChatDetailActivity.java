/*
 * Runs one group chat screen: it loads stored history for a group id, shows it in a pull-down
 * list, and sends text, hold-to-record voice, and gallery or camera pictures. Each outgoing
 * message is built as a MessageEntity, stored through DBLayer, appended to the shared chatDetails
 * list behind ChatDetailAdapter, then handed to ChatModule.sendTeamMessage, whose callback updates
 * its status. Voice and picture messages are uploaded first and only built once the upload
 * callback returns URLs. A Timer and MyHandler poll the recorder's level every 200 ms while
 * recording, and a broadcast receiver registered between onResume and onPause appends messages
 * that arrive for this session.
 */
package net.kk.yalta.activity.chat;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.medicalcase.WriteReportActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.adapter.ChatDetailAdapter;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.chat.ChatHistoryHandler;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.biz.chat.ChatUpLoadImageHandler;
import net.kk.yalta.biz.chat.OnMessageSentListener;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.SessionEntity;
import net.kk.yalta.ui.components.HorizontalListView;
import net.kk.yalta.ui.components.PullDownView;
import net.kk.yalta.ui.components.SoundBubble;
import net.kk.yalta.utils.AudioUtil;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.utils.KKHelper;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the report screen; when that screen returns result code 106, this activity
	 * answers its own caller with RESULT_CODE_WRITE_REPORT_OK and finishes.
	 */
	public static final int REQUEST_CODE_WRITE_REPORT=106;
	public static final int RESULT_CODE_WRITE_REPORT_OK=107;
	/**
	 * Intent extra keys read in initData; only the group id is needed, since the two boolean keys
	 * default to false.
	 */
	public final static String
	EXTRA_KEY_GROUP_ID="groupId",
	EXTRA_KEY_SESSION_TYPE="sessionType",
	EXTRA_KEY_IS_INVITED="isinvited",
	EXTRA_KEY_IS_OPEND_AS_CONSULATION="isOpendAsConsulation";
	private PullDownView mListView;
	private LinearLayout mTextBg, mAddPhoto;
	private RelativeLayout mSendContainer;
	private ImageButton mSwitch, mPhotoSelect;
	private Button mAddUser, mMsgSend, mRecord, mPicture, mCapture, btnReport,btnMyTeam;
	private EditText mMsgText;
	private HorizontalListView mSelectUserList;
	private ImageView mRecordTip, mRecordImgCancel;
	private Chronometer mRecordTime;
	/**
	 * Set when a recording gesture is canceled by the system or the finger moves into the cancel
	 * zone; an upload on finger-up happens only while it is false.
	 */
	boolean isCancel = false;
	private boolean isFirst = true;
	private MediaPlayer mPlayer;
	private ImageView recordSize;
	private TextView tvTitle, mRecordTextTip;
	private double recordFre;
	private int recordNowFre;
	String messageId;
	Long addMessageId;
	MessageEntity selectChat;
	String recevierWorkId,messageUser,content;
	long selectId;
	StringBuilder recevierWorkBuilder;

	private String mRecordFile,
					medicalcaseId;

	private boolean isTextMode, isAddImageVisiable;
    private Uri fileUri;

	private View popView;
	private PopupWindow popupWindow;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, plus message
	 * codes posted to MyHandler.
	 */
	private static final int GET_SINGEL_MESSAGE_OK = 105,
	GET_PICTURE = 101, 
	CAPTURE_PICTURE = 102,ADD_CHAT_USER = 100,
	SEND_MESSAGE_OK = 104, 
	LOAD_DETAIL_OK = 103;

	private ProgressDialog progressDialog;
	private ChatDetailAdapter chatDetailAdapter;
	private ArrayList<MessageEntity> chatDetails;

	private String groupId;
	private Boolean isinvited;
	private SessionEntity session;

	private HashMap<String, String> msgHashMap;
	/**
	 * Length of the last recording in whole seconds, set by completeRecord and stored on the voice
	 * message.
	 */
	private int recordCount = 0;
	private Timer timer;

	private Handler handler;
	private AudioManager audioManager;
	String[] workIdArray, userNameArray; 

	private boolean isLoadComplete = false;

	int pageIndex = 1, pageSize = 5;
	private Boolean isListViewRefresh = false;
	private boolean isChatPrivate,isDepartmentCheck;
	// handler message for refreshing the recording level
	public static final int RECORD_REALTIME = 2;
	private int sessionType;
	private boolean isOpendAsConsulation=false;
	/**
	 * Menu item id used when building the context menu and matched in onContextItemSelected.
	 */
	public static final int CHAT_DELETE = 0, CHAT_COPY = 1;
	HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	View.OnClickListener clCancle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			softKeyboard(false);
			finish();
		}
	};
	
	View.OnClickListener clAddUser = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	PullDownView.OnRefreshListener refreshListener = new PullDownView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Older history is requested using the oldest loaded message's send time in seconds as
			// the cutoff, e.g. 1500000123456 ms becomes 1500000123; with nothing loaded, the
			// request uses cutoff 0.
			if (chatDetails.size() > 0) {
				Date firstTime = chatDetails.get(0).getSendDate();
				isListViewRefresh = true;
				loadChatDetails(firstTime.getTime() / 1000);
			} else if (chatDetails.size() == 0) {
				isListViewRefresh = true;
				loadChatDetails();
			}
		}
	};

	View.OnClickListener clTextFocus = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isAddImageVisiable) {
				isAddImageVisiable = false;
				mAddPhoto.setVisibility(View.GONE);

			}
		}
	};
	View.OnClickListener clModeSwitch = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// Any open photo panel is closed first, so switching modes never leaves it over the
			// input bar.
			if (isAddImageVisiable) {
				isAddImageVisiable = false;
				mAddPhoto.setVisibility(View.GONE);

			}
			if (isTextMode) {
				mSwitch.setImageResource(R.drawable.chat_text_click);
				mMsgText.setVisibility(View.GONE);
				mMsgSend.setVisibility(View.GONE);
				mTextBg.setVisibility(View.GONE);
				mRecord.setVisibility(View.VISIBLE);
				softKeyboard(false);
			} else {
				mSwitch.setImageResource(R.drawable.chat_voice_click);
				mMsgText.setVisibility(View.VISIBLE);
				mMsgSend.setVisibility(View.VISIBLE);
				mTextBg.setVisibility(View.VISIBLE);
				mRecord.setVisibility(View.GONE);
				softKeyboard(true);
				mMsgText.requestFocus();
			}

			// The flag is flipped after the views change, so the branch above tests the mode being
			// left.
			isTextMode = !isTextMode;

		}

	};
	View.OnClickListener clPhotoSelect = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Hides the keyboard before the photo panel is toggled, so the two never compete for
			// the bottom of the screen.
			softKeyboard(false);
			if (isAddImageVisiable) {
				mAddPhoto.setVisibility(View.GONE);

			} else {
				mAddPhoto.setVisibility(View.VISIBLE);

			}
			isAddImageVisiable = !isAddImageVisiable;

		}
	};

	View.OnClickListener clPicture = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, GET_PICTURE);
		}
	};

	View.OnClickListener clCapture = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			if (ImageUtil.checkIsHasCamera(ChatDetailActivity.this)) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// 如果不设置EXTRA_OUTPUT getData()
				// 获取的是bitmap数据 是压缩后的
				// 根据Intent调用照相机
				fileUri = ImageUtil.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, CAPTURE_PICTURE);

			}
		}
	};

	View.OnClickListener clTextSend = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String txtContent = mMsgText.getText().toString().trim();
			// Input that is blank after trimming is ignored and the text box keeps its content.
			if (txtContent.length() > 0) {
				MessageEntity chatDetail = new MessageEntity();
				chatDetail.setSendDate(new Date());				
				chatDetail.setContent(txtContent);
				chatDetail.setSender(BizLayer.getInstance().getUserModule().getCurrentAccount().getUser());
				chatDetail.setType(ChatModule.MESSAGE_TYPE_CODE_TEXT);
				UUID uuid=UUID.randomUUID();
				chatDetail.setUuid(uuid.toString());
				// The message row is written first, then linked to the session and written again
				// along with the session row; only after that is it shown, sent and the input
				// cleared.
				DBLayer.getInstance().getDaoSession().getMessageEntityDao()
						.insert(chatDetail);	
				session.getMessageList().add(chatDetail);
				chatDetail.setBelongToSession(session);
				DBLayer.getInstance().getDaoSession().getMessageEntityDao()
				.update(chatDetail);
				DBLayer.getInstance().getDaoSession().getSessionEntityDao()
				.update(session);
				AddChatContent(chatDetail);				
				sendMessage(chatDetail);				
				mMsgText.setText("");
			}

		}
	};
	View.OnTouchListener touchRecord = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Each press builds a new recorder; source, output format, file and encoder are set in
			// the order MediaRecorder's state machine requires before prepare.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mRecord.setBackgroundResource(R.drawable.chat_record_hover);
				mRecord.setText(getString(R.string.chat_record_down_tip));
				showPopWindow(v);
				mRecordFile = AudioUtil.getAudioFile();
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mRecordFile);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.getMaxAmplitude();
				try {
					mRecorder.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					mRecorder.release();
					mRecorder = null;
					popupWindow.dismiss();
					return true;
				}
				mRecorder.start();
				mRecordTime.setBase(SystemClock.elapsedRealtime());
				mRecordTime.start();
				
				// Starts the 200 ms level-polling loop that MyHandler keeps alive while mRecorder
				// is non-null.
				refreshRecordTime();				
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				isCancel = true;
			}
			// Finger-up and system cancel both end the recording; the recording is still stopped
			// and timed on cancel, but nothing is uploaded.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mRecord.setBackgroundResource(R.drawable.chat_record);
				mRecord.setText(getString(R.string.chat_record_up_tip));
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				if (mRecorder != null) {
					completeRecord(false);
					// Only recordings longer than one whole second and not canceled are uploaded,
					// e.g. 2.9 s gives recordCount 2 and is sent, while 1.9 s gives 1 and shows
					// the too-short toast.
					if (recordCount > 1 && !isCancel) {
						if (progressDialog == null) {
							progressDialog = KKHelper.showProgreeDialog(ChatDetailActivity.this);
						} else {
							progressDialog.show();
						}

						// upload audio file
						BizLayer.getInstance().getChatModule()
								.upLoadChatRecord(ChatDetailActivity.this,
										mRecordFile,
										new ChatUpLoadImageHandler() {
											@Override
											public void onGotDataFailed(
													YaltaError error) {
												progressDialog.dismiss();
											}

											@Override
											public void onSuccesUpLoadImage(
													String webUrl,
													String saveUrl) {
												// On success, the server URL becomes both the
												// content and the download URL of a record-type
												// message, which is then stored, shown and sent like
												// a text message.
												progressDialog.dismiss();
										
												MessageEntity chatDetail = new MessageEntity();
												chatDetail.setSendDate(new Date());
												chatDetail.setContent(webUrl);
												chatDetail.setVoiceSeconds(recordCount);
												// store the server url which
												// shall be used when
												// downloaded this audio
												chatDetail
														.setRecordFileServerUrl(webUrl);
												chatDetail
														.setSender(BizLayer
																.getInstance()
																.getUserModule()
																.getCurrentAccount()
																.getUser());
												chatDetail
														.setType(ChatModule.MESSAGE_TYPE_CODE_RECORD);
												UUID uuid=UUID.randomUUID();
												chatDetail.setUuid(uuid.toString());
												chatDetail.setBelongToSession(session);
												DBLayer.getInstance()
														.getDaoSession()
														.getMessageEntityDao()
														.insert(chatDetail);
												AddChatContent(chatDetail);
												softKeyboard(false);
												ChatDetailActivity.this.sendMessage(chatDetail);

											}
										});

					} else if (recordCount <= 1 && !isCancel) {
						KKHelper.showToast("录音时间太短");
					}
				}
			}

			// Consuming every touch keeps the whole gesture on this button, so its finger-up
			// always reaches this listener.
			return true;

		}
	};

	/**
	 * Shows by toggling forced input, or hides using the text box's window token; callers pass
	 * true only when entering text mode.
	 */
	private void softKeyboard(boolean showHide) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (showHide) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else
			imm.hideSoftInputFromWindow(mMsgText.getWindowToken(), 0);

	}

	/**
	 * Initial one-shot task; refreshRecordTime replaces it before every scheduling.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(RECORD_REALTIME);
		}
	};

	private void loadChatDetails() {
		loadChatDetails(0);
	}

	// load the chat history sent before the given time
	private void loadChatDetails(long sendDate) {
		BizLayer.getInstance().getChatModule()
				.getChatSessionHistory(ChatDetailActivity.this, groupId,sendDate,
						10, new ChatHistoryHandler() {
							@Override
							public void onGotDataFailed(YaltaError error) {
								progressDialog.dismiss();
								if (isListViewRefresh) {
									mListView.onRefreshComplete();
								}
							}

							@Override
							public void hasGetAll() {
								progressDialog.dismiss();
								if (isListViewRefresh) {
									mListView.onRefreshComplete();
								}
							}

							@Override
							public void getHistoryMessage(
									List<MessageEntity> returnC) {
								progressDialog.dismiss();
								if (isListViewRefresh) {
									mListView.onRefreshComplete();
								}
								// Older messages are inserted at the front so the list stays in
								// time order; the list then jumps to its last row.
								chatDetails.addAll(0, returnC);
								chatDetailAdapter.notifyDataSetChanged();
								mListView.setSelection(mListView.getCount() - 1);
							}
						});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output URI so a capture result delivered after the activity was
		// recreated can still find the file.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		
		Boolean isTeamChat=this.getIntent().getBooleanExtra("isTeamChat", false);
		if (isTeamChat){
			// The theme is applied before setContentView so the team-only layout is inflated with
			// it.
			this.setTheme(R.style.Yalta);
			setContentView(R.layout.activity_chat_detail_only_team);
		} else {
			setContentView(R.layout.activity_chat_detail);
		}
			
		// Views must be found before listeners are attached and before initData fills them.
		initUI();
		addListener();
		initData();

		softKeyboard(false);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// onStart runs after this and switches to in-call mode, so normal mode holds only until
		// the screen starts.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	private void addListener() {
		mMsgText.setOnClickListener(clTextFocus);
		mSwitch.setOnClickListener(clModeSwitch);
		mPhotoSelect.setOnClickListener(clPhotoSelect);
		mMsgSend.setOnClickListener(clTextSend);
		mRecord.setOnTouchListener(touchRecord);
		mPicture.setOnClickListener(clPicture);
		mCapture.setOnClickListener(clCapture);
		mListView.setonRefreshListener(refreshListener);
		mListView.setOnItemLongClickListener(longItemClList);
		mListView.setOnCreateContextMenuListener(onContextMenuListener);
		btnReport.setOnClickListener(this);
		btnMyTeam.setOnClickListener(this);
	}

	public void initUI() {
		bindBackButton();
		mAddUser = (Button) findViewById(R.id.chat_add_btn);
		mSwitch = (ImageButton) findViewById(R.id.btn_switcher);
		mPhotoSelect = (ImageButton) findViewById(R.id.add_msg_photo);
		mMsgText = (EditText) findViewById(R.id.text_input);
		mRecord = (Button) findViewById(R.id.btn_voice_recoder);
		mMsgSend = (Button) findViewById(R.id.text_send);
		mTextBg = (LinearLayout) findViewById(R.id.layout_text_mode);
		mAddPhoto = (LinearLayout) findViewById(R.id.add_photo);
		mPicture = (Button) findViewById(R.id.add_picture);
		mCapture = (Button) findViewById(R.id.add_capture);
		mListView = (PullDownView) findViewById(R.id.user_list);
		mSendContainer = (RelativeLayout) findViewById(R.id.send_to);
		btnReport = (Button) findViewById(R.id.btnReport);
		btnMyTeam=(Button) findViewById(R.id.btnMyTeam);
		mSelectUserList = (HorizontalListView) findViewById(R.id.select_user_list);
		tvTitle=(TextView) findViewById(R.id.pageNav);
	}

	private void initData() {

		Bundle chatInf = getIntent().getExtras();
		if (chatInf != null) {
			groupId = chatInf.getString(EXTRA_KEY_GROUP_ID);
			isinvited=chatInf.getBoolean(EXTRA_KEY_IS_INVITED,false);
			medicalcaseId=chatInf.getString("medicalcaseId");
			isOpendAsConsulation=chatInf.getBoolean(EXTRA_KEY_IS_OPEND_AS_CONSULATION,false);
		}
		// Everything below depends on a group id; the session for it is created or refreshed by
		// ChatModule.
		assert groupId!=null;
		
		session=BizLayer.getInstance().getChatModule().createOrUpdateSessionByGroupId(groupId);		
		// A session with no medical case that was not opened as a consultation gets the team room
		// title and the team button; otherwise it gets the consultation title and the report
		// button.
		if (session.getMedicalcaseId()==null&&!isOpendAsConsulation) {
			tvTitle.setText("团队讨论室");
			btnReport.setVisibility(View.GONE);
			btnMyTeam.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText("会诊室");
			btnReport.setVisibility(View.VISIBLE);
			btnMyTeam.setVisibility(View.GONE);
		}
		// Invited users see neither button; for the others the title block's choice stands.
		if (isinvited) {
			btnMyTeam.setVisibility(View.GONE);
			btnReport.setVisibility(View.GONE);
		}
		timer = new Timer();
		isTextMode = true;
		isAddImageVisiable = false;
		handler = new MyHandler();
		chatDetailAdapter = new ChatDetailAdapter(this);
		recevierWorkBuilder = new StringBuilder();
		msgHashMap = new HashMap<String, String>();


		// The adapter and list view share this list instance, so later adds only need
		// notifyDataSetChanged.
		chatDetails = new ArrayList<MessageEntity>();
		chatDetailAdapter.setList(chatDetails);
		mListView.setAdapter(chatDetailAdapter);
		chatDetails.clear();
		// The dialog is shown before loading; each history callback dismisses it.
		if (progressDialog != null) {
			progressDialog.show();
		} else {
			progressDialog = KKHelper.showProgreeDialog(this);
		}
		loadChatDetails();

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
				// The broadcast carries only the row id; the message is read from the database and
				// appended only if its session is the same object as this screen's session.
				addMessageId=intent.getLongExtra("messageId", 0l);
				MessageEntity messageEntity=DBLayer.getInstance().getDaoSession()
					.getMessageEntityDao().loadByRowId(addMessageId);
				if (messageEntity.getBelongToSession()==session)
					AddChatContent(messageEntity);
		}
	};

	
	/**
	 * Polls the recorder level: the max amplitude since the last call is divided by 32767, the
	 * 16-bit peak, and mapped to five images in 0.2 steps, e.g. 16384 gives about 0.5 and
	 * voice_size3.
	 */
	class MyHandler extends Handler {
		@Override

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DETAIL_OK:
				if (isFirst) {
					progressDialog.dismiss();
					isFirst = false;
				}

			case RECORD_REALTIME:
				if (mRecorder != null) {
					recordFre = mRecorder.getMaxAmplitude() / 32767.0;
					if (recordFre <= 0.2) {
						recordSize
								.setImageResource(R.drawable.voice_size1);
					} else if (recordFre <= 0.4) {
						recordSize
								.setImageResource(R.drawable.voice_size2);
					} else if (recordFre <= 0.6) {
						recordSize
								.setImageResource(R.drawable.voice_size3);
					} else if (recordFre <= 0.8) {
						recordSize
								.setImageResource(R.drawable.voice_size4);
					} else {
						recordSize
								.setImageResource(R.drawable.voice_size5);
					}
					// Rescheduling only while mRecorder is set makes the loop stop on its own once
					// completeRecord nulls it.
					refreshRecordTime();

				}

				break;

			default:
				break;
			}
		}
	};

	class LoadMessageById implements Runnable {

		@Override
		public void run() {
			
		}
	}

	class LoadChatDetail implements Runnable {
		@Override
		public void run() {
			handler.sendEmptyMessage(LOAD_DETAIL_OK);
		}
	}

	/**
	 * Posts SEND_MESSAGE_OK, which MyHandler handles in its default branch.
	 */
	class SendMessage implements Runnable {

		@Override
		public void run() {
			StringBuilder recevierWorkId = new StringBuilder();

			handler.sendEmptyMessage(SEND_MESSAGE_OK);

		}
	}

	AdapterView.OnItemLongClickListener longItemClList = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int index, long id) {
			// Stores the pressed item for the context menu, and returns false so the long press
			// goes on to build that menu.
			selectChat = (MessageEntity) parent
					.getItemAtPosition(index);
			selectId = index;
			return false;
		}
	};
	View.OnCreateContextMenuListener onContextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Only text messages get a menu, with their content as the header and a copy item.
			if (selectChat.getType().intValue()==ChatModule.MESSAGE_TYPE_CODE_TEXT) {
				menu.setHeaderTitle(selectChat.getContent());
				menu.add(0, CHAT_COPY, 0, R.string.chat_copy);
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CHAT_COPY:
			// copy chat content
			android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the remembered message's content, or an empty string if nothing was
			// long-pressed.
			cbm.setText(selectChat != null ? selectChat.getContent() : "");
			break;
		}
		return super.onContextItemSelected(item);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While the record popup is up and a recording runs, finger moves are checked against the
		// cancel zone; the event is still passed on so the record button keeps the gesture.
		if (popupWindow != null && popupWindow.isShowing() && mRecorder != null) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				dispatchTouchEventForRecord(popView, ev);
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo panel and only leaves the screen when none is open.
		if (isAddImageVisiable) {
			isAddImageVisiable = false;
			mAddPhoto.setVisibility(View.GONE);
		}  else
			super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();	
		// Marks this group as the one being viewed, and is cleared again in onPause.
		ContextUtil.getInstance().AppGroupIdNowChatting=groupId;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ChatDetail");
		// Registered here and unregistered in onPause, so incoming messages are appended only
		// while the screen is in the foreground.
		registerReceiver(mReceiver, filter);	
		MobclickAgent.onResume(this);

		//clear notify msg
		NotificationManager nMgr = (NotificationManager) ContextUtil.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the group id parsed as an integer, so the group id must be
            // numeric or parseInt throws.
            nMgr.cancel(Integer.parseInt(groupId));
	}

	@Override
	public void onPause() {
		super.onPause();		
		ContextUtil.getInstance().AppGroupIdNowChatting="";
		unregisterReceiver(mReceiver);
        
        // Leaving the screen resets the account's unread group message count to zero.
        BizLayer.getInstance().getUserModule().getCurrentAccount().setUnreadGroupChatMessage(0);

		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReport:
			// Opens the report screen for this session's medical case and its user, asking for a
			// result that may finish this screen.
			Intent intent=new Intent(this,WriteReportActivity.class);
			intent.putExtra("id", medicalcaseId);
			intent.putExtra("userId", BizLayer.getInstance().getMedicalcaseModule().createOrSaveMedicalCase(medicalcaseId).getUserId());
			intent.putExtra(WriteReportActivity.EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION,true);
			startActivityForResult(intent, REQUEST_CODE_WRITE_REPORT);			
			break;
		case R.id.btnMyTeam:
			intent = new Intent(this,TeamDetailActivity.class);
			Bundle bundle=new Bundle();
			// The team id comes from the current doctor's team, not from this chat's group.
			bundle.putString("teamId", BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getDoctor().getTeam().getTeamId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}	
		
	}
	/** Moving the finger onto the center of the record window marks the recording as canceled */

	private boolean dispatchTouchEventForRecord(View arg0, MotionEvent arg1) {
		// The zone is 200 by 180 pixels centred on the popup's measured size, e.g. a 720x1280
		// popup gives a centre of (360,640), so a touch at (400,700) cancels and one at (500,700)
		// does not.
		if (arg1.getAction() == MotionEvent.ACTION_MOVE) {

			float x = arg1.getX();
			float y = arg1.getY();
			float centerX = arg0.getMeasuredWidth() / 2;
			float centerY = arg0.getMeasuredHeight() / 2;
			Log.v("locaiton", "x=" + x + ",y=" + y);
			Log.v("Center", "centerX=" + centerX + ",centerY=" + centerY);
			if ((x < centerX + 100 && x > (centerX - 100))
					&& (y < centerY + 90 && y > (centerY - 90))) {
				mRecordImgCancel.setVisibility(View.VISIBLE);
				mRecordTip.setVisibility(View.GONE);
				mRecordTime.setVisibility(View.GONE);
				recordSize.setVisibility(View.GONE);
				mRecordTextTip.setText(getString(R.string.cancel_record_ok));
				isCancel = true;

				return true;
			} else {
				mRecordImgCancel.setVisibility(View.GONE);
				mRecordTip.setVisibility(View.VISIBLE);
				mRecordTime.setVisibility(View.VISIBLE);
				recordSize.setVisibility(View.VISIBLE);
				mRecordTextTip.setText(getString(R.string.cancel_tip));
			}
		}
		// Reached for any move outside the zone, so moving back out of the zone undoes a cancel.
		isCancel = false;
		return false;
	}

	private MediaRecorder mRecorder;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Stops and releases the recorder, then takes the elapsed whole seconds from the chronometer
	 * base, e.g. 3400 ms gives 3; nulling mRecorder ends the level loop and the cancel-zone
	 * checks.
	 */
	private void completeRecord(boolean isCancel) {
		mRecorder.stop();
		mRecorder.release();
		mRecordTime.stop();
		recordCount = (int) ((SystemClock.elapsedRealtime() - mRecordTime
				.getBase()) / 1000);

		Log.v("TimeCount", Long.toString(recordCount));
		mRecordTime.setBase(SystemClock.elapsedRealtime());
		mRecorder = null;
	}

	/**
	 * A new full-screen popup is inflated on each press, and the level, timer and cancel views are
	 * rebound to it for MyHandler and the cancel-zone check.
	 */
	private void showPopWindow(View arg0) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.record_window, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		recordSize = (ImageView) popView.findViewById(R.id.record_size);
		mRecordTime = (Chronometer) popView.findViewById(R.id.record_time);
		mRecordTip = (ImageView) popView.findViewById(R.id.record_img_tip);
		mRecordImgCancel = (ImageView) popView
				.findViewById(R.id.record_cancel_tip);
		mRecordTextTip = (TextView) popView.findViewById(R.id.chat_cancel_tip);
		popupWindow.showAtLocation(arg0, Gravity.CENTER, 0, 0);
	}

	/** Send message */
	private void sendMessage(final MessageEntity message) {

		// focus the last item
		if (msgHashMap != null && msgHashMap.size() > 4) {
			mListView.setStackFromBottom(true);

		} else {

			mListView.setStackFromBottom(false);
		}
		
		// The message shows as sending right away; the send callback later sets it to normal or
		// failed and refreshes the list.
		message.setStatus(ChatModule.MessageStatus.MESSAGE_STATUS_SENDING.ordinal());
		chatDetailAdapter.notifyDataSetChanged();
		BizLayer.getInstance().getChatModule().sendTeamMessage(message, new OnMessageSentListener(){

			@Override
			public void onMessageSent(boolean sucess) {
				if (sucess) {
					message.setStatus(ChatModule.MessageStatus.MESSAGE_STATUS_NORMAL.ordinal());
				} else {
					message.setStatus(ChatModule.MessageStatus.MESSAGE_STATUS_FAILED.ordinal());
				}
				chatDetailAdapter.notifyDataSetChanged();
			}});	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_CHAT_USER && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			if (b != null) {
				workIdArray = b.getStringArray("workIdArray");
				userNameArray = b.getStringArray("userNameArray");
				if (userNameArray != null) {
					int userNameLen = userNameArray.length;
				}
			}
		} else if (requestCode == GET_PICTURE) {//Choose picture
			// A gallery pick gives a content URI, which is turned into a file path and then
			// written to a local image file before upload.
			if (resultCode == RESULT_OK) {
				
				/*======when picture, save image to local system start*/
				fileUri = data.getData();
				String pathStr =getRealPathFromURL(fileUri);
				fileUri = ImageUtil.WriteImageToLocal(pathStr, 200, 0);
                AddNewImage();      
				/*======when picture, save image to local system end*/
			}
		} else if (requestCode == CAPTURE_PICTURE) {//Capture picture

			if (resultCode == RESULT_OK) {
				
				// The camera wrote to fileUri, so that file is compressed in place and uploaded.
				String pathStr=fileUri.getPath();
				ImageUtil.CompressImage(pathStr, 200, 0);
				AddNewImage();

			}
		} else if (requestCode==REQUEST_CODE_WRITE_REPORT&&resultCode==REQUEST_CODE_WRITE_REPORT) {
			this.setResult(RESULT_CODE_WRITE_REPORT_OK);
			finish();
		}
	}

	/**
	 * Uploads the image at fileUri behind a progress dialog, and only on success builds, stores,
	 * shows and sends a picture message.
	 */
	private void AddNewImage() {
		if (progressDialog == null) {
			progressDialog = KKHelper.showProgreeDialog(ChatDetailActivity.this);
		}else {
			progressDialog.show();
		}
		
		Log.i("LGC","~~fileUri.getPath()="+fileUri.getPath());
		BizLayer.getInstance().getChatModule()
				.upLoadChatImage(ChatDetailActivity.this, fileUri.getPath(),
						new ChatUpLoadImageHandler() {
							@Override
							public void onGotDataFailed(YaltaError error) {							

								progressDialog.dismiss();
							}

							@Override
							public void onSuccesUpLoadImage(String webUrl,String saveUrl) {
								progressDialog.dismiss();
								MessageEntity chatDetail = new MessageEntity();
								chatDetail.setSendDate(new Date());
								chatDetail.setContent(content);
								chatDetail
										.setSender(BizLayer
												.getInstance()
												.getUserModule()
												.getCurrentAccount()
												.getUser());
								chatDetail
										.setType(ChatModule.MESSAGE_TYPE_CODE_PICTURE);
								
								Log.i("LGC", "fileUri.getPath()="+fileUri.getPath());
								// The local path and the server URL are both kept, and the content
								// is then set to the saved URL, replacing the earlier value.
								chatDetail.setImageFileUrl(fileUri.getPath());
								chatDetail.setImageFileServerUrl(webUrl);
								chatDetail.setContent(saveUrl);
								UUID uuid=UUID.randomUUID();
								chatDetail.setUuid(uuid.toString());
								chatDetail.setBelongToSession(session);
								DBLayer.getInstance().getDaoSession()
										.getMessageEntityDao()
										.insert(chatDetail);
								AddChatContent(chatDetail);																
								ChatDetailActivity.this.sendMessage(chatDetail);
							}
						});
	}

	/**
	 * Reads the first row's MediaStore DATA column for the URI; getColumnIndexOrThrow throws if
	 * the provider lacks that column.
	 */
	public String getRealPathFromURL(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void refreshRecordTime() {

		// A TimerTask cannot be scheduled twice, so the current one is canceled and replaced
		// before each one-shot 200 ms scheduling.
		if (task != null) {
			task.cancel();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(RECORD_REALTIME);
				}
			};
		}
		timer.schedule(task, 200);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		AudioManager audioManager = (AudioManager) this
				.getSystemService(this.AUDIO_SERVICE);
		// In-call mode holds while the screen is started and is undone in onStop.
		audioManager.setMode(AudioManager.MODE_IN_CALL);

	}

	private void AddChatContent(MessageEntity chatDetail) {

		// A null message is ignored; an empty list is replaced with a new one and rebound to the
		// adapter, while a non-empty one is appended to and scrolled.
		if (chatDetail != null)
			if (chatDetails == null || chatDetails.size() == 0) {
				chatDetails = new ArrayList<MessageEntity>();
				chatDetails.add(chatDetail);
				chatDetailAdapter.setList(chatDetails);
				mListView.setAdapter(chatDetailAdapter);
			} else {
				chatDetails.add(chatDetail);
				chatDetailAdapter.notifyDataSetChanged();
				mListView.setSelection(mListView.getBottom());
			}
	}

	/**
	 * Both buttons only dismiss the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatDetailActivity.this);
		builder.setTitle(getString(R.string.chat_send_error));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.btn_send_again,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});
		builder.setNegativeButton(R.string.btn_send_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});

		builder.create().show();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Playback is stopped before leaving in-call mode, so no voice bubble keeps playing once
		// the screen is hidden.
		SoundBubble.stopNowPlayingAudio();
		audioManager.setMode(AudioManager.MODE_NORMAL);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending level refresh; the timer cannot schedule further tasks after this.
		timer.cancel();
	}

}
