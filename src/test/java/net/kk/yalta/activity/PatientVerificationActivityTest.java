/*
 * Tests that a doctor's request to add a patient reaches the server with its message, and that the
 * chronic disease menu leads to the patient's blood pressure page. The first test types a message,
 * sends it, waits for the screen to close and reads the stored request. The second starts the menu
 * with a userid string and tries two entries.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientVerificationActivityTest extends PatientTestSupport {

	@Test
	public void sendsTheRequestWithItsMessage() throws Exception {
		int id = patient(server, "小李");
		PatientVerificationActivity activity = PatientTestSupport.start(PatientVerificationActivity.class,
				new Intent().putExtra("patientId", String.valueOf(id)));
		((EditText) activity.findViewById(R.id.et_msg)).setText("我是张医生");
		activity.findViewById(R.id.tv_send).performClick();
		YaltaTestSupport.waitFor(activity::isFinishing);
		assertEquals("验证申请已发送", ShadowToast.getTextOfLatestToast());
		// get(0) is the request sent above; it is stored with mode 2, while the incoming request
		// seeded in the new-patient test used mode 1.
		JsonObject apply = server.store.list(PatientActions.APPLIES).get(0);
		assertEquals(id, apply.get("userid").getAsInt());
		assertEquals("我是张医生", apply.get("message").getAsString());
		assertEquals(2, apply.get("mode").getAsInt());
	}

	@Test
	public void theChronicMenuOpensTheBloodPressureOfThePatient() {
		DiseaeseManageActivity activity = PatientTestSupport.start(DiseaeseManageActivity.class,
				new Intent().putExtra("userid", "12"));
		activity.findViewById(R.id.blood_pressure_manager).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BloodPressureManagerActivity.class.getName(), intent.getComponent().getClassName());
		// The userid extra is passed on as the same string.
		assertEquals("12", intent.getStringExtra("userid"));

		activity.findViewById(R.id.diabetes_manager).performClick();
		// The diabetes entry shows a dialog rather than starting a screen.
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
