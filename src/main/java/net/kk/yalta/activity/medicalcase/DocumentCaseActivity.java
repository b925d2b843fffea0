/*
 * Shows one medical case as a header card and a list below it. The card holds the case text with
 * patient sex and age, a date and a horizontal strip of images. The list is built by the adapter
 * from a mixed list of row objects. onCreate reads the case id and case type from the intent,
 * finds the views and then fetches the case detail; the callback fills the card and appends
 * report, evaluation, separator and message rows to dataSource. Tapping the card switches it
 * between a fixed collapsed height and the height measured after layout. The more button opens an
 * action sheet that adds or removes the case from favorites, and isFavorited tracks the current
 * state.
 */
package net.kk.yalta.activity.medicalcase;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.ui.components.ActionSheetWithImageDialog;
import net.kk.ui.components.ActionSheetWithImageDialogListener;
import net.kk.ui.components.ProgressHUD;
import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.adapter.DocumentCaseAdapter;
import net.kk.yalta.adapter.ImageListAdapter;
import net.kk.yalta.bean.ChatDetailLineShow;
import net.kk.yalta.bean.Evaluationinfo;
import net.kk.yalta.bean.NoReporter;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.MedicalcaseDetailHandler;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.ui.components.HorizontalListView;
import net.kk.yalta.utils.DateUtil;
import net.kk.yalta.utils.HUDHelper;
import net.kk.yalta.utils.ImageUtil;
import net.kk.yalta.utils.KKHelper;
import net.kk.yalta.utils.Util;

/*
 * 病例详情页面
 */
public class DocumentCaseActivity extends BaseActivity
		implements View.OnClickListener, DialogInterface.OnCancelListener {
	
	/** The Constant tag. */
	protected static final String tag = "DocumentCaseActivity";
	
	/** The adapter. */
	private DocumentCaseAdapter adapter;
	
	/** The data source. */
	private List<Object> dataSource;

	/** The chat list view. */
	private ListView chatListView;
	
	/** The title. */
	private String title;
	
	/** The medicalcase id. */
	private String medicalcaseId;

	/** The medicalcase layout. */
	private RelativeLayout medicalCaseLayout;
	
	/** The is expand. */
	private Boolean isExpand = false;// 病例信息初始是缩进的。点击病例信息选项后展开为TRUE
	
	/** The medical case height. */
	private int medicalCaseHeight;
	
	/** The medical case wrap height. */
	private int medicalCaseWRAPHeight;

	/** The progress dialog. */
	private ProgressDialog progressDialog;

	/** The title. */
	private TextView tv_title;
	
	/** The tv_medicalcase date. */
	private TextView tv_medicalcaseDate;
	
	/** The tv_case text. */
	private TextView tvCaseText;
	
	/** The imag list view. */
	private HorizontalListView imagListView;
	
	/** The image list adapter. */
	private ImageListAdapter imageListAdapter;

	/** The action sheet with image dialog. */
	private ActionSheetWithImageDialog actionSheetWithImageDialog;
	
	/** The medicalcase entity. */
	private MedicalcaseEntity medicalcaseEntity;
	
	/** The m progress hud. */
	private ProgressHUD mProgressHUD;

	/** The is favorited. */
	private boolean isFavorited = false;

	/** The i btn more. */
	private ImageButton ibMore;
	
	/** The case type. */
	private int caseType = EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE;

	/** The Constant EXTRA_KEY_CASE_TYPE. */
	public static String EXTRA_KEY_CASE_TYPE = "caseType";
	
	/** The Constant EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE. */
	public static int EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE = 1;
	
	/** The Constant EXTRA_KEY_CASE_TYPE_CASE_WITHOUT_PICTURE. */
	public static int EXTRA_KEY_CASE_TYPE_CASE_WITHOUT_PICTURE = 2;

	/* (non-Javadoc)
	 * @see net.kk.yalta.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. getInfo sets caseType before setupView picks the page title from it.
		// setupView creates ibMore, medicalCaseLayout, dataSource and adapter before addListener
		// and the network callback use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documentcase);
		bindBackButton();
		getInfo();
		setupView();
		addListener();
		loadFromNet();
	}

	/**
	 * Setup medical view.
	 */
	private void setupMedicalView() {
		// 病历部分
		tv_medicalcaseDate = (TextView) findViewById(R.id.tvCaseDate);
		tvCaseText = (TextView) findViewById(R.id.tvCaseText);
		// 病历图片部分 横向
		imagListView = (HorizontalListView) findViewById(R.id.hlvImages);
		imageListAdapter = new ImageListAdapter(this);
	}

	/**
	 * Reads the case id, title and case type from the intent.
	 */
	private void getInfo() {
		// Expects the launching intent to carry extras with medicalcaseId; caseType falls back to
		// the with-picture value 1 when that extra is absent.
		Bundle extras = getIntent().getExtras();
		medicalcaseId = extras.getString("medicalcaseId");
		title = extras.getString("title");
		caseType =  getIntent().getIntExtra(EXTRA_KEY_CASE_TYPE, EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE);
	}

	/**
	 * Load from net.
	 */
	private void loadFromNet() {

		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getMedicalcaseModule().getMedicalcaseDetailWithFac(medicalcaseId, this,
				new MedicalcaseDetailHandler() {

					@Override
					public void onGotMedicalcaseDetail(
							MedicalcaseEntity medicalcaseEntity) {
						// The dialog is dismissed in both callbacks; this one checks isShowing
						// first.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// 〖1〗 获取MedicalEntity
						DocumentCaseActivity.this.medicalcaseEntity = medicalcaseEntity;
						// 〖1〗 配置UI[病历卡片部分]
						configureMedicalcaseUI();

						// The report slot is filled only for cases with pictures: the report when
						// present, otherwise a NoReporter placeholder. The without-picture type
						// goes straight to the evaluation row.
						if (caseType == EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE) {
							// 〖2〗 获取报告
							if (DocumentCaseActivity.this.medicalcaseEntity
									.getReport() != null) {
								dataSource.add(DocumentCaseActivity.this.medicalcaseEntity
										.getReport());
							} else {
								dataSource.add(new NoReporter());
							}
						}

						// 〖3〗 获取医患评价
						dataSource.add(new Evaluationinfo());
						
						// 〖4〗 获取--------------------操作日志分隔符
						dataSource.add(new ChatDetailLineShow());
						
						// 〖5〗 获取补充说明
						dataSource.addAll(BizLayer.getInstance().getMedicalcaseModule()
								.getAskInfoAppendMessageListForMedicalcaseId(medicalcaseId));
						
						// 〖6〗 获取日常
						dataSource.addAll(BizLayer
								.getInstance()
								.getMedicalcaseModule()
								.getNormalMessageListForMedicalcaseId(
										medicalcaseId));
						
						// 〖7〗 获取追问
						dataSource.addAll(BizLayer
								.getInstance()
								.getMedicalcaseModule()
								.getAppendMessageListForMedicalcaseId(
										medicalcaseId));
						
						// Rows end up ordered as report or placeholder, evaluation, separator,
						// supplementary notes, daily messages, then follow-ups. For example, a
						// case with pictures, no report, 2 daily messages and no other messages
						// gives NoReporter, Evaluationinfo, ChatDetailLineShow, then the 2
						// messages.
						adapter.setMedicalcaseEntity(DocumentCaseActivity.this.medicalcaseEntity);
						adapter.setLastMessageTime(null);
						adapter.notifyDataSetChanged();

					}

					@Override
					public void onGotDataFailed(YaltaError error) {
						// On failure only the dialog is closed, and the card and list stay empty.
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Configure medicalcase ui.
	 */
	protected void configureMedicalcaseUI() {

		// 疾病病历的内容
		tvCaseText.setText("    " + medicalcaseEntity.getText() +
				" ( 性别:" + medicalcaseEntity.getPatientSex() + ",年龄:" + medicalcaseEntity.getPatientAge() + " ) ");
		
		// 病历日期
		tv_medicalcaseDate.setText(DateUtil.toDataString(medicalcaseEntity.getSendDate()));

		// 图片路径
		imageListAdapter.setList(ImageUtil.splitUrls(medicalcaseEntity.getImgUrls()));
		imagListView.setAdapter(imageListAdapter);
		imageListAdapter.notifyDataSetChanged();

		// The image strip is hidden entirely when splitUrls yields no URLs, so it leaves no empty
		// gap in the card.
		if (imageListAdapter.getList().size() > 0) {
			imagListView.setVisibility(View.VISIBLE);
		} else {
			imagListView.setVisibility(View.GONE);
		}

		// isFavorited is taken from the fetched case so the action sheet label starts out matching
		// the server state.
		isFavorited = medicalcaseEntity.getIsfav();;

		Log.d(tag,
				"tv_medicalcaseTitle before:" + tvCaseText.getHeight());
		Log.d(tag,
				"tv_medicalcaseTitle before:"
						+ tvCaseText.getMeasuredHeight());

		// 在布局绘制后延时测量病历布局的高度
		medicalCaseLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(tag,
						"tv_medicalcaseTitle posted:"
								+ tvCaseText.getHeight());
				Log.d(tag,
						"tv_medicalcaseTitle posted:"
								+ tvCaseText.getMeasuredHeight());
				// medicalCaseWRAPHeight keeps the largest height seen, starting from 0. If the
				// laid-out card measures 300 px it becomes 300, and a later pass that sees the
				// already collapsed card leaves it at 300. This value is the height used when
				// expanding.
				if (medicalCaseLayout.getHeight() > medicalCaseWRAPHeight) {
					medicalCaseWRAPHeight = medicalCaseLayout.getHeight();
				}

				// 收缩时使用固定的标准高度
				medicalCaseHeight = Util.dip2px(
						DocumentCaseActivity.this, 70);
				// The card starts collapsed, which matches isExpand starting as false, so the
				// first tap expands it.
				setMedicalCaseLayoutShrink();
				Log.d(tag,
						"tv_medicalcaseTitle posted:"
								+ tvCaseText.getHeight());
				Log.d(tag,
						"tv_medicalcaseTitle posted:"
								+ tvCaseText.getMeasuredHeight());

			}
		}, 100);
	}

	/**
	 * Adds the listener.
	 */
	private void addListener() {
		// Both listeners route to onClick, which branches on the view id.
		ibMore.setOnClickListener(this);
		medicalCaseLayout.setOnClickListener(this);
	}

	/**
	 * Setup view.
	 */
	private void setupView() {
		// 标题右边的按钮 （目前功能是收藏病例）
		ibMore = (ImageButton) findViewById(R.id.ibMore);

		chatListView = (ListView) findViewById(R.id.chat_list);
		// 疾病病历
		medicalCaseLayout = (RelativeLayout) findViewById(R.id.medicalCaseLayout);
		tv_title = (TextView) findViewById(R.id.tvTitle);

		setupMedicalView(); // 设置疾病病例的UI

		// 完成适配
		dataSource = new ArrayList<Object>();
		// dataSource is the adapter's backing list, so the detail callback appends to it and then
		// calls notifyDataSetChanged.
		adapter = new DocumentCaseAdapter(this, dataSource);
		chatListView.setAdapter(adapter);

		//对于病历卡片的显示是不同的
		if (caseType == EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE) {
			tv_title.setText("病历案例");
		} else {
			tv_title.setText("普通案例");
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medicalCaseLayout:

			// 展开与收缩
			if (isExpand) {
				setMedicalCaseLayoutShrink();
			} else {
				setMedicalCaseLayoutExpand();
			}
			// isExpand is flipped after the resize, so it records the state that was just applied.
			isExpand = isExpand ? false : true;

			break;
		case R.id.ibMore:
			// A new action sheet is built on each tap; its favorite label is set from isFavorited
			// and later read back by the listener.
			actionSheetWithImageDialog = ActionSheetWithImageDialog.show(
					this, true, true, null);
			if (isFavorited) {
				actionSheetWithImageDialog.getTvFavorite().setText("取消收藏");
			} else {
				actionSheetWithImageDialog.getTvFavorite().setText("收藏");
			}
			actionSheetWithImageDialog
					.setListener(new ActionSheetWithImageDialogListener() {

						@Override
						public void onUnFavoriteClickListener() {
						}

						@Override
						public void onFavoriteClickListener() {
							// The choice is made from the label text, not from isFavorited: the
							// add label leads to saveToFavorite, any other text to
							// unSaveToFavorite.
							if (actionSheetWithImageDialog.getTvFavorite()
									.getText().equals("收藏")) {
								// 收藏
								saveToFavorite();
							} else {
								// 取消收藏
								unSaveToFavorite();
							}
						}
					});
			break;

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Save to favorite.
	 */
	private void saveToFavorite() {
		// The HUD gets this activity as its cancel listener, so cancelling it runs onCancel, which
		// dismisses it.
		mProgressHUD = ProgressHUD.show(this, "Loading", true, true, this);
		BizLayer.getInstance().getMedicalcaseModule()
				.addFavoriteAsk(medicalcaseId, this, new SimpleHttpResponseHandler() {

					@Override
					public void onSuccess() {
						mProgressHUD.dismiss();
						// Setting isFavorited here makes the next action sheet show the remove
						// label.
						isFavorited = true;
						HUDHelper.getInstance().showSuccessHUD(
								DocumentCaseActivity.this, "收藏成功");
					}

					@Override
					public void onFailure(YaltaError error) {
						// On failure only the HUD is closed, and isFavorited keeps its old value.
						mProgressHUD.dismiss();
					}
				});

	}

	/**
	 * Un save to favorite.
	 */
	private void unSaveToFavorite() {
		mProgressHUD = ProgressHUD.show(this, "Loading", true, true, this);
		BizLayer.getInstance().getMedicalcaseModule()
				.cancelFavoriteAsk(medicalcaseId, this, new SimpleHttpResponseHandler() {

					@Override
					public void onSuccess() {
						mProgressHUD.dismiss();
						// Clearing isFavorited makes the next action sheet offer adding the case
						// again.
						isFavorited = false;
						HUDHelper.getInstance().showSuccessHUD(
								DocumentCaseActivity.this, "取消收藏成功");
					}

					@Override
					public void onFailure(YaltaError error) {
						// The failure message is shown before the HUD is closed, and isFavorited
						// keeps its old value.
						HUDHelper.getInstance().showSuccessHUD(
								DocumentCaseActivity.this, "取消收藏失败！");
						mProgressHUD.dismiss();
					}
				});

	}

	/**
	 * Sets the medical case layout expand.
	 */
	private void setMedicalCaseLayoutExpand() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) medicalCaseLayout
				.getLayoutParams();
		// The expanded height is the one measured in configureMedicalcaseUI; until that delayed
		// runnable has run it is still 0.
		lp.height = medicalCaseWRAPHeight;
		// setLayoutParams applies the changed height and requests a new layout; invalidate then
		// redraws the card.
		medicalCaseLayout.setLayoutParams(lp);
		medicalCaseLayout.invalidate();
	}

	/**
	 * Sets the medical case layout shrink.
	 */
	private void setMedicalCaseLayoutShrink() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) medicalCaseLayout
				.getLayoutParams();
		// medicalCaseHeight is the 70 dp collapsed height, converted to pixels in
		// configureMedicalcaseUI.
		lp.height = medicalCaseHeight;
		medicalCaseLayout.setLayoutParams(lp);
		medicalCaseLayout.invalidate();

	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// mProgressHUD is the HUD created in saveToFavorite or unSaveToFavorite, which pass this
		// activity as cancel listener, so cancelling closes it here.
		mProgressHUD.dismiss();
	}
}
