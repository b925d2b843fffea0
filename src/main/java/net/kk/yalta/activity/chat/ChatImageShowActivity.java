/*
 * Shows a local image file, whose path arrives as the img_url extra, in a zoomable view, and
 * offers saving it to the gallery or sharing it. The more button opens a context menu, and
 * onContextItemSelected saves the decoded bitmap or shares the original file. LoadImage decodes
 * the file and signals MyHandler, which sets the view on the handler's thread.
 */
package net.kk.yalta.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.kk.yalta.R;
import net.kk.yalta.activity.BaseActivity;
import net.kk.yalta.utils.KKHelper;

public class ChatImageShowActivity extends BaseActivity {

	private ImageViewTouch mImgView;
	private Bitmap bitmap;

	private Handler handler;
	/**
	 * Message code for a finished decode; SAVE_IMAGE and SHARE_IMAGE double as context menu item
	 * ids.
	 */
	private static final int LOAD_IMG_OK = 1;
	private static final int SAVE_IMAGE = 2;
	private static final int SHARE_IMAGE = 3;

	private Button mBack;
	private ImageButton mMore;
	private String fileUrl;

	float mCurrentScale = 1.0F;
	float last_x = -1.0F;
	float last_y = -1.0F;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_show);

		mImgView = (ImageViewTouch) findViewById(R.id.img_show);

		mMore = (ImageButton) findViewById(R.id.chat_image_more);
		mBack = (Button) findViewById(R.id.chat_back_btn);
		
		mMore.setOnCreateContextMenuListener(contextClick);
		mMore.setOnClickListener(clMore);
		mBack.setOnClickListener(clBack);

		handler = new MyHandler();

		fileUrl = getIntent().getExtras().getString("img_url");

		// 本地图
		bitmap = BitmapFactory.decodeFile(fileUrl);
		// decodeFile returns null for a missing or undecodable file, which leaves the view empty.
		mImgView.setImageBitmap(bitmap);
	}

	View.OnClickListener clBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	View.OnClickListener clMore = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A plain click opens the same context menu a long press would, built by contextClick.
			v.showContextMenu();
		}
	};

	View.OnCreateContextMenuListener contextClick = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.chat_image_more));
			menu.add(0, SAVE_IMAGE, 0, R.string.chat_image_save);
			menu.add(0, SHARE_IMAGE, 0, R.string.chat_image_share);
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SAVE_IMAGE:
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			Date date = new Date();

			// The name is IMG_ followed by the date and the time to the second, so saves in
			// different seconds get distinct titles.
			String fileName = "IMG_" + sdf.format(date) + ".jpg";
			String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "xyj_im");
			// insertImage returns null when the store rejects the image; the success toast is then
			// skipped.
			if (savedUrl == null) {
				break;
			}

			// 防止下次不能在相册显示
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// Before KitKat this media-mounted broadcast makes the system rescan external
				// storage so the new image shows in gallery apps; it is sent only on those older
				// versions.
				sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}

			KKHelper.showToast(getString(R.string.chat_image_save_ok));
			break;
		case SHARE_IMAGE:
			// 分享
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// Shares the original file by file URI, not the copy just saved to the gallery.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUrl)));
			intent.setType("image/*");
			startActivity(Intent.createChooser(intent, getString(R.string.chat_image_share)));
			break;
		}

		return super.onContextItemSelected(item);
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_IMG_OK:
				mImgView.setImageBitmap(bitmap);
				break;
			}
		}
	}

	class LoadImage implements Runnable {
		@Override
		public void run() {
			// When run on a worker thread, the message hands the view update back to the handler's
			// thread, since views must be touched there.
			bitmap = BitmapFactory.decodeFile(fileUrl);

			handler.sendEmptyMessage(LOAD_IMG_OK);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired for each visible period of this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
