/*
 * Lets a doctor fill in or correct profile details and submit them, with an optional avatar and
 * certificate picture. Each row opens a picker or editor with request code 0x11, and
 * onActivityResult copies the returned values into the shared info object and the text views. A
 * status extra of 3 first fetches existing data through loadInfo and configUI. Commit checks the
 * name, then the hospital, department, title and career ids, in that order, before uploading. A
 * successful upload opens GetMoreActivity.
 */
package net.kk.yalta.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.activity.register.GetMoreActivity;
import net.kk.yalta.activity.register.SelectPicActivity;
import net.kk.yalta.activity.setting.EditActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.user.GetDoctorCompleteHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.utils.KKHelper;
import net.kk.yalta.utils.Util;

import org.json.JSONObject;

//完善信息
public class ImproveDataActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "ImproveDataActivity";
	private Button btn_back, btn_commit;
	private RelativeLayout rl_avatar, rl_name, rl_certificate, rl_hospital,
			rl_department, rl_title, rl_career;
	private TextView tv_avatar, tv_name, tv_certificate, tv_hospital, tv_department,
			tv_title, tv_career;
	private ImageView iv_avatar, iv_certificate;
	private Map<String, String> params;
	private ProgressDialog progressDialog;
	/**
	 * Starts empty; loadInfo replaces the whole object with the server copy, and picker results
	 * then overwrite single ids in it. Commit reads ids from here, not from the text views.
	 */
	DoctorInfoVO info = new DoctorInfoVO();
	/**
	 * Null until an avatar is picked in this screen; commit sends a File only when this is neither
	 * null nor empty.
	 */
	private String avatarPath;
	private String certificatePath;
	/**
	 * Read from the launching intent in getInfo, defaulting to 4 when the extra is absent.
	 */
	private int status;
	private JSONObject json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setupView();
		addListener();
		params = new HashMap<String, String>();
		getInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void getInfo() {
		// 获得状态
		status = getIntent().getIntExtra("status", 4);
		// Status 4 hides both image views so the text placeholders show, 3 fetches saved data, and
		// any other value leaves the layout as inflated.
		if (status == 4) {
			iv_avatar.setVisibility(View.GONE);
			iv_certificate.setVisibility(View.GONE);
		} else if (status == 3) {
			loadInfo();
		}
	}

	/**
	 * Must run after info is replaced, since it reads every label from it; ImageLoader fetches
	 * both URLs asynchronously into the now visible image views.
	 */
	private void configUI() {
		tv_career.setText(info.careertext);
		tv_department.setText(info.depttext);
		tv_hospital.setText(info.hospitaltext);
		tv_name.setText(info.truename);
		tv_title.setText(info.titletext);

		tv_avatar.setVisibility(View.GONE);
		tv_certificate.setVisibility(View.GONE);
		iv_avatar.setVisibility(View.VISIBLE);
		iv_certificate.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(info.avatarurl, iv_avatar);
		ImageLoader.getInstance().displayImage(info.certurl, iv_certificate);
	}

	private void loadInfo() {
		// The dialog is dismissed in both callbacks; on failure info keeps its previous contents
		// and no fields change.
		progressDialog = KKHelper.showProgreeDialog(this);
		BizLayer.getInstance().getUserModule()
				.getDoctorCompleteinfo(this, new GetDoctorCompleteHandler() {
					@Override
					public void onGotDataFailed(YaltaError error) {
						progressDialog.dismiss();
					}

					@Override
					public void onGetDoctorCompleteInfo(DoctorInfoVO info) {
						progressDialog.dismiss();
						// Replacing the whole object makes the loaded hospital, department, title
						// and career ids count as filled when commit validates.
						ImproveDataActivity.this.info = info;
						configUI();
					}
				});
	}

	private void addListener() {
		btn_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_certificate.setOnClickListener(this);
		rl_hospital.setOnClickListener(this);
		rl_department.setOnClickListener(this);
		rl_title.setOnClickListener(this);
		rl_career.setOnClickListener(this);
	}

	private void setupView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		tv_name = (TextView) findViewById(R.id.user_info_name);
		tv_avatar = (TextView) findViewById(R.id.user_info_avatar);
		tv_certificate = (TextView) findViewById(R.id.user_info_certificate);
		tv_department = (TextView) findViewById(R.id.user_info_department);
		tv_hospital = (TextView) findViewById(R.id.user_info_hospital);
		tv_title = (TextView) findViewById(R.id.user_info_title);
		tv_career = (TextView) findViewById(R.id.user_info_exp);
		iv_avatar = (ImageView) findViewById(R.id.iv_user_info_avatar);
		iv_certificate = (ImageView) findViewById(R.id.iv_user_info_title_certificate);
		rl_avatar = (RelativeLayout) findViewById(R.id.info_layout_avatar);
		rl_name = (RelativeLayout) findViewById(R.id.info_layout_name);
		rl_hospital = (RelativeLayout) findViewById(R.id.info_layout_hospital);
		rl_certificate = (RelativeLayout) findViewById(R.id.info_layout_certificate);
		rl_department = (RelativeLayout) findViewById(R.id.info_layout_department);
		rl_career = (RelativeLayout) findViewById(R.id.info_layout_exp);
		rl_title = (RelativeLayout) findViewById(R.id.info_layout_title);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit:
			// The name is validated from the text view because the edit result only updates that
			// view. The checks stop at the first missing field, so only one toast appears per tap.
			if ("".equals(tv_name.getText().toString())
					|| "未填写".equals(tv_name.getText().toString())) {
				KKHelper.showToast("真实姓名不能为空");
			} else if (info.hospitalid == null || "".equals(info.hospitalid)) {
				KKHelper.showToast("医院不能为空");
			} else if (info.deptid == null || "".equals(info.deptid)) {
				KKHelper.showToast("科室不能为空");
			} else if (info.titleid == null || "".equals(info.titleid)) {
				KKHelper.showToast("职称不能为空");
			} else if (info.careerid == null || "".equals(info.careerid)) {
				KKHelper.showToast("临床经验不能为空");
			} else {

				// Stays null when no picture was chosen here, and uploadMoreInfo then receives
				// null for that image.
				File avatar = null;
				if (avatarPath == null || "".equals(avatarPath)) {
				} else {
					avatar = new File(avatarPath);

				}
				File cert = null;
				if (certificatePath == null || "".equals(certificatePath)) {
				} else {
					cert = new File(certificatePath);
				}
				try {
					// The dialog is shown inside the try so the FileNotFoundException handler can
					// dismiss it when uploadMoreInfo cannot open a picked file.
					progressDialog = KKHelper.showProgreeDialog(this);
					BizLayer.getInstance()
							.getUserModule()
							.uploadMoreInfo(
									BizLayer.getInstance().getUserModule()
											.getCurrentAccount()
											.getAccessToken(),
									tv_name.getText().toString(), info.provinceid,
									info.cityid, info.hospitalid, info.titleid,
									info.careerid, info.deptid, avatar, cert,
									new SimpleHttpResponseHandler() {
										@Override
										public void onSuccess() {
											progressDialog.dismiss();
											KKHelper.showToast("完善信息成功");
											Intent intent = new Intent(
													ImproveDataActivity.this,
													GetMoreActivity.class);
											// With CLEAR_TOP, if GetMoreActivity is already in the
											// task, the activities above it, this one included,
											// are finished.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("user_status", 2);
											startActivity(intent);
										}

										@Override
										public void onFailure(YaltaError error) {
											progressDialog.dismiss();
										}
									}, this);
				} catch (FileNotFoundException e) {
					progressDialog.dismiss();
					KKHelper.showToast("找不到文件");
					Log.i("LGC", "找不到文件" + e.getMessage());
					e.printStackTrace();
				}
			}
			break;
		case R.id.info_layout_avatar:
			intent = new Intent(this, SelectPicActivity.class);
			// 头像
			intent.putExtra("fromtype", YaltaConstants.FROM_AVATAR);
			// Every launch uses request code 0x11, so onActivityResult tells the results apart
			// only by their result code.
			startActivityForResult(intent, 0x11);
			break;
		case R.id.info_layout_name:
			Intent i = new Intent(this, EditActivity.class);
			i.putExtra("title", getResources().getString(R.string.name));
			startActivityForResult(i, 0x11);
			break;
		case R.id.info_layout_hospital:
			i = new Intent(this, InfoListActivity.class);
			i.putExtra("fromtype", YaltaConstants.FROM_HOSPITAL);
			startActivityForResult(i, 0x11);
			break;
		case R.id.info_layout_department:
			i = new Intent(this, InfoListActivity.class);
			i.putExtra("fromtype", YaltaConstants.FROM_DEPARTMENT);
			startActivityForResult(i, 0x11);
			break;
		case R.id.info_layout_title:
			i = new Intent(this, InfoListActivity.class);
			i.putExtra("fromtype", YaltaConstants.FROM_TITLE);
			startActivityForResult(i, 0x11);
			break;
		case R.id.info_layout_exp:
			i = new Intent(this, InfoListActivity.class);
			i.putExtra("fromtype", YaltaConstants.FROM_CAREER);
			startActivityForResult(i, 0x11);
			break;
		case R.id.info_layout_certificate:
			intent = new Intent(this, SelectPicActivity.class);
			// 证书
			intent.putExtra("fromtype", YaltaConstants.FROM_CER);
			startActivityForResult(intent, 0x11);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results carrying any result code not listed below, a cancel included, change nothing.
		if (requestCode == 0x11) {
			switch (resultCode) {
			case YaltaConstants.RESULT_CODE_FROM_PHOTO: // 相册
				// A gallery result gives a content Uri, which is turned into a file path. The
				// fromtype extra echoed back then decides whether it becomes the avatar or the
				// certificate.
				String path = getAbsoluteImagePath(data.getData());
				selectTypeSource(data.getIntExtra("fromtype", 0), path);
				break;
			case YaltaConstants.RESULT_CODE_FROM_TAKEPICTURE: // 拍照
				selectTypeSource(data.getIntExtra("fromtype", 0),
						data.getStringExtra("wapImg"));
				break;
			case YaltaConstants.RESULT_CODE_EDIT: // 姓名
				tv_name.setText(data.getStringExtra("name"));
				break;
			case YaltaConstants.RESULT_CODE_SELECTHOSPITAL: // 医院
				// The hospital result also carries the city and province ids, which are kept for
				// the upload call.
				info.hospitalid = data.getStringExtra("hospitalid");
				info.cityid = data.getStringExtra("cityid");
				info.provinceid = data.getStringExtra("provinceid");
				tv_hospital.setText(data.getStringExtra("name"));
				break;
			case YaltaConstants.RESULT_CODE_SELECTTITLE: // 职称
				info.titleid = data.getStringExtra("jobtitle");
				tv_title.setText(data.getStringExtra("name"));
				break;
			case YaltaConstants.RESULT_CODE_SELECTCAREER: // 临床经验
				info.careerid = data.getStringExtra("experience");
				tv_career.setText(data.getStringExtra("name"));
				break;
			case YaltaConstants.RESULT_CODE_SELECTDEPARMENT: // 科室
				info.deptid = data.getStringExtra("deptid");
				tv_department.setText(data.getStringExtra("name"));
				break;
			}
		}
	}

	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the DATA column of the first row returned for the Uri and returns it as the file
		// path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/** 根据不同的请求，判断返回的参数源，并显示 */
	private void selectTypeSource(int source, String bmPath) {
		// A source matching neither constant, such as the default 0, drops the path.
		if (source == YaltaConstants.FROM_AVATAR) {
			setAvatarImageView(bmPath);
		} else if (source == YaltaConstants.FROM_CER) {
			setCertificateImageView(bmPath);
		}
	}

	private void setCertificateImageView(String path) {
		tv_certificate.setVisibility(View.GONE);
		// The path is stored before decoding, so commit still uploads it even when the preview
		// below fails.
		certificatePath = path;
		Bitmap upbitmap = setOptionBitmap(path);
		if (upbitmap != null) {
			iv_certificate.setImageBitmap(upbitmap);
			iv_certificate.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, "导入图片失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	private void setAvatarImageView(String path) {
		tv_avatar.setVisibility(View.GONE);
		avatarPath = path;
		Bitmap upbitmap = setOptionBitmap(path);
		if (upbitmap != null) {
			iv_avatar.setImageBitmap(upbitmap);
			iv_avatar.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, "导入图片失败，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	/** 设置imageview的图片显示 */
	private Bitmap setOptionBitmap(String bmPath) {
		Log.i("LGC", "bmPath=" + bmPath);
		BitmapFactory.decodeFile(bmPath);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
		// pixels.
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(bmPath, opts);

		int w = opts.outWidth;
		int h = opts.outHeight;
		float hh = Util.dip2px(ContextUtil.getInstance(), 40.0F);
		float ww = Util.dip2px(ContextUtil.getInstance(), 40.0F);

		int be = 1;
		// An unreadable file leaves the size at -1x-1. That takes the second branch with h not
		// above hh, so be stays 1 and the final decode returns null, which triggers the caller's
		// toast.
		if (w > h && w > ww) {
			be = (int) (opts.outWidth / ww);
		} else if (w <= h && h > hh) {
			be = (int) (opts.outHeight / hh);
		}
		// The integer cast truncates, for example 130/120 gives 1; this line keeps the sample size
		// at least 1.
		if (be <= 0)
			be = 1;
		opts.inSampleSize = be;

		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(bmPath, opts);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; onResume and onPause must be called as a pair for each screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
