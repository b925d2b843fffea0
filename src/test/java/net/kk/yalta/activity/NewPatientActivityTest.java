/*
 * Drives the new-patient request screen under Robolectric against the `server` that
 * PatientTestSupport provides. One test seeds a pending request and accepts it through the row
 * button and its confirmation dialog. It then checks the row label and the server's my-patients
 * table, and taps the row to check the detail intent. The other test starts with no requests,
 * follows the add button to the add-patient screen, and goes on to that screen's scan entry.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.TOKEN;
import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewPatientActivityTest extends PatientTestSupport {

	@Test
	public void acceptingARequestMakesThePatientMine() throws Exception {
		int id = patient(server, "小王");
		// The request is stored under "doctor" with the shared TOKEN, so it belongs to the
		// logged-in doctor whose list the screen loads.
		seed(server, PatientActions.APPLIES, "doctor", TOKEN, "userid", id, "message", "王医生您好", "status", 1, "mode", 1);
		NewPatientActivity activity = PatientTestSupport.start(NewPatientActivity.class, new Intent());
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_new_patient)).getRefreshableView();
		// The list fills asynchronously, so waitFor polls until the one seeded request is bound;
		// reading row 0 earlier would find nothing.
		YaltaTestSupport.waitFor(() -> rows(list) == 1);
		Button accept = (Button) PatientTestSupport.row(list, 0).findViewById(R.id.btn_add_patient);
		assertEquals("接受", accept.getText().toString());

		accept.performClick();
		// The row click only opens the dialog; the request is accepted when the dialog's positive
		// button is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		YaltaTestSupport.waitFor(() -> "已通过".equals(((Button) PatientTestSupport.row(list, 0)
				.findViewById(R.id.btn_add_patient)).getText().toString()));
		List<JsonObject> mine = server.store.list(PatientActions.MY_PATIENTS);
		assertEquals(1, mine.size());
		assertEquals(id, mine.get(0).get("patientid").getAsInt());

		// an accepted request opens the patient as one of mine (tag 1)
		shadowOf(list).performItemClick(1);
		// The item click above uses position 1 for row index 0 because the pull-to-refresh list
		// counts its header first. The intent it started carries the patient id as a string.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", detail.getStringExtra("tag"));
		assertEquals(String.valueOf(id), detail.getStringExtra("patientId"));
	}

	@Test
	public void withNoRequestsTheAddButtonLeadsToTheScan() throws Exception {
		NewPatientActivity activity = PatientTestSupport.start(NewPatientActivity.class, new Intent());
		final View add = activity.findViewById(R.id.btn_add_patient);
		// The button is polled for VISIBLE before the click, since a click on a hidden button
		// would not test the empty-list state.
		YaltaTestSupport.waitFor(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddPatientActivity.class.getName(), intent.getComponent().getClassName());

		// The captured intent starts the add-patient screen itself, so the test goes one screen
		// further than an intent check.
		AddPatientActivity addPatient = PatientTestSupport.start(AddPatientActivity.class, intent);
		addPatient.findViewById(R.id.ll_scan_qrcode).performClick();
		assertEquals("net.kk.yalta.activity.CaptureActivity",
				shadowOf(addPatient).getNextStartedActivity().getComponent().getClassName());
	}
}
