/*
 * Tests the message center's list: paging, opening the screen that each message type leads to,
 * reloading when those screens report back, and deleting. Each test seeds messages first and then
 * calls open, which builds the activity and waits for the expected rows. adapter and row read the
 * list's wrapped adapter, so positions count data rows only.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.bean.MessageCenterBean;
import net.kk.yalta.server.MeActions;
import net.kk.yalta.server.PatientActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
	private YaltaServer server;
	private MessageCenterActivity activity;
	private PullToRefreshListView lv_msg;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * type picks the screen a row opens and dataid is what that screen receives; each message
	 * belongs to the token logged in during setUp and comes from user 99.
	 */
	private JsonObject seed(int type, int dataid, String text) {
		JsonObject message = new JsonObject();
		message.addProperty("accesstoken", "tok");
		message.addProperty("type", type);
		message.addProperty("dataid", dataid);
		message.addProperty("userid", 99);
		message.addProperty("text", text);
		message.addProperty("datetime", "2026-12-01 10:00");
		return server.store.insert(MeActions.MESSAGES, message);
	}

	/**
	 * Messages must be seeded before this, as the rows it waits for come from the first load.
	 */
	private void open(int rows) throws Exception {
		activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		lv_msg = (PullToRefreshListView) activity.findViewById(R.id.lv_msg);
		waitForRows(rows);
	}

	private BaseAdapter adapter() {
		return (BaseAdapter) ((HeaderViewListAdapter) lv_msg.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list view (its header and footer aside) shows this many rows. */
	private void waitForRows(int rows) throws Exception {
		ListView list = lv_msg.getRefreshableView();
		// The list count includes the header and footer, hence minus 2; checking the adapter too
		// makes sure view and data agree.
		YaltaTestSupport.waitFor(() -> list.getCount() - 2 == rows && adapter().getCount() == rows);
	}

	private MessageCenterBean.Data.ItemData row(int position) {
		return (MessageCenterBean.Data.ItemData) adapter().getItem(position);
	}

	@Test
	public void pagesOfTenEndThenPullDownReloads() throws Exception {
		for (int i = 1; i <= 12; i++) {
			seed(1, i, "消息" + i);
		}
		open(10);
		// The first page holds ten, newest first, so message 12 is on top.
		assertEquals("消息12", row(0).text);
		activity.onPullUpToRefresh(lv_msg);
		// The second page adds the two oldest, so message 1 ends the list at position 11.
		waitForRows(12);
		assertEquals("消息1", row(11).text);

		activity.onPullUpToRefresh(lv_msg);
		// A third pull finds nothing further and shows the no-more-data text.
		assertEquals("没有数据啦", ((TextView) activity.findViewById(R.id.refresh_Textview_buttom)).getText().toString());

		seed(1, 13, "消息13");
		// Pulling down reloads from the first page, so the list drops back to ten with the new
		// message on top.
		activity.onPullDownToRefresh(lv_msg);
		waitForRows(10);
		assertEquals("消息13", row(0).text);
	}

	@Test
	public void rowsOpenTheirScreenByTypeAndReloadWhenHandled() throws Exception {
		JsonObject record = new JsonObject();
		record.addProperty("patientid", 99);
		record.addProperty("bp", "150/95");
		int recordId = server.store.insert(PatientActions.BP_DATA, record).get("id").getAsInt();
		// Types 1, 2 and 3 in that order; newest first puts type 3 at position 0, type 2 at 1 and
		// type 1 at 2.
		seed(1, 5, "预约加号成功");
		seed(2, recordId, "血压记录");
		JsonObject request = seed(3, 9, "加号申请");
		open(3);
		ListView list = lv_msg.getRefreshableView();
		ShadowActivity shadow = shadowOf(activity);

		// Row views come from the adapter and are clicked directly, not through the list.
		adapter().getView(2, null, list).performClick();
		Intent order = shadow.getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), order.getComponent().getClassName());
		// A type 1 message passes its dataid as patient_id.
		assertEquals(5, order.getIntExtra("patient_id", 0));

		adapter().getView(1, null, list).performClick();
		ShadowActivity.IntentForResult pressure = shadow.getNextStartedActivityForResult();
		assertEquals(BloodPressureEditActivity.class.getName(), pressure.intent.getComponent().getClassName());
		// The blood-pressure screen is started for a result, with the user id and record id as
		// strings.
		assertEquals("99", pressure.intent.getStringExtra("userid"));
		assertEquals(recordId + "", pressure.intent.getStringExtra("dataid"));
		// replied to there, the message is replied when the list comes back
		BloodPressureEditActivity edit = Robolectric.buildActivity(BloodPressureEditActivity.class, pressure.intent)
				.setup().get();
		((EditText) edit.findViewById(R.id.et_content)).setText("按时服药");
		edit.findViewById(R.id.bt_commit).performClick();
		YaltaTestSupport.waitFor(edit::isFinishing);
		// The edit screen's own result code is passed back, as a real return would pass it.
		shadow.receiveResult(pressure.intent, shadowOf(edit).getResultCode(), null);
		YaltaTestSupport.waitFor(() -> row(1).isreply);

		adapter().getView(0, null, list).performClick();
		ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
		assertEquals(OrderAskForActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(9, ask.intent.getIntExtra("pat_id", 0));

		request.addProperty("isfinished", true);
		// The request is marked finished, then result code 2 comes back; the row is expected to
		// read finished after the reload.
		shadow.receiveResult(ask.intent, 2, null);
		YaltaTestSupport.waitFor(() -> row(0).isfinished);
	}

	@Test
	public void longPressDeletesAndTheLastDeletedEmptiesTheList() throws Exception {
		seed(1, 5, "预约加号成功");
		open(1);
		// A long press on the row opens the delete confirmation.
		adapter().getView(0, null, lv_msg.getRefreshableView()).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("删除消息", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		waitForRows(0);
		// The message is gone from the server as well as from the list.
		assertTrue(server.store.list(MeActions.MESSAGES).isEmpty());
	}
}
