/*
 * Tests the extra-appointment screens against a YaltaServer that is started in setUp and stopped
 * in tearDown for each test. setUp inserts one appointment and a message of the order-request type
 * that points at it, both under the token "tok". The two JsonObjects are kept so tests can read
 * the fields that the server writes back into them. open() starts the ask-for screen and waits for
 * its details. One test checks the order detail and its link to the patient; the other refuses the
 * request, checks the stored flags, and reopens the screen to find its controls locked.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.MeActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	private YaltaServer server;
	/**
	 * These are the same objects the store received, so after a screen action the assertions see
	 * fields the server set on them, such as isfinished and issucceed.
	 */
	private JsonObject appointment, request;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok");
		appointment = new JsonObject();
		appointment.addProperty("accesstoken", "tok");
		appointment.addProperty("username", "王五");
		appointment.addProperty("userid", 88);
		appointment.addProperty("sextype", 2);
		appointment.addProperty("orderno", "A1001");
		appointment.addProperty("submittime", "2026-12-01 09:00");
		// insert adds an "id" property to the object; the message's dataid and both screens'
		// extras read it back.
		server.store.insert(MeActions.APPOINTMENTS, appointment);
		request = new JsonObject();
		request.addProperty("accesstoken", "tok");
		request.addProperty("type", MeActions.TYPE_ORDER_REQUEST);
		// dataid ties the message to the appointment through that inserted id.
		request.addProperty("dataid", appointment.get("id").getAsInt());
		request.addProperty("text", "王五申请预约加号");
		server.store.insert(MeActions.MESSAGES, request);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private OrderAskForActivity open() throws Exception {
		// The ask-for screen takes the appointment id under "pat_id", while OrderSuccessActivity
		// reads the same id under "patient_id".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAskForActivity.class)
				.putExtra("pat_id", appointment.get("id").getAsInt());
		OrderAskForActivity activity = Robolectric.buildActivity(OrderAskForActivity.class, intent).setup().get();
		View details = activity.findViewById(R.id.ll_layout);
		// ll_layout turning VISIBLE marks the details as loaded; callers read the filled views
		// only after this returns.
		YaltaTestSupport.waitFor(() -> details.getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void orderDetailOpensItsPatient() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderSuccessActivity.class)
				.putExtra("patient_id", appointment.get("id").getAsInt());
		OrderSuccessActivity activity = Robolectric.buildActivity(OrderSuccessActivity.class, intent).setup().get();
		View details = activity.findViewById(R.id.ll_layout);
		YaltaTestSupport.waitFor(() -> details.getVisibility() == View.VISIBLE);
		assertEquals("A1001", ((TextView) activity.findViewById(R.id.tv_order_num)).getText().toString());
		assertEquals("王五", ((TextView) activity.findViewById(R.id.patient_name)).getText().toString());

		activity.findViewById(R.id.iv_patient_head).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), started.getComponent().getClassName());
		// The head click passes the appointment's userid, 88, as a string, not the appointment id.
		assertEquals("88", started.getStringExtra("patientId"));
	}

	@Test
	public void refusedRequestIsFinishedAndShownSo() throws Exception {
		// as after a restart: the login is in the preferences only
		BaseApplication.getInstance().userInfoBean = null;
		OrderAskForActivity activity = open();
		assertEquals("是否同意患者王五的加号申请", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
		// sextype 2 from setUp is shown as the female label.
		assertEquals("女", ((TextView) activity.findViewById(R.id.patient_sex)).getText().toString());

		// Refuse is selected first; commit then sends that choice.
		activity.findViewById(R.id.iv_refuse).performClick();
		activity.findViewById(R.id.bt_commit_ask).performClick();
		YaltaTestSupport.waitFor(activity::isFinishing);
		assertEquals(2, shadowOf(activity).getResultCode());
		// After a refusal the server marks the appointment finished but not succeeded, and also
		// marks the message finished.
		assertTrue(appointment.get("isfinished").getAsBoolean());
		assertFalse(appointment.get("issucceed").getAsBoolean());
		assertTrue(request.get("isfinished").getAsBoolean());

		// Reopening reads the finished appointment, so the commit button is disabled and agree can
		// no longer be clicked.
		OrderAskForActivity again = open();
		assertFalse(again.findViewById(R.id.bt_commit_ask).isEnabled());
		assertFalse(again.findViewById(R.id.iv_agree).isClickable());
	}
}
