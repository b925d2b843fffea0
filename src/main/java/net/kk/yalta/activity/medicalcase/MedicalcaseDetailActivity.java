/*
 * Shows one medical case and its reply thread, and lets the current doctor pick the case up, reply
 * by text, voice or picture, open the consultation chat, or write a report. loadDetail fetches the
 * case through BizLayer, then configureUI sets which panels show from the case state,
 * configureMedicalCaseUI fills the header, and dataSource is rebuilt for the list adapter. Every
 * outgoing reply is inserted into the local message table, appended to dataSource and then sent
 * with sendReply, whose handler dismisses the shared progressDialog. Child screens return through
 * onActivityResult, which reloads the case or creates a chat group. Between onResume and onPause a
 * broadcast receiver reloads the case when a push names the case on screen.
 */
package net.kk.yalta.activity.medicalcase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.chat.ChatDetailActivity;
import net.kk.yalta.activity.chat.ChatUserAddActivity;
import net.kk.yalta.adapter.ImageListAdapter;
import net.kk.yalta.adapter.MedicalcaseChatMessageAdapter;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.biz.chat.CreateGroupHanlder;
import net.kk.yalta.biz.medicalcase.AddReplyHanlder;
import net.kk.yalta.biz.medicalcase.MedicalcaseDetailHandler;
import net.kk.yalta.biz.medicalcase.MedicalcaseModule;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.MessageEntity;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.ui.components.HorizontalListView;
import net.kk.yalta.utils.AudioUtil;
import net.kk.yalta.utils.Base64ConvertUtil;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.utils.KKHelper;
import net.kk.yalta.utils.Util;

/**
 * Most handlers read medicalcaseEntity, so the case must have loaded before any button that uses
 * it is pressed.
 */
public class MedicalcaseDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String tag = "MedicalcaseDetailActivity";

	/**
	 * Read from the launching intent's "medicalcaseId" extra. Used for loading, reply lists and
	 * broadcast matching.
	 */
	private String medicalcaseId;
	/**
	 * Null until the first loadDetail callback. Replaced on every reload.
	 */
	private MedicalcaseEntity medicalcaseEntity;
	private ListView medicalcaseListView;
	private ImageButton ibNextStep;
	private LinearLayout llCatch, llExpired;
	private FrameLayout flToolBar;
	private Button btnCatch,btnGotoSession, btnGotoReport ,mBtnDiagnose;
	private LinearLayout llInputView, llNextStepArea;
	private MedicalcaseChatMessageAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Camera output location chosen in clCapture and read back when CAPTURE_PICTURE returns.
	 */
	private Uri fileUri;
	private static final int REQUEST_CODE_CHOOSE_CHAT_USERS = 100;
	public static final int REQUEST_CODE_WRITE_REPORT = 106;
	public static final int REQUEST_CODE_GROUP_CHAT = 107;
	private boolean isDepartmentCheck;

	// voice variable
	private Button mRecord;
	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;
	private String mRecordFile;
	private Chronometer mRecordTime;
	private double recordFre;
	private int recordNowFre;
	/**
	 * Whole seconds of the last recording, truncated by completeRecord. Voice messages are sent
	 * only when it is above 1.
	 */
	private int recordCount = 0;
	private ImageView recordSize;
	private ImageView mRecordTip;
	private ImageView mRecordImgCancel;
	private TextView mRecordTextTip;
	private View popView;
	private PopupWindow popupWindow;
	/**
	 * Tested in touchRecord as a send guard. Only its initial false value is assigned in this
	 * class.
	 */
	boolean isCancel = false;
	// voice variable end

	// file variable
	private ImageButton mSwitch;
	private ImageButton mPhotoSelect;
	private EditText mMsgText;
	private Button mMsgSend;

	private LinearLayout mTextBg;
	private LinearLayout mAddPhoto;
	private Button mPicture;
	private Button mCapture;

	private HorizontalListView imagListView;
	private ImageListAdapter imageListAdapter;

	private Timer timer;
	private String content;
	private RelativeLayout mSendContainer;
	/**
	 * Its entry count decides in sendMessage whether the list stacks from the bottom.
	 */
	private HashMap<String, String> msgHashMap;

	private boolean isTextMode = true;
	private boolean isAddImageVisiable;
	/**
	 * Created on the main thread during construction, so RECORD_REALTIME messages posted to it run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private boolean isOnResult = false;
	/**
	 * From the launching intent. When true, configureUI does not lock the screen even if another
	 * doctor picked up the case, and it is forwarded to the chat page.
	 */
	private boolean isinvited = false;
	private boolean isContinued = true;
	private RelativeLayout medicalCaseLayout;
	private TextView tv_medicalcaseDate, tv_medicalcaseTitle;

	private int medicalCaseHeight;

	public static final int CHAT_DELETE = 0;
	public static final int CHAT_COPY = 1;

	/**
	 * Shared callback for every sendReply call. It only dismisses progressDialog, whether the
	 * reply succeeded or failed.
	 */
	AddReplyHanlder addReplyHandler = new AddReplyHanlder() {

		@Override
		public void onReplyContentAdded(MessageEntity message) {
			progressDialog.dismiss();
		}

		@Override
		public void onGotDataFailed(YaltaError error) {
			progressDialog.dismiss();
		}

	};

	private static final int ADD_CHAT_USER = 100;
	private static final int CAPTURE_PICTURE = 102;
	private static final int GET_PICTURE = 101;
	private static final int LOAD_DETAIL_OK = 103;
	private static final int SEND_MESSAGE_OK = 104;
	private static final int GET_SINGEL_MESSAGE_OK = 105;
	/**
	 * Mixed list that the adapter renders: MessageEntity replies, a Date separator and the report
	 * object, in the order loadDetail adds them.
	 */
	private List<Object> dataSource;
	private boolean hasMore;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public static final int RECORD_REALTIME = 2;

	/**
	 * A TimerTask can be scheduled only once, so refreshRecordTime replaces this one with a fresh
	 * instance before each scheduling.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			handler.sendEmptyMessage(RECORD_REALTIME);
		}
	};

	/**
	 * Binds the views and listeners, reads the case id and the invite flag from the extras, then
	 * starts the first load. The extras must be present, or getExtras returns null and the id read
	 * fails.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_case_detail);

		llNextStepArea = (LinearLayout) findViewById(R.id.llNextStepArea);
		ibNextStep = (ImageButton) findViewById(R.id.ibNextStep);
		flToolBar = (FrameLayout) findViewById(R.id.flToolBar);
		llCatch = (LinearLayout) findViewById(R.id.llCatch);
		llInputView = (LinearLayout) findViewById(R.id.llInputView);
		llExpired = (LinearLayout) findViewById(R.id.llExpired);
		btnCatch = (Button) findViewById(R.id.btnCatch);
		btnGotoSession = (Button) findViewById(R.id.btnGotoSession);
		btnGotoReport = (Button) findViewById(R.id.btnGotoReport);

		ibNextStep.setOnClickListener(this);
		btnCatch.setOnClickListener(this);
		btnGotoSession.setOnClickListener(this);
		btnGotoReport.setOnClickListener(this);
		msgHashMap = new HashMap<String, String>();
		mSwitch = (ImageButton) findViewById(R.id.btn_switcher);
		mPhotoSelect = (ImageButton) findViewById(R.id.add_msg_photo);
		mMsgText = (EditText) findViewById(R.id.text_input);
		mRecord = (Button) findViewById(R.id.btn_voice_recoder);
		mMsgSend = (Button) findViewById(R.id.text_send);
		mTextBg = (LinearLayout) findViewById(R.id.layout_text_mode);
		mAddPhoto = (LinearLayout) findViewById(R.id.add_photo);
		mPicture = (Button) findViewById(R.id.add_picture);
		mCapture = (Button) findViewById(R.id.add_capture);
		mBtnDiagnose = (Button) findViewById(R.id.btnDiagnose);
		mBtnDiagnose.setOnClickListener(this);
		mSendContainer = (RelativeLayout) findViewById(R.id.send_to);

		mMsgText.setOnClickListener(clTextFocus);
		mSwitch.setOnClickListener(clModeSwitch);
		mPhotoSelect.setOnClickListener(clPhotoSelect);
		mMsgSend.setOnClickListener(clTextSend);
		mRecord.setOnTouchListener(touchRecord);
		mPicture.setOnClickListener(clPicture);
		mCapture.setOnClickListener(clCapture);

		dataSource = new ArrayList<Object>();
		medicalcaseListView = (ListView) findViewById(R.id.chat_list);
		adapter = new MedicalcaseChatMessageAdapter(this, dataSource);
		medicalcaseListView.setAdapter(adapter);

		llNextStepArea.setVisibility(View.GONE);

		bindBackButton();

		Bundle extras = getIntent().getExtras();
		medicalcaseId = extras.getString("medicalcaseId");
		isinvited = extras.getBoolean("isinvited");

		timer = new Timer();

		// The dialog shown here is dismissed by the first loadDetail callback. loadDetail calls
		// isShowing on it, so it must be non-null before loading.
		progressDialog = KKHelper.showProgreeDialog(this);

		medicalCaseLayout = (RelativeLayout) findViewById(R.id.medicalCaseLayout);
		tv_medicalcaseDate = (TextView) findViewById(R.id.tvCaseDate);
		tv_medicalcaseTitle = (TextView) findViewById(R.id.tvCaseText);

		imagListView = (HorizontalListView) findViewById(R.id.hlvImages);
		imageListAdapter = new ImageListAdapter(this);

		medicalCaseLayout.setOnClickListener(this);

		loadDetail();

		// Hiding the keyboard uses mMsgText's window token, so this comes after mMsgText is bound.
		softKeyboard(false);

	}

	/**
	 * Routes results from the report, chat, user picker, gallery and camera screens. For the
	 * report and chat screens, the child must finish with a result code equal to the request code
	 * for the case to be reloaded. For the gallery and camera, -1 is Activity.RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isOnResult = true;
		switch (requestCode) {

		case REQUEST_CODE_WRITE_REPORT:

			if (resultCode == REQUEST_CODE_WRITE_REPORT) {

				loadDetail();

			}
			break;
		case REQUEST_CODE_GROUP_CHAT:
			if (resultCode == REQUEST_CODE_GROUP_CHAT) {

				loadDetail();

			}
			break;

		case REQUEST_CODE_CHOOSE_CHAT_USERS:
			// Only the user picker's success result carries the "userids" and "usernames" extras
			// read below.
			if (resultCode == ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK) {
				// update chat group info
				Bundle bundle = data.getExtras();
				String userids = bundle.getString("userids");
				String usernames = bundle.getString("usernames");

				// Reuses the existing dialog when there is one, so only one progress dialog is on
				// screen while the group is created.
				if (progressDialog != null)
					progressDialog.show();
				else
					progressDialog = KKHelper.showProgreeDialog(this);

				// On success the new group id opens the chat page at once. On failure the dialog
				// is just dismissed and the user stays here.
				BizLayer.getInstance()
						.getChatModule()
						.createChatGroupForMeicalcase(userids, usernames,
								medicalcaseEntity, this,
								new CreateGroupHanlder() {

									@Override
									public void OnCreateGroupOK(String groupId) {

										progressDialog.dismiss();
										KKHelper.showToast("发起会诊成功!");
										gotoChatPage(groupId);
									}

									@Override
									public void onGotDataFailed(
											YaltaError yaltaError) {
										progressDialog.dismiss();

									}
								});

			}
			break;
		case GET_PICTURE: {
			Log.i("LGC", "CHOOSE_CHAT_USERS");
			if (resultCode == -1) {

				Uri uri = data.getData();
				String path = getAbsoluteImagePath(uri);
				if (path != null) {
					initSendImageMessageEntiry(path);
				} else {
					KKHelper.showToast("解析图片路径失败");
				}

			}
			break;
		}

		// Prefers the file the camera wrote to fileUri. Otherwise it uses a returned URI, and as a
		// last resort inserts the bitmap from the "data" extra into MediaStore to obtain a URI and
		// a path.
		case CAPTURE_PICTURE:

			if (resultCode == -1) {

				Uri uri = null;
				String path = null;
				if (fileUri != null) {
					uri = fileUri;

					// If MediaStore has no DATA row for the output URI, the URI's own path is used
					// as the file path.
					path = getAbsoluteImagePath(uri);
					if (path == null) {
						path = uri.getPath();
					}

				} else if (data != null) {
					uri = data.getData();
					if (uri != null) {
						path = getAbsoluteImagePath(uri);
					} else {
						// A returned Bitmap in the "data" extra has no file yet. insertImage
						// stores it and returns a content URI string that the path lookup can then
						// resolve.
						Bundle b = data.getExtras();
						if (b != null) {
							Bitmap bm = (Bitmap) b.get("data");
							uri = Uri.parse(MediaStore.Images.Media
									.insertImage(getContentResolver(), bm,
											null, null));
							path = getAbsoluteImagePath(uri);
						}
					}
				}
				if (path != null) {
					Log.i("LGC", "path!=null");
					initSendImageMessageEntiry(path);
				} else {
					Log.i("LGC", "path==null");
					KKHelper.showToast("解析图片路径失败");
				}

			}

			break;
		}

	}

	/**
	 * Resolves a content URI to a file path through MediaStore's DATA column. A matching row gives
	 * that column, an empty result falls back to uri.getPath(), and a null cursor gives null,
	 * which the callers report with a toast.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = managedQuery(uri, proj, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index);
			} else {
				imagePath = uri.getPath();

			}
		}

		return imagePath;
	}

	/**
	 * Builds a picture reply from a local file path, records it in the local message table and in
	 * the list, then sends it. medicalcaseEntity must already be loaded because the case id is
	 * read from it.
	 */
	private void initSendImageMessageEntiry(String filePath) {

		MessageEntity chatDetail = new MessageEntity();
		chatDetail.setSendDate(new Date());
		chatDetail.setSender(BizLayer.getInstance().getUserModule()
				.getCurrentAccount().getUser());
		chatDetail.setType(ChatModule.MESSAGE_TYPE_CODE_PICTURE);
		chatDetail.setImageFileUrl(filePath);

		chatDetail.setMedicalcaseId(medicalcaseEntity.getMedicalcaseId());
		chatDetail.setIsAppend(false);
		// The row is inserted before sending, so the message is stored locally even if sendReply
		// fails.
		DBLayer.getInstance().getDaoSession().getMessageEntityDao()
				.insert(chatDetail);
		AddChatContent(chatDetail);
		softKeyboard(false);

		// A fresh dialog that addReplyHandler dismisses when the send finishes.
		progressDialog = KKHelper.showProgreeDialog(this);

		sendMessage(chatDetail);

	}

	/**
	 * Handles the panel and header buttons. Report and session actions also close the next-step
	 * area afterwards.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibNextStep:

			llNextStepArea
					.setVisibility(llNextStepArea.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);

			break;
		case R.id.btnCatch:
			pickupMedicalcase();
			break;

		case R.id.btnDiagnose:
			// The chat page opens only when the case already has a non-empty group id. Otherwise
			// the tap does nothing.
			if (medicalcaseEntity.getChatGroupId() != null
					&& !"".equals(medicalcaseEntity.getChatGroupId())) {
				gotoChatPage(medicalcaseEntity.getChatGroupId());
			}
			break;
		case R.id.medicalCaseLayout:

			// Expands to the measured full height or shrinks to the collapsed height set in
			// configureMedicalCaseUI, then flips isExpand to match.
			if (isExpand) {
				setMedicalCaseLayoutShrink();

			} else {
				setMedicalCaseLayoutExpand();

			}
			isExpand = isExpand ? false : true;
			break;
		case R.id.btnGotoSession:

			gotoSessionPageOrSelectUserPage();

			llNextStepArea.setVisibility(View.GONE);
			break;
		case R.id.btnGotoReport:
			// The report screen gets the case id, the patient's user id and the skip-consult flag.
			// Its result is handled under REQUEST_CODE_WRITE_REPORT.
			Intent intent = new Intent(this, WriteReportActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", medicalcaseId);
			bundle.putString("userId", medicalcaseEntity.getUserId());
			intent.putExtra(WriteReportActivity.EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION, true);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_WRITE_REPORT);

			llNextStepArea.setVisibility(View.GONE);

			break;
		}
	}

	private void goToDiagnose() {
		Intent intent = new Intent(this, ChatDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Asks the server to assign this case to the current doctor. Success switches to the reply
	 * input and reloads, and failure shows the server's message on the disabled pick-up button.
	 */
	private void pickupMedicalcase() {
		BizLayer.getInstance().getMedicalcaseModule()
				.acceptAsk(medicalcaseId, this, new SimpleHttpResponseHandler() {

					@Override
					public void onSuccess() {

						ibNextStep.setVisibility(View.VISIBLE);
						llCatch.setVisibility(View.GONE);
						llInputView.setVisibility(View.VISIBLE);
						llExpired.setVisibility(View.GONE);

						HUDHelper.getInstance().showSuccessHUD(
								MedicalcaseDetailActivity.this, "您成功接收了该病历");

						// Shown so the reload started on the next line shows progress. The
						// loadDetail callback dismisses it.
						progressDialog = KKHelper
								.showProgreeDialog(MedicalcaseDetailActivity.this);

						loadDetail();

					}

					@Override
					public void onFailure(YaltaError error) {
						btnCatch.setText(error.getYaltaMessage());
						btnCatch.setEnabled(false);
					}
				});
	}

	/**
	 * Chooses the visible panels from the case state in a fixed order: picked up by another doctor
	 * (unless invited), solved, picked up by this doctor, or still open. The checks after the
	 * chain then override the report button, the session label and the next-step button.
	 */
	protected void configureUI() {
		if (medicalcaseEntity != null) {

			// Example: pickupDoctorId "A", current user "B" and isinvited false lock the screen
			// with the taken label, even if the case is also solved, because this branch is tested
			// first.
			if (medicalcaseEntity.getPickupDoctorId() != null
					&& !medicalcaseEntity
							.getPickupDoctorId()
							.equals(BizLayer.getInstance().getUserModule()
									.getCurrentAccount().getUser().getUserId())
					&& isinvited == false) {
				// 病历已被抢了
				btnCatch.setText("已被抢答");
				btnCatch.setEnabled(false);

				llCatch.setVisibility(View.VISIBLE);
				llInputView.setVisibility(View.GONE);
				llExpired.setVisibility(View.GONE);
			} else if (medicalcaseEntity.getIsSolved()) {
				// 病历已关闭
				btnCatch.setText("问题已关闭");
				btnCatch.setEnabled(false);
				isContinued = false;

				llCatch.setVisibility(View.VISIBLE);
				llInputView.setVisibility(View.GONE);
				llExpired.setVisibility(View.GONE);

			} else if (medicalcaseEntity.getIsPickedUp() != null
					&& medicalcaseEntity.getIsPickedUp()) {
				// 病历已被自己抢了

				if (medicalcaseEntity.getChatGroupId() != null
						&& !"".equals(medicalcaseEntity.getChatGroupId())) {

					// With a chat group but no report, the diagnose button is shown in place of
					// the input so the doctor goes to the chat. Once a report exists, direct
					// replies are allowed again.
					if (medicalcaseEntity.getReport() == null){
						
						Log.i("LGC", "getReport()");
						
						btnCatch.setVisibility(View.GONE);
						ibNextStep.setVisibility(View.GONE);

						mBtnDiagnose.setVisibility(View.VISIBLE);

						llInputView.setVisibility(View.GONE);
						llExpired.setVisibility(View.GONE);
					}else{
						
						ibNextStep.setVisibility(View.GONE);

						llCatch.setVisibility(View.GONE);
						llInputView.setVisibility(View.VISIBLE);
						llExpired.setVisibility(View.GONE);
						
					}

				} else {

					// Picked up without a chat group, so the next-step menu is offered for
					// starting a consultation or writing a report.
					ibNextStep.setVisibility(View.VISIBLE);

					llCatch.setVisibility(View.GONE);
					llInputView.setVisibility(View.VISIBLE);
					llExpired.setVisibility(View.GONE);
				}
			} else {
				// 病历未被抢
				btnCatch.setText("我来解答");
				btnCatch.setEnabled(true);

				llCatch.setVisibility(View.VISIBLE);
				llInputView.setVisibility(View.GONE);
				llExpired.setVisibility(View.GONE);
			}

			// The report button is offered only while the case has no report.
			if (medicalcaseEntity.getReport() != null) {
				btnGotoReport.setVisibility(View.GONE);
			} else {
				btnGotoReport.setVisibility(View.VISIBLE);
			}

			if (medicalcaseEntity.getChatGroupId() != null) {
				btnGotoSession.setText("会诊室");
			} else {
				btnGotoSession.setText("进入会诊阶段");

			}
			// Normal-type cases and cases whose report has getIsReport set never show the
			// next-step button, whatever the branches above set.
			if (medicalcaseEntity.getType() == MedicalcaseModule.MEDICALCASE_TYPE_NORMAL) {
				findViewById(R.id.ibNextStep).setVisibility(View.GONE);
			}
			if (medicalcaseEntity.getReport() != null) {
				if (medicalcaseEntity.getReport().getIsReport()) {
					findViewById(R.id.ibNextStep).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Fetches the case and rebuilds the whole list. Every reload clears dataSource first, so
	 * nothing is duplicated across reloads triggered by results, pushes or pick-up.
	 */
	private void loadDetail() {

		BizLayer.getInstance()
				.getMedicalcaseModule()
				.getMedicalcaseDetail(medicalcaseId, this,
						new MedicalcaseDetailHandler() {

							@Override
							public void onGotMedicalcaseDetail(
									MedicalcaseEntity medicalcaeEntity) {

								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								// Stored before configureUI and the list builders run, because
								// they all read the field.
								medicalcaseEntity = medicalcaeEntity;

								configureUI();

								dataSource.clear();

								// 主要内容
								configureMedicalCaseUI();

								// The order of these additions sets the display order:
								// append-ask-info messages, a date separator when no team has
								// picked up the case, normal replies, the report, then append
								// messages.
								dataSource.addAll(BizLayer.getInstance()
										.getMedicalcaseModule()
										.getAskInfoAppendMessageListForMedicalcaseId(medicalcaseId));

								// 时间
								if (medicalcaseEntity.getPickedUpTeamId() == null) {
									dataSource.add(new Date());
								}

								// 回复信息
								dataSource.addAll(BizLayer.getInstance()
										.getMedicalcaseModule()
										.getNormalMessageListForMedicalcaseId(
												medicalcaseId));

								// 报告信息
								if (medicalcaseEntity.getReport() != null) {

									dataSource.add(medicalcaseEntity
											.getReport());

								}

								// 追问信息
								dataSource.addAll(BizLayer.getInstance()
										.getMedicalcaseModule()
										.getAppendMessageListForMedicalcaseId(
												medicalcaseId));
								// The adapter needs the case and the patient's avatar to render
								// rows. Resetting the last message time lets it work out its time
								// headers again from the start.
								adapter.setMedicalcaseEntity(medicalcaseEntity);
								adapter.setAvatar(medicalcaeEntity
										.getUserAvatar());
								adapter.setLastMessageTime(null);
								adapter.notifyDataSetChanged();

							}

							@Override
							public void onGotDataFailed(YaltaError yaltaError) {
								progressDialog.dismiss();

							}
						});

	}

	/**
	 * Opens the existing consultation chat when the case has a group. Otherwise it checks the
	 * doctor's team status before offering the user picker that creates one.
	 */
	private void gotoSessionPageOrSelectUserPage() {

		String chatGroupId = medicalcaseEntity.getChatGroupId();
		if (chatGroupId != null) {

			gotoChatPage(chatGroupId);

		} else {

			progressDialog = KKHelper.showProgreeDialog(this);
			BizLayer.getInstance().getUserModule()
					.getMyTeamInfo(this, new MyTeamInfoHandler() {

						@Override
						public void onGotMyTeamInfo(TeamEntity teamEntity,
								int isCheck) {

							progressDialog.dismiss();

							// isCheck is compared against the char constants '2', '0' and '1',
							// meaning their character codes. Any other value shows nothing after
							// the dialog closes.
							switch (isCheck) {
							case '2':
								// 成功
								gotoSelectUserPage();
								break;
							case '0':
								// 失败
								AlertDialog.Builder tDialog = new AlertDialog.Builder(
										MedicalcaseDetailActivity.this);
								tDialog.setIcon(R.drawable.infoicon);
								tDialog.setTitle("错误");
								tDialog.setMessage("您尚未加入团队");

								tDialog.setNegativeButton("确定", null);
								tDialog.show();

								break;
							case '1':

								AlertDialog.Builder tDialog3 = new AlertDialog.Builder(
										MedicalcaseDetailActivity.this);
								tDialog3.setIcon(R.drawable.infoicon);
								tDialog3.setTitle("错误");
								tDialog3.setMessage("您加入团队审核还未通过请稍后");

								tDialog3.setNegativeButton("确定", null);
								tDialog3.show();

								break;

							}

						}

						@Override
						public void onGotDataFailed(YaltaError yaltaError) {
							progressDialog.dismiss();

						}
					});

		}
	}

	/**
	 * Opens the group chat for this case as a consultation. The result comes back under
	 * REQUEST_CODE_GROUP_CHAT, which reloads the case when the chat returns that code.
	 */
	private void gotoChatPage(String groupId) {
		Intent intent = new Intent(this, ChatDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("medicalcaseId", medicalcaseId);
		b.putString("groupId", groupId);
		b.putInt("sessionType", 2);
		b.putBoolean("isinvited", isinvited);		
		b.putBoolean("isOpendAsConsulation", true);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_CODE_GROUP_CHAT);

	}

	/**
	 * The picker's result arrives under REQUEST_CODE_CHOOSE_CHAT_USERS with the chosen ids and
	 * names, which onActivityResult uses to create the group.
	 */
	private void gotoSelectUserPage() {

		Intent intent = new Intent(this, ChatUserAddActivity.class);
		Bundle b = new Bundle();
		b.putString("medicalcaseId", medicalcaseId);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_CHAT_USERS);

	}

	/**
	 * Appends one new reply to the end of the list and refreshes the adapter. Null is ignored.
	 */
	private void AddChatContent(MessageEntity chatDetail) {

		if (chatDetail != null) {

			dataSource.add(chatDetail);
			adapter.setLastMessageTime(null);
			adapter.notifyDataSetChanged();

			medicalcaseListView.setSelection(medicalcaseListView.getBottom());
		}

	}

	/**
	 * Cancels the pending tick and schedules one RECORD_REALTIME message after 200 ms. A fresh
	 * TimerTask is built because a cancelled or already used task cannot be scheduled again.
	 */
	private void refreshRecordTime() {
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

	/**
	 * Stops and frees the recorder, then computes the whole seconds recorded from the chronometer
	 * base. Example: a hold of 2,700 ms gives 2700/1000 = 2.
	 */
	private void completeRecord(boolean isCancel) {
		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such as
		// after a very short press. The exception is caught so that release still runs.
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecordTime.stop();
		recordCount = (int) ((SystemClock.elapsedRealtime() - mRecordTime
				.getBase()) / 1000);

		Log.v("TimeCount", Long.toString(recordCount));
		mRecordTime.setBase(SystemClock.elapsedRealtime());
		// Cleared so touchRecord's null check skips the completion step when no recording is
		// active.
		mRecorder = null;
	}

	/**
	 * Inflates the full-screen recording overlay and binds the chronometer and tip views. The
	 * chronometer must be bound here before touchRecord starts it.
	 */
	private void showPopWindow(View parent) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.record_window, null);

		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		recordSize = (ImageView) popView.findViewById(R.id.record_size);
		mRecordTime = (Chronometer) popView.findViewById(R.id.record_time);
		mRecordTip = (ImageView) popView.findViewById(R.id.record_img_tip);
		mRecordImgCancel = (ImageView) popView
				.findViewById(R.id.record_cancel_tip);
		mRecordTextTip = (TextView) popView.findViewById(R.id.chat_cancel_tip);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/**
	 * Press-and-hold voice recording. Press starts the overlay and the recorder, and release or
	 * cancel stops them. Returning true consumes every event, so the button keeps receiving the
	 * move and up events.
	 */
	View.OnTouchListener touchRecord = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				mRecord.setBackgroundResource(R.drawable.chat_record_hover);
				mRecord.setText(getString(R.string.chat_record_down_tip));
				showPopWindow(v);
				mRecordFile = AudioUtil.getAudioFile();
				// The recorder is configured for microphone input, 3GP output and AMR-NB encoding.
				// The output file must be set before prepare.
				mRecorder = new MediaRecorder();

				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mRecordFile);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.getMaxAmplitude();
				// If prepare fails, the recorder is released and the overlay closed, so the later
				// up event finds mRecorder null and sends nothing.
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
				refreshRecordTime();
			}
			// Release and cancel both stop recording, but only a real release (ACTION_UP) of more
			// than one whole second sends. Example: 1,900 ms gives recordCount 1 and is dropped,
			// while 2,100 ms gives 2 and is sent.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {

				mRecord.setBackgroundResource(R.drawable.chat_record);
				mRecord.setText(getString(R.string.chat_record_up_tip));
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (mRecorder != null) {
					completeRecord(false);
					if (recordCount > 1 && !isCancel
							&& event.getAction() == MotionEvent.ACTION_UP) {
						// The audio file is sent as a Base64 string in the content field, and its
						// local path and duration are stored with it for playback.
						content = Base64ConvertUtil
								.convertFileToString(mRecordFile);
						{
							MessageEntity chatDetail = new MessageEntity();
							chatDetail.setSendDate(new Date());
							chatDetail.setContent(content);
							chatDetail.setVoiceSeconds(recordCount);
							chatDetail.setRecordFileUrl(mRecordFile);
							chatDetail
									.setMedicalcaseId(medicalcaseId);

							chatDetail
									.setSender(BizLayer.getInstance()
											.getUserModule().getCurrentAccount()
											.getUser());
							chatDetail.setType(ChatModule.MESSAGE_TYPE_CODE_RECORD);
							DBLayer.getInstance().getDaoSession()
									.getMessageEntityDao().insert(chatDetail);
							AddChatContent(chatDetail);
							softKeyboard(false);
							sendMessage(chatDetail);
						}

					}
				}

			}
			return true;
		}
	};

	/**
	 * Picks the list's stacking mode from the size of msgHashMap (stack from the bottom above four
	 * entries), then posts the reply. addReplyHandler only dismisses the progress dialog.
	 */
	private void sendMessage(MessageEntity message) {

		if (msgHashMap != null && msgHashMap.size() > 4) {
			medicalcaseListView.setStackFromBottom(true);
		} else {
			medicalcaseListView.setStackFromBottom(false);
		}
		BizLayer.getInstance().getMedicalcaseModule()
				.sendReply(message, this, addReplyHandler);
	}

	/**
	 * Tapping the text box closes the photo picker panel when it is open.
	 */
	View.OnClickListener clTextFocus = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (isAddImageVisiable) {

				isAddImageVisiable = false;
				mAddPhoto.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Toggles between the text input and the hold-to-record button. It closes the photo panel
	 * first and shows or hides the keyboard to match the new mode.
	 */
	View.OnClickListener clModeSwitch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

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

			isTextMode = !isTextMode;
		}
	};

	/**
	 * Shows or hides the gallery and camera panel, hiding the keyboard so the panel is not
	 * covered.
	 */
	View.OnClickListener clPhotoSelect = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			softKeyboard(false);
			if (isAddImageVisiable) {
				mAddPhoto.setVisibility(View.GONE);
			} else {
				mAddPhoto.setVisibility(View.VISIBLE);
			}
			isAddImageVisiable = !isAddImageVisiable;
		}
	};

	/**
	 * Opens any app that can return an image. The chosen URI is handled under GET_PICTURE.
	 */
	View.OnClickListener clPicture = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, GET_PICTURE);

		}
	};

	/**
	 * Devices without a camera ignore the tap. Otherwise the photo is written to a new output URI
	 * that is kept in fileUri for onActivityResult.
	 */
	View.OnClickListener clCapture = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (ImageUtil.checkIsHasCamera(MedicalcaseDetailActivity.this)) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				fileUri = ImageUtil.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(intent, CAPTURE_PICTURE);
			}
		}
	};

	/**
	 * Sends trimmed, non-empty text. All-whitespace input is ignored and the box keeps its text.
	 */
	View.OnClickListener clTextSend = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			String txtContent = mMsgText.getText().toString().trim();

			if (txtContent.length() > 0) {

				MessageEntity chatDetail = new MessageEntity();
				chatDetail.setSendDate(new Date());
				chatDetail.setContent(txtContent);
				chatDetail.setSender(BizLayer.getInstance().getUserModule()
						.getCurrentAccount().getUser());
				chatDetail.setType(ChatModule.MESSAGE_TYPE_CODE_TEXT);
				chatDetail.setMedicalcaseId(medicalcaseEntity.getMedicalcaseId());
				chatDetail.setIsAppend(false);

				// Stored locally and shown in the list before the network send, and the box is
				// cleared right after the send is started.
				DBLayer.getInstance().getDaoSession().getMessageEntityDao()
						.insert(chatDetail);
				AddChatContent(chatDetail);

				sendMessage(chatDetail);

				mMsgText.setText("");

			}

		}
	};

	public String getMedicalcaseId() {
		return medicalcaseId;
	}

	public void setMedicalcaseId(String medicalcaseId) {
		this.medicalcaseId = medicalcaseId;
	}

	public MedicalcaseEntity getMedicalcaseEntity() {
		return medicalcaseEntity;
	}

	public void setMedicalcaseEntity(MedicalcaseEntity medicalcaseEntity) {
		this.medicalcaseEntity = medicalcaseEntity;
	}

	/**
	 * Showing forces the keyboard open with toggleSoftInput. Hiding uses mMsgText's window token,
	 * so it needs the input view bound.
	 */
	private void softKeyboard(boolean isShow) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {

			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					mMsgText.getWindowToken(), 0);

		}

	}

	/**
	 * Clears isContinued when the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isContinued = false;
	}

	/**
	 * Stops the recording timer thread. The timer cannot schedule tasks after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Fills the case header with the text, the patient's sex and age, the send date and the image
	 * strip. After a 100 ms delay, so the layout pass has run, it measures the full height and
	 * collapses the header.
	 */
	private void configureMedicalCaseUI() {

		Log.d(tag, "tv_medicalcaseTitle before:"
				+ tv_medicalcaseTitle.getHeight());
		Log.d(tag, "tv_medicalcaseTitle before:"
				+ tv_medicalcaseTitle.getMeasuredHeight());

		tv_medicalcaseTitle.setText("    " + medicalcaseEntity.getText() + " ( 性别:"
				+ medicalcaseEntity.getPatientSex() + ",年龄:"
				+ medicalcaseEntity.getPatientAge() + " ) ");

		tv_medicalcaseTitle.postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, 100);

		Log.d(tag, "tv_medicalcaseTitle after:"
				+ tv_medicalcaseTitle.getHeight());
		Log.d(tag, "tv_medicalcaseTitle after:"
				+ tv_medicalcaseTitle.getMeasuredHeight());

		// 时间
		tv_medicalcaseDate.setText(DateUtil.toDataString(medicalcaseEntity
				.getSendDate()));

		// 图片
		imageListAdapter.setList(ImageUtil.splitUrls(medicalcaseEntity
				.getImgUrls()));
		imagListView.setAdapter(imageListAdapter);
		imageListAdapter.notifyDataSetChanged();
		// The image strip is hidden when the case has no image URLs.
		if (imageListAdapter.getList().size() > 0) {
			imagListView.setVisibility(View.VISIBLE);
		} else {
			imagListView.setVisibility(View.GONE);

		}
		// Heights are read after a delay because they are only valid after the new text and images
		// have been laid out.
		medicalCaseLayout.postDelayed(new Runnable() {

			@Override
			public void run() {

				Log.d(tag, "tv_medicalcaseTitle posted:"
						+ tv_medicalcaseTitle.getHeight());
				Log.d(tag, "tv_medicalcaseTitle posted:"
						+ tv_medicalcaseTitle.getMeasuredHeight());
				// Keeps the largest height seen, starting at 50 px. Example: the first load
				// measures 300 px. A later reload, taken while the header is collapsed, measures
				// the smaller collapsed height, so the stored 300 is kept for expanding.
				if (medicalCaseLayout.getHeight() > medicalCaseWRAPHeight) {
					medicalCaseWRAPHeight = medicalCaseLayout.getHeight();
				}

				// The collapsed height is whatever Util.dip2px returns for 57 dp, and isExpand is
				// reset so the next tap expands.
				medicalCaseHeight = Util.dip2px(MedicalcaseDetailActivity.this,
						57);
				setMedicalCaseLayoutShrink();
				isExpand = false;

			}
		}, 100);

	}

	/**
	 * 展开
	 */
	private void setMedicalCaseLayoutExpand() {

		// Sets the header to the largest measured height. Before any measurement runs, this is the
		// initial 50 px.
		ViewGroup.LayoutParams lp = medicalCaseLayout.getLayoutParams();
		lp.height = medicalCaseWRAPHeight;
		medicalCaseLayout.setLayoutParams(lp);
		medicalCaseLayout.invalidate();

	}

	/**
	 * 收缩
	 */
	private void setMedicalCaseLayoutShrink() {

		// Sets the header to the collapsed height computed in configureMedicalCaseUI or
		// setupMedicalView.
		ViewGroup.LayoutParams lp = medicalCaseLayout.getLayoutParams();
		lp.height = medicalCaseHeight;
		medicalCaseLayout.setLayoutParams(lp);
		medicalCaseLayout.invalidate();
	}

	/**
	 * 计算缩起高度并收缩
	 */
	private void setupMedicalView() {

		// Here the collapsed height comes from 50 dp, unlike the 57 dp used after a load.
		medicalCaseHeight = Util.dip2px(this, 50);

		Log.i("LGC", "medicalCaseWRAPHeight=" + medicalCaseWRAPHeight
				+ ",medicalCaseHeight=" + medicalCaseHeight);
		setMedicalCaseLayoutShrink();

	}

	/**
	 * Full header height in pixels, updated only upward by the posted measurement in
	 * configureMedicalCaseUI.
	 */
	private int medicalCaseWRAPHeight = 50;

	/**
	 * True while the header shows its full height. The header click handler and the posted
	 * measurement keep it in step with the layout.
	 */
	private Boolean isExpand = false;
	
	/**
	 * Registered only between onResume and onPause. It reloads the case when a broadcast's
	 * "medicalcaseId" extra equals the case on screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String medicalcaseIdFromPush = intent.getStringExtra("medicalcaseId");
			// Reloads only for broadcasts about the case on screen.
			if (medicalcaseIdFromPush != null && medicalcaseIdFromPush.equals(medicalcaseId)) {
				loadDetail();				
			}
		}
	};
	
	/**
	 * Publishes the open case id in ContextUtil and starts listening for
	 * "android.intent.action.CaseNewTask" broadcasts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ContextUtil.MedicalcaseIdNowChatting = medicalcaseId;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.CaseNewTask");
		registerReceiver(mReceiver, intentFilter);
		  
	}
	
	/**
	 * Clears the published case id and unregisters the receiver. This must stay paired with the
	 * registration in onResume, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ContextUtil.MedicalcaseIdNowChatting = "";
		
		unregisterReceiver(mReceiver);
		
	}	

}
