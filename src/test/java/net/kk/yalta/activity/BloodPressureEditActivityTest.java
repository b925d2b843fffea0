package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureEditActivityTest extends PatientTestSupport {
	private int id, open, replied;

	@Before
	public void setUp() throws Exception {
		id = patient(server, "小李");
		long now = System.currentTimeMillis();
		// Stored without isreplied, so this reading still takes a reply.
		open = seed(server, PatientActions.BP_DATA, "patientid", id, "measuretime", now, "bp", "150/95", "hr", "80");
		// Dated 60 s earlier. Its examination field is a JSON string holding one check item with
		// id 9.
		replied = seed(server, PatientActions.BP_DATA, "patientid", id, "measuretime", now - 60000, "bp", "130/85", "hr", "70",
				"isreplied", true, "remark", "注意休息",
				"examination", "[{\"id\":\"9\",\"name\":\"血常规\",\"value1\":\"紧急，需马上检查\",\"value2\":\"注意事项\",\"value3\":\"空腹\",\"remark\":\"\"}]");
	}

	private BloodPressureEditActivity open(int dataid) throws Exception {
		BloodPressureEditActivity activity = PatientTestSupport.start(BloodPressureEditActivity.class,
				new Intent().putExtra("userid", String.valueOf(id)).putExtra("dataid", String.valueOf(dataid)));
		final ListView list = (ListView) activity.findViewById(R.id.lv_blood_view);
		// Waits for the server's answer, which fills the list with the patient's two readings.
		YaltaTestSupport.waitFor(() -> rows(list) == 2);
		return activity;
	}

	/**
	 * Builds the data that the search screen would return for a chosen check item, with fixed
	 * level, notes and a remark.
	 */
	private Intent checkItem(String id, String name) {
		return new Intent().putExtra("id", id).putExtra("first_name", "紧急，需马上检查").putExtra("second_name", name)
				.putExtra("third_name", "注意事项").putExtra("third_child_name", "空腹").putExtra("remark", "明早");
	}

	@Test
	public void repliesWithCheckItemsAndARemark() throws Exception {
		BloodPressureEditActivity activity = open(open);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_addcheck).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_support).getVisibility());

		activity.findViewById(R.id.iv_checked).performClick();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
		assertEquals(SearchCheckActivity.class.getName(), search.intent.getComponent().getClassName());
		// The test expects the screen to open the search with type 3.
		assertEquals(3, search.intent.getIntExtra("type", 0));
		// Hands the item back as the search's answer, with result code 10. That adds one row to
		// the list of check items.
		shadow.receiveResult(search.intent, 10, checkItem("9", "血常规"));
		ListView items = (ListView) activity.findViewById(R.id.lv_view);
		assertEquals(1, rows(items));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_commit_add).getVisibility());

		// an item already there is refused
		activity.findViewById(R.id.bt_commit_add).performClick();
		// The same id 9 again, so the item count stays at 1.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 10, checkItem("9", "血常规"));
		assertEquals("请勿添加重复检查项", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(items));

		((EditText) activity.findViewById(R.id.et_content)).setText("按时服药");
		activity.findViewById(R.id.bt_commit).performClick();
		YaltaTestSupport.waitFor(activity::isFinishing);
		// The reply is expected to finish the screen with result code 1 once the server has stored
		// it.
		assertEquals(1, shadow.getResultCode());
		JsonObject record = server.store.find(PatientActions.BP_DATA, open);
		assertTrue(record.get("isreplied").getAsBoolean());
		assertEquals("按时服药", record.get("remark").getAsString());
		// The items are saved as one JSON string, so the test looks for the item's name as a
		// substring.
		assertTrue(record.get("examination").getAsString().contains("\"name\":\"血常规\""));
	}

	@Test
	public void aRepliedMeasurementShowsItsReplyAndNoReplyForm() throws Exception {
		BloodPressureEditActivity activity = open(replied);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_addcheck).getVisibility());
		// A replied reading shows neither the add-check area nor the send button.
		assertEquals(View.GONE, activity.findViewById(R.id.bt_commit).getVisibility());

		// the other, replied one chosen in the list shows its check items
		activity = open(open);
		shadowOf((ListView) activity.findViewById(R.id.lv_blood_view)).performItemClick(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_support).getVisibility());
		// One row, from the single check item stored with the replied reading.
		assertEquals(1, rows((ListView) activity.findViewById(R.id.lv_support)));
	}
}
