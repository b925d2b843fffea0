/*
 * Drives the QR code scanner screen through Robolectric's fake camera and surface. The test
 * creates the surface by hand so the camera opens, then feeds preview frames drawn with ZXing. A
 * blank frame must make the screen ask for another frame; a frame holding a code must start the
 * patient verification screen with the decoded text and finish. Destroying the surface at the end
 * must release the camera.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** A preview frame (NV21) of this size showing the QR code of text, or nothing. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full-size luminance plane followed by half as many bytes of interleaved
		// chroma, so 640×480 gives 460,800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// All white: with no dark modules there is no code to find, and the chroma bytes stay
		// filled as well.
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Only the luminance plane is written; dark modules become 0 and light ones
					// 255.
					frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	/** Gives the one-shot callback a frame, which then forgets it, as a camera does. */
	private static void deliverOneShot(ShadowCamera camera, byte[] frame) {
		camera.invokePreviewCallback(frame);
		// Clearing the shadow's field imitates a spent one-shot callback, so a later wait can tell
		// when the screen registers a new one.
		ReflectionHelpers.setField(camera, "previewCallback", null);
	}

	@Test
	public void previewFramesAreReadUntilACodeOpensThePatientsRequest() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Each surface callback is invoked by hand; once this is done the camera is expected to be
		// previewing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		// Frames are built at the preview size the screen set, so their byte length matches what a
		// decoder of that size reads.
		Camera.Size size = camera.getParameters().getPreviewSize();

		deliverOneShot(shadowCamera, frame(null, size.width, size.height));
		// no code in it: the next frame is asked for
		YaltaTestSupport.waitFor(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") != null);
		assertFalse(activity.isFinishing());

		deliverOneShot(shadowCamera, frame("1024", size.width, size.height));
		YaltaTestSupport.waitFor(activity::isFinishing);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatientVerificationActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("1024", request.getStringExtra("patientId"));

		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadowCamera.isReleased());
	}
}
