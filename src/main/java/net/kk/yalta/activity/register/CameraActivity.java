/*
 * Captures a photo in a full-screen portrait window and saves it. The layout's CameraPreview
 * reports back through the listener methods: onAutoFocus warns only when focusing fails, and
 * onCameraStopped decodes the captured bytes, turns the image a quarter turn and passes it to
 * insertImage. insertImage writes the image under PATH and into the media store. The disk path
 * that call leaves in filePath goes back to the caller as the "wapImg" extra with result code
 * ResultCode; when insertImage returns null the activity just finishes, so the caller gets a
 * cancelled result.
 */
package net.kk.yalta.activity.register;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.kk.yalta.R;
import net.kk.yalta.ui.components.CameraPreview;
import net.kk.yalta.utils.UniqueCodeTools;

public class CameraActivity extends Activity implements
		CameraPreview.OnCameraStatusListener {

	private Button btn_take;
	private CameraPreview mCameraPreview;
	private boolean isAutoFocus;
	private boolean isTaking = false;
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Built once at class load from the external storage root, and onCreate's capture path always
	 * passes it, so every saved picture goes to the same folder.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "KK/cache/img/" + File.separator;

	String filePath = null;

	public static final int ResultCode = 0x1112;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window feature and flags are requested before setContentView, because
		// requestWindowFeature throws once the content has been set.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_camera);
		btn_take = (Button) this.findViewById(R.id.btn_take_picture);
		mCameraPreview = (CameraPreview) this.findViewById(R.id.preview);
		mCameraPreview.setOnCameraStatusListener(this);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Read once per creation, so a changed preference takes effect the next time the activity
		// is created; it is true when the key is absent.
		isAutoFocus = sharedPrefs.getBoolean("preferences_autoFocus", true);
		btn_take.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTaking = true;
				mCameraPreview.takePicture(isAutoFocus);
			}
		});
	}

	/**
	 * Writes the picture to directory + fileName and adds a MediaStore row holding it too. A non-null
	 * source is recompressed as JPEG at quality 80; jpegData is written only when source is null.
	 * Returns null on I/O errors. filePath is set before any I/O, so callers see it either way.
	 */
	private Uri insertImage(ContentResolver cr, String title, long dateTaken,
			String directory, String fileName, Bitmap source, byte[] jpegData) {

		OutputStream outputStream = null;
		filePath = directory + fileName;
		try {
			try {
				File dir = new File(directory);
				if (!dir.exists())
					dir.mkdirs();
				File file = new File(directory, fileName);
				// createNewFile returns false when a file of that name already exists; that file
				// is then left as it is, and the method still goes on to the media-store insert.
				if (file.createNewFile()) {
					outputStream = new FileOutputStream(file);
					if (source != null) {
						source.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
					} else {
						outputStream.write(jpegData);
					}
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				return null;
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		} finally {
			// Runs on the early returns too, so the disk stream is closed whichever way the first
			// block ends.
			if (null != outputStream) {
				try {
					outputStream.close();
				} catch (Throwable t) {
					// ignore exception
				}
			}
		}

		// 7 is only an initial capacity; four keys are stored. The media store names the row's
		// file itself: since Android 10 it refuses a _data path. The same picture is then written
		// through the row; a row that can't be written is removed.
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, fileName);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");

		// insert returns null when the store declines the row; the second write is then skipped
		// and null is returned, which onCameraStopped treats as failure.
		Uri uri = cr.insert(IMAGE_URI, values);
		if (uri != null) {
			try {
				outputStream = cr.openOutputStream(uri);
				try {
					if (source != null) {
						source.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
					} else {
						outputStream.write(jpegData);
					}
				} finally {
					outputStream.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				cr.delete(uri, null, null);
				return null;
			}
		}
		return uri;
	}

	@Override
	public void onCameraStopped(byte[] data) {
		Log.e("onCameraStopped","==onCameraStopped==");

		// The bytes are decoded so the image can be turned; because source is non-null here,
		// insertImage compresses this turned bitmap and not data.
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.setRotate(90);
		int w = b.getWidth();
		int h = b.getHeight();
		// Rotating by 90 swaps the dimensions: a 1600x1200 frame comes out as 1200x1600, matching
		// the portrait lock set in onCreate.
		b = Bitmap.createBitmap(b, 0, 0, w, h, matrix, false);
		long dateTaken = System.currentTimeMillis();
		String name = new UniqueCodeTools().getUniqueCode(this)
				+ "_" + System.currentTimeMillis() + ".jpg";
		Uri uri = insertImage(getContentResolver(), name, dateTaken, PATH, name, b, data);
		if (uri == null) {
			this.finish();
			return;
		}

		Toast.makeText(this, "图片已保存", Toast.LENGTH_SHORT).show();
		// The launching intent is reused as the result, so any extras the caller put in come back
		// alongside the path.
		Intent it = getIntent();
		it.putExtra("wapImg", filePath);
		
		this.setResult(ResultCode, it);
		this.finish();
	}

	@Override
	public void onAutoFocus(boolean success) {
		if (!success) {
			Toast.makeText(CameraActivity.this, "焦距不准，请重拍！", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
