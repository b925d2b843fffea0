/*
 * Offers the camera or the album and starts the chosen one for a result. It then turns that answer
 * into this screen's own result and finishes.
 */
package net.kk.yalta.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;

/**
 * 选择图片: 拍照 (CameraActivity) 或从相册选一张. 拍照的结果码为 4, 图片路径在 "wapImg" 中;
 * 相册的结果码为 3, 图片的 Uri 在 getData() 中. 两者都带回调用者给的 "fromtype".
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes 1 and 2 are used only inside this class; the result codes 3 and 4 are public
	 * for callers to match.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_ALBUM = 2;
	public static final int RESULT_CODE_ALBUM = 3;
	public static final int RESULT_CODE_CAMERA = 4;

	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		// Defaults to 0 when the caller sends none. The value is echoed back unchanged, which lets
		// a caller that opens this screen for several pictures tell its requests apart.
		fromType = getIntent().getIntExtra("fromtype", 0);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent camera = new Intent(this, CameraActivity.class);
			startActivityForResult(camera, REQUEST_CODE_CAMERA);
			break;
		case R.id.btn_pick_photo:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, REQUEST_CODE_ALBUM);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as a cancelled camera or album, matches neither branch and
		// leaves this screen open, so the user can try again or press cancel.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == CameraActivity.ResultCode) {
			Intent result = new Intent();
			result.putExtra("wapImg", data.getStringExtra("wapImg"));
			result.putExtra("fromtype", fromType);
			setResult(RESULT_CODE_CAMERA, result);
			finish();
		} else if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			result.setData(data.getData());
			result.putExtra("fromtype", fromType);
			setResult(RESULT_CODE_ALBUM, result);
			finish();
		}
	}
}
