/*
 * Tests the doctor's card screen, with its QR code and the action sheet behind its confirm button.
 * setUp stores a doctor record under the logged-in token, with a QR code URL served by the local
 * server. It then waits until the name appears, so each test starts with the card loaded.
 * tapSheetItem is shared by the sheet tests: it opens the sheet, clicks the item whose text
 * matches, and requires the sheet to have closed.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MeActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCodeActivityTest {
	private YaltaServer server;
	private MyCodeActivity activity;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok");
		JsonObject doctor = new JsonObject();
		doctor.addProperty("accesstoken", "tok");
		doctor.addProperty("name", "李医生");
		doctor.addProperty("hospital", "市第一医院");
		doctor.addProperty("score", 80);
		doctor.addProperty("qrcode", server.url("/files/qrcode.png?doctor=1"));
		server.store.insert(MeActions.DOCTORS, doctor);
		activity = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.tv_doctor_name);
		// The name is filled only after the server answers, so a non-empty name shows the card has
		// loaded.
		YaltaTestSupport.waitFor(() -> name.getText().length() > 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the action sheet and taps its item with this text. */
	private void tapSheetItem(String text) {
		activity.findViewById(R.id.btn_confirm).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup items = (ViewGroup) sheet.findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Items are matched by their whole text; if none matches, nothing is clicked and the
			// closed-sheet check below fails.
			if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) {
				items.getChildAt(i).performClick();
			}
		}
		assertTrue(!sheet.isShowing());
	}

	@Test
	public void cardShowsTheDoctorAndItsCode() {
		assertEquals("李医生", ((TextView) activity.findViewById(R.id.tv_doctor_name)).getText().toString());
		assertEquals("市第一医院", ((TextView) activity.findViewById(R.id.tv_hospital)).getText().toString());
		// A score of 80 is expected to show as 4 stars.
		assertEquals(4.0f, ((RatingBar) activity.findViewById(R.id.rb_doctor_score)).getRating(), 0.01f);
		String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL keeps its own query and adds w and h; the back-reference requires the two to be
		// equal, a square image.
		assertTrue(url, url.matches(".*/files/qrcode\\.png\\?doctor=1&w=(\\d+)&h=\\1"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_confirm).getVisibility());
	}

	@Test
	public void sheetScansAPatientsCode() {
		tapSheetItem("扫描患者的二维码");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void sheetSavesTheCardAsAPicture() throws Exception {
		tapSheetItem("保存照片");
		YaltaTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片已保存在KKDoctor目录下", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(MyCodeActivity.QR_CODE_DIR).listFiles();
		// Exactly one saved file is expected, a non-empty .jpg.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		// The first broadcast asks the media scanner to pick up the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}
}
