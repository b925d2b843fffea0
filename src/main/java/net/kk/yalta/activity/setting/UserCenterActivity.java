/*
 * Shows the signed-in doctor's profile and counters, and opens related screens when a row or
 * counter is tapped. onCreate binds the views and listeners, then fills them through configUI from
 * the doctor record of the current account. onStart then calls loadMyInfo, whose success callback
 * replaces doctorEntity and runs configUI again. doctorEntity is the state that display and click
 * handling share, and onClick ignores taps that need it while it is still null.
 */
package net.kk.yalta.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.UILayer;
import net.kk.yalta.activity.rank.CaseAndReviewListActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyInfoHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.DoctorEntity;

/**
 * 用户中心  
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvDoctorName;
	private TextView tvDoctorTeamName;
	private TextView tvFavorites;
	private TextView tvSolves;
	private TextView tvGoodRates;
	private TextView tvBadge;
	private LinearLayout layout_favorites;
	private LinearLayout layout_solves;
	private LinearLayout layout_tanks; 
	private ImageButton ibSetting;

	private ImageView ivAvatar;

	private String doctorId;
	/**
	 * Doctor record shown on screen. onCreate sets it from the current account, and each
	 * successful loadMyInfo result replaces it. While it is null, configUI draws nothing and the
	 * data-dependent taps are ignored.
	 */
	private DoctorEntity doctorEntity;

	private TableRow tablerow_team;
	private TableRow tablerow_qrcode;
	private TableRow tablerow_spicial;
 
	private TextView tvTeamName;
	private TextView tvDepartment;
	private TextView tvWorkTime;
	private TextView tvHospital;
	private TextView tvTitle;
	private TextView tvSpecial;
	private TextView tv_uc_of_idcode;
	private LinearLayout uc_layout_statics;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		bindBackButton();
		// setupView must run before addListener and configUI, because both of them dereference the
		// view fields it assigns.
		setupView();
		addListener();
		// Any exception while reading the account chain, such as a null account or user, is caught
		// and printed. doctorEntity then stays null and the screen stays empty until loadMyInfo
		// succeeds.
		try {
			doctorEntity = BizLayer.getInstance().getUserModule()
					.getCurrentAccount().getUser().getDoctor();
			configUI();
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, not only on first creation, so edits made on
		// screens opened from here show up when the user comes back.
		loadMyInfo();
	}

	/**
	 * 为界面功能按钮添加监听器
	 */
	private void addListener() {
		// Every registered view is routed to the single onClick below, which branches on the view
		// id.
		ibSetting.setOnClickListener(this);
		layout_favorites.setOnClickListener(this);
		layout_solves.setOnClickListener(this);
		layout_tanks.setOnClickListener(this);
		uc_layout_statics.setOnClickListener(this);

		tablerow_spicial.setOnClickListener(this);
		tablerow_team.setOnClickListener(this);
		tablerow_qrcode.setOnClickListener(this);
	}

	/**
	 * 初始化界面UI控件并绑定属性
	 */
	private void setupView() {
		// Field names such as tanks and spicial are kept as they are; each one matches its layout
		// id.
		tvDoctorName = (TextView) findViewById(R.id.tv_pc_DoctorName);
		ivAvatar = (ImageView) findViewById(R.id.iv_pc_Avatar);
		tvDoctorTeamName = (TextView) findViewById(R.id.tv_pc_DoctorTeamName);
		tvFavorites = (TextView) findViewById(R.id.tvFavorites);
		tvSolves = (TextView) findViewById(R.id.tvSolves);
		tvGoodRates = (TextView) findViewById(R.id.tvGoodRates);
		tvBadge = (TextView) findViewById(R.id.tvBadge);
		// User other info
		tvTeamName = (TextView) findViewById(R.id.uc_tv_ofteamname);
		tvDepartment = (TextView) findViewById(R.id.tv_uc_of_deparment);
		tvWorkTime = (TextView) findViewById(R.id.uc_tv_ofworktime);
		tvHospital = (TextView) findViewById(R.id.uc_tvmyhosipatal);
		tvTitle = (TextView) findViewById(R.id.uc_tv_of_title);
		tvSpecial = (TextView) findViewById(R.id.tv_uc_ofspecial);
		tv_uc_of_idcode = (TextView) findViewById(R.id.tv_uc_of_idcode);
		ibSetting = (ImageButton) findViewById(R.id.ibSetting);

		layout_favorites = (LinearLayout) findViewById(R.id.uc_layout_favorites);
		layout_solves = (LinearLayout) findViewById(R.id.uc_layout_solves);
		layout_tanks = (LinearLayout) findViewById(R.id.uc_layout_tanks);
		uc_layout_statics = (LinearLayout) findViewById(R.id.uc_layout_statics);

		tablerow_team = (TableRow) findViewById(R.id.tablerow_team);
		tablerow_spicial = (TableRow) findViewById(R.id.tablerow_spicial);
		tablerow_qrcode = (TableRow) findViewById(R.id.tablerow_qrcode);
	}

	/**
	 * 显示用户个人信息
	 */
	private void configUI() {
		// Without a doctor record, every view keeps whatever it showed before.
		if (doctorEntity != null) {
			/**
			 * 姓名 头像 团队名
			 */
			tvDoctorName.setText(doctorEntity.getName());
			tvFavorites.setText(doctorEntity.getFavoriteCount() + "");
			tvSolves.setText(doctorEntity.getSolvedNum() + "");
			// A rate of exactly "0%" leaves the field blank instead of showing zero.
			if ("0%".equals(doctorEntity.getRate())) {
				tvGoodRates.setText("");
			} else {
				tvGoodRates.setText(doctorEntity.getRate() + "");
			}
			/**
			 * 医院 科室 工作年限 获得荣誉 擅长
			 */
			if (doctorEntity.getHospitalName() == null
					|| "".equals(doctorEntity.getHospitalName())
					|| "null".equals(doctorEntity.getHospitalName())) {
				// A hospital name that is null, empty or the literal text "null" counts as
				// missing.
				tvHospital.setText("暂无医院");
			} else {
				tvHospital.setText(doctorEntity.getHospitalName());
			}

			if (doctorEntity.getDepartmentName() == null
					|| "".equals(doctorEntity.getDepartmentName())
					|| "null".equals(doctorEntity.getDepartmentName())) {
				// Department names follow the same three missing cases as hospital names.
				tvDepartment.setText("暂无科室");
			} else {
				tvDepartment.setText(doctorEntity.getDepartmentName());
			}

			tvWorkTime.setText(doctorEntity.getCareer());
			tvTitle.setText(doctorEntity.getTitle());

			tvBadge.setText(doctorEntity.getRank() + "");
			tvSpecial.setText(doctorEntity.getSpecial());
			tv_uc_of_idcode.setText(doctorEntity.getIdcode());

			// Only null or empty count as a missing team here. In that case both the header and
			// the table row show the placeholder, and the arrow is hidden, which signals there is
			// no team page to open.
			if (doctorEntity.getTeamName() == null
					|| "".equals(doctorEntity.getTeamName())) {
				tvDoctorTeamName.setText("暂无团队");
				tvTeamName.setText("暂无团队");
				findViewById(R.id.uc_iv_teamname_arrow).setVisibility(View.GONE);
			} else {
				tvDoctorTeamName.setText(doctorEntity.getTeamName());
				tvTeamName.setText(doctorEntity.getTeamName());
				findViewById(R.id.uc_iv_teamname_arrow).setVisibility(
						View.VISIBLE);
			}
			// ImageLoader fetches the avatar from the URL in getImg and sets it on ivAvatar.
			ImageLoader.getInstance().displayImage(doctorEntity.getImg(),
					ivAvatar);
		}

	}

	/**
	 * 加载用户个人信息
	 */
	private void loadMyInfo() {
		// A failure is ignored, so whatever configUI drew last stays on screen.
		BizLayer.getInstance().getUserModule()
				.getMyInfo(this, new MyInfoHandler() {

					@Override
					public void onGotDoctorDetail(DoctorEntity doctor) {
						doctorEntity = doctor;
						configUI();
					}

					@Override
					public void onGotDataFailed(YaltaError error) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		// The favorites, team, speciality and settings taps do not read doctorEntity, so they
		// still work before any record has loaded.
		if (doctorEntity == null && (id == R.id.uc_layout_solves || id == R.id.uc_layout_tanks
				|| id == R.id.uc_layout_statics || id == R.id.tablerow_qrcode)) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back: {
			finish();
			break;
		}
		// All cases below except settings and team read doctorEntity. Those that do are skipped
		// above until onCreate or loadMyInfo has set it.
		case R.id.uc_layout_favorites: {// 查看收藏的查房单
			intent = new Intent(this, FavoriteDocumentListActivity.class);
			// The favorites list is keyed by the account's user id, not by a doctorEntity field.
			intent.putExtra("userid", 
					BizLayer.getInstance().getUserModule().getCurrentAccount()
					.getUser().getUserId());
			startActivity(intent);
			break;
		}
		case R.id.uc_layout_solves: {// 查看解决的会诊
			intent = new Intent(this, CaseAndReviewListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"doctorId",
					BizLayer.getInstance().getUserModule().getCurrentAccount()
							.getUser().getUserId());
			// List type 0 here and type 1 on the thanks row select which list
			// CaseAndReviewListActivity shows. Both pass the same user id and rate.
			bundle.putInt("doctorCaseAndReviewListType", 0);
			bundle.putString("rate", doctorEntity.getRate());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.uc_layout_statics: {// 我的统计
			// The statistics row reuses DoctorQRCodeActivity. It passes getTongji as the URL extra
			// and a different title, just as the QR-code row passes getQrcode.
			intent = new Intent(this, DoctorQRCodeActivity.class);
			intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_URL,
					doctorEntity.getTongji());
			intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_TITLE,
					"我的统计");
			startActivity(intent);
			break;
		}
		case R.id.uc_layout_tanks: {// 查看点赞的会诊
			intent = new Intent(this, CaseAndReviewListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(
					"doctorId",
					BizLayer.getInstance().getUserModule().getCurrentAccount()
							.getUser().getUserId());
			bundle.putInt("doctorCaseAndReviewListType", 1);
			bundle.putString("rate", doctorEntity.getRate());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.tablerow_qrcode: {// 我的二维码
			intent = new Intent(this, DoctorQRCodeActivity.class);
			intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_URL,
					doctorEntity.getQrcode());
			intent.putExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_TITLE,
					"二维码");
			startActivity(intent);
			break;
		}
		case R.id.tablerow_team: {// 团队
			// Team navigation is delegated to UILayer instead of building an Intent here.
			UILayer.getInstance().gotoTeamPage(this);
			break;
		}
		case R.id.tablerow_spicial: {// 擅长
			intent = new Intent(this, EditGootAtActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "擅长");
			// The editor gets the speciality text currently on screen and the user-center source
			// constant. onStart reloads the record after the user returns from it.
			bundle.putInt("edit_source", YaltaConstants.SOURCE_EDIT_USERCENTER);
			if (!"".equals(tvSpecial.getText()))
				bundle.putCharSequence("content", tvSpecial.getText()
						.toString());
			else
				bundle.putCharSequence("content", "");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		case R.id.ibSetting: {// 设置
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// The MobclickAgent onResume and onPause calls report this screen's visits to the Umeng
		// analytics SDK.
		super.onResume();
		// 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPause(this);
	}

}
