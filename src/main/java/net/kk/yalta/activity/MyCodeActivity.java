/*
 * Shows the signed-in user's card, with avatar, name, title, region, hospital, department, a star
 * rating and a QR code loaded into a WebView. loadData fetches the card and collectListener fills
 * the views. The top-right button opens an action sheet that either starts a scanning screen or
 * saves a screenshot. The save choice posts ACTION_IS_SAVE_MY_CODE to the handler, which captures
 * the window and writes it through saveBitmap.
 */
package net.kk.yalta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.bean.MyQrCodeBean;
import net.kk.yalta.http.GsonRequest;
import net.kk.yalta.http.UrlBuilder;
import net.kk.yalta.utils.DisplayOptions;
import net.kk.yalta.utils.ProgressDialogUtils;
import net.kk.yalta.utils.ToastUtils;
import net.kk.yalta.utils.URLEncoderUtils;
import net.kk.yalta.utils.Util;
import net.kk.yalta.view.ActionSheetDialog;
import net.kk.yalta.view.CircularImage;

/**
 * 我的二维码页面
 */
public class MyCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Saved screenshots go in this folder on external storage, one file per save.
	 */
	public static final String QR_CODE_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "KKDoctor";

	/**
	 * This is the message code the "save" sheet item sends and the handler checks.
	 */
	public static final int ACTION_IS_SAVE_MY_CODE = 2223;

	private ImageView iv_back;
	private ImageView tv_right;

	private WebView wv_code;

	private CircularImage iv_head;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView tv_name;
	private TextView tv_doctor_level;
	private TextView tv_address;
	private TextView tv_hospital;
	private TextView tv_dept;
	private RatingBar rb_score;

	private RequestQueue mRequestQueue;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qrcode);
		initView();
		loadData();
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialogUtils.Close(dialog);
		mRequestQueue.stop();
		BaseApplication.getInstance().removeActivity(this);

	}

	/**
	 * Captures the whole window through the decor view's drawing cache, not just the QR code, and
	 * saves it as a JPEG. The toast appears only when saveBitmap reports success.
	 */
	private void GetandSaveCurrentImage() {

		// 构建Bitmap
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// 获取视图
		View decorview = this.getWindow().getDecorView();

		// 允许当前窗口保存缓存信息
		decorview.setDrawingCacheEnabled(true);
		// The drawing cache replaces the empty bitmap created above.
		Bmp = decorview.getDrawingCache();

		if (saveBitmap(Bmp, QR_CODE_DIR,
				System.currentTimeMillis() + ".jpg")) {
			Toast.makeText(this, "图片已保存在KKDoctor目录下", 0).show();
		}
	}

	private void initView() {

		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_right = (ImageView) this.findViewById(R.id.btn_confirm);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		iv_head = (CircularImage) this.findViewById(R.id.cover_user_myself);

		tv_name = (TextView) this.findViewById(R.id.tv_doctor_name);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		wv_code = (WebView) this.findViewById(R.id.webview);

		tv_doctor_level = (TextView) this.findViewById(R.id.tv_doctor_level);
		tv_hospital = (TextView) this.findViewById(R.id.tv_hospital);
		tv_dept = (TextView) this.findViewById(R.id.tv_dept);

		rb_score = (RatingBar) this.findViewById(R.id.rb_doctor_score);

		mRequestQueue = Volley.newRequestQueue(this);
	}

	/**
	 * Sends the "user.getcardinfo" action with the URL-encoded access token, then shows the
	 * progress dialog.
	 */
	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String action = "user.getcardinfo";
		params.put("action", action);
		String accesstoken = URLEncoderUtils.encoder(BaseApplication
				.getInstance().getUserInfoBean().accesstoken);
		params.put("accesstoken", accesstoken);

		String url = UrlBuilder.getInstance().makeRequestV2(params);
		GsonRequest<MyQrCodeBean> gsonRequest = new GsonRequest<MyQrCodeBean>(
				url, MyQrCodeBean.class, null, collectListener(),
				DataErrorListener());

		mRequestQueue.add(gsonRequest);
		dialog = ProgressDialogUtils.showDialog(this, "正在请求数据，请稍等....", true);

	}

	private Response.Listener<MyQrCodeBean> collectListener() {

		return new Response.Listener<MyQrCodeBean>() {

			@Override
			public void onResponse(MyQrCodeBean response) {
				ProgressDialogUtils.Close(dialog);

				// Code 1 fills the card and code 4 prompts a login. Any other code only closes the
				// dialog.
				if (response.code == 1) {
					imageLoader.displayImage(response.data.avator, iv_head,
							DisplayOptions.getOption());
					tv_address.setText(response.data.province);
					tv_name.setText(response.data.name);

					tv_doctor_level.setText(response.data.levelname);
					tv_hospital.setText(response.data.hospital);
					tv_dept.setText(response.data.deptname);

					// 设置评分信息
					rb_score.setNumStars(5);
					// The score is treated as out of 100 and mapped to five stars, e.g. 80 / 100 ×
					// 5 = 4.0 stars.
					rb_score.setRating(response.data.score / 100.0F * 5.0F);

					qrCode(response.data.qrcode);

				} else if (response.code == 4) {
					Util.showGoLoginDialog(MyCodeActivity.this
							.getApplicationContext());
				}
			}

		};
	}

	/**
	 * 作加载二维码图片的处理
	 * 
	 * @param qrcode 二维码地址
	 */
	private void qrCode(String qrcode) {
		// The QR code's size is chosen from the screen. At density 1.5 it is half the screen width
		// (480 px wide gives 240); at any other density it is 270. The same value is passed as
		// both w and h.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int W = metric.widthPixels; // 获取的屏幕分辨率
		int newW = 270;
		float density = metric.density;
		if (density == 1.5) {
			newW = W / 2;
		} else {
			newW = 270;
		}
		wv_code.loadUrl(qrcode + "&w=" + newW + "&h=" + newW);

	}

	private Response.ErrorListener DataErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.ShowShort(getApplicationContext(),
						R.string.network_failed);
				ProgressDialogUtils.Close(dialog);
			}

		};
	}

	/**
	 * Returns false only when the output stream could not be opened. A null bitmap writes nothing
	 * and returns true.
	 */
	private boolean saveBitmap(Bitmap bg, String path, String name) {
		boolean isSuccess = true;
		if (bg != null) {
			File file = new File(path, name);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (fos != null) {
				// JPEG at quality 100 is the most quality this format allows.
				bg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The broadcast asks the media scanner to index the new file so gallery apps can
				// list it.
				Uri uri = Uri.fromFile(file);
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			} else {
				isSuccess = false;
			}

		}

		return isSuccess;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The sheet's first item opens CaptureActivity; the second sends the save message to the
		// handler.
		case R.id.btn_confirm:
			new ActionSheetDialog(MyCodeActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("扫描患者的二维码", ActionSheetDialog.SheetItemColor.Black,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									startActivity(new Intent(
											MyCodeActivity.this,
											CaptureActivity.class));
								}
							})
					.addSheetItem("保存照片", ActionSheetDialog.SheetItemColor.Black,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									handler.sendEmptyMessage(ACTION_IS_SAVE_MY_CODE);
								}
							}).show();

			break;

		default:
			break;
		}
	}

	/**
	 * This handler is built when the activity is created, so it handles messages on the main
	 * thread, where the window capture takes place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_IS_SAVE_MY_CODE) {
				GetandSaveCurrentImage();
			}
		}
	};
}
