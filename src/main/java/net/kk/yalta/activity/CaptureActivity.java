package net.kk.yalta.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import net.kk.yalta.R;
import net.kk.yalta.base.BaseActivity;
import net.kk.yalta.utils.ToastUtils;

/**
 * 扫描二维码: shows the camera's preview and reads its frames, one at a time away from the main
 * thread, until one holds a QR code; the screen then opens the add-patient request for the patient
 * whose id the code holds (PatientVerificationActivity, extra "patientId") and finishes.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates the preview 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (IOException | RuntimeException e) {
			// no camera, or another app holds it
			closeCamera();
			ToastUtils.ShowShort(getApplicationContext(), "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		new DecodeTask(data, size.width, size.height).execute();
	}

	/**
	 * Reads a QR code from a preview frame (NV21: its first width x height bytes are the
	 * brightness); without one, the next frame is asked for.
	 */
	private class DecodeTask extends AsyncTask<Void, Void, String> {
		private final byte[] data;
		private final int width, height;

		DecodeTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(Void... params) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				startActivity(new Intent(CaptureActivity.this, PatientVerificationActivity.class).putExtra("patientId", result));
				finish();
			} else if (camera != null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	}
}
