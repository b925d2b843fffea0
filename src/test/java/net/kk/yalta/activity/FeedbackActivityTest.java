/*
 * Drives the feedback screen under Robolectric against a local YaltaServer, which is started and
 * logged into with a fixed token before each test and stopped after it. One test fills both
 * fields, sends them, and reads the server's stored feedback rows to see what arrived. The other
 * checks that blank content is refused and that the length counter caps and colours its count.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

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
public class FeedbackActivityTest {
	private YaltaServer server;
	private FeedbackActivity activity;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok");
		// setup() takes the activity through create, start and resume, so its views are ready to
		// be filled.
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sentFeedbackIsAcknowledged() throws Exception {
		((EditText) activity.findViewById(R.id.et_content)).setText(" 希望增加夜间模式 ");
		((EditText) activity.findViewById(R.id.et_contact)).setText("13800000000");
		activity.findViewById(R.id.btn_confirm).performClick();
		// Sending is asynchronous, and finishing is taken as the sign it completed, so the toast
		// and the store are read only after it.
		YaltaTestSupport.waitFor(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<JsonObject> rows = server.store.list(MeActions.FEEDBACK);
		// The content was typed with a space on each side, and the stored value is expected
		// without them.
		assertEquals("希望增加夜间模式", rows.get(0).get("content").getAsString());
		assertEquals("13800000000", rows.get(0).get("contact").getAsString());
	}

	@Test
	public void emptyContentIsRefusedAndTheCounterTurnsRedAt100() {
		EditText content = (EditText) activity.findViewById(R.id.et_content);
		// Spaces alone are expected to be refused the same as no text, with a dialog and the
		// screen left open.
		content.setText("   ");
		activity.findViewById(R.id.btn_confirm).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("反馈内容不能为空", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertFalse(activity.isFinishing());

		TextView counter = (TextView) activity.findViewById(R.id.tv_contentnum);
		// A text of 120 copies of one character; the counter is expected to read 100, not 120, and
		// to turn red.
		content.setText(new String(new char[120]).replace('\0', '好'));
		assertEquals("100", counter.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.red), counter.getCurrentTextColor());
	}
}
