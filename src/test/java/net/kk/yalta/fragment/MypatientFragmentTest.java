/*
 * Drives the "my patients" fragment against the test server: listing and opening patients, the
 * new-request marker, paging, the one-time guide page, the empty state and the view of a doctor
 * still awaiting approval. Patients are seeded for the TOKEN doctor before the fragment is shown,
 * and list rows are counted with `rows` while `waitFor` polls until the asynchronous loads land.
 */
package net.kk.yalta.fragment;

import static net.kk.yalta.PatientTestSupport.TOKEN;
import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.AddPatientActivity;
import net.kk.yalta.activity.GuidePageActivity;
import net.kk.yalta.activity.NewPatientActivity;
import net.kk.yalta.activity.PatientDetailActivity;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.PatientActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MypatientFragmentTest extends PatientTestSupport {

	/**
	 * Creates `count` patients named 患者0, 患者1 and so on and links each to the TOKEN doctor,
	 * returning the patient ids in that order.
	 */
	private int[] myPatients(int count) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = patient(server, "患者" + i);
			seed(server, PatientActions.MY_PATIENTS, "doctor", TOKEN, "patientid", ids[i]);
		}
		return ids;
	}

	private ListView list(FragmentActivity host) {
		return ((PullToRefreshListView) host.findViewById(R.id.lv_patient)).getRefreshableView();
	}

	@Test
	public void listsMyPatientsOpensOneAndMarksNewRequests() throws Exception {
		int[] ids = myPatients(3);
		// A pending application from another patient is what turns on the new-patient dot checked
		// below.
		seed(server, PatientActions.APPLIES, "doctor", TOKEN, "userid", patient(server, "新患者"), "status", 1, "mode", 1);
		FragmentActivity host = PatientTestSupport.show(new MypatientFragment());
		final ListView list = list(host);
		YaltaTestSupport.waitFor(() -> rows(list) == 3
				&& host.findViewById(R.id.iv_new_patient_point).getVisibility() == View.VISIBLE);
		assertEquals("患者1", ((TextView) PatientTestSupport.row(list, 1).findViewById(R.id.tv_patient_name)).getText().toString());

		// the list's first row is its header
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(ids[1]), detail.getStringExtra("patientId"));
		assertEquals("2", detail.getStringExtra("tag"));
		assertEquals("患者1", detail.getStringExtra("name"));

		host.findViewById(R.id.ll_add_patient).performClick();
		assertEquals(AddPatientActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		host.findViewById(R.id.rl_new_patient).performClick();
		assertEquals(NewPatientActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pagesOnAfterTheLastRowAndGuidesOnceWhenTheListIsLong() throws Exception {
		// Thirty patients make three pages of 10, enough for the fragment to launch its guide page
		// on the first load.
		myPatients(30);
		MypatientFragment fragment = new MypatientFragment();
		FragmentActivity host = PatientTestSupport.show(fragment);
		final ListView list = list(host);
		YaltaTestSupport.waitFor(() -> rows(list) == 10);
		Intent guide = shadowOf(host).getNextStartedActivity();
		assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
		GuidePageActivity guidePage = PatientTestSupport.start(GuidePageActivity.class, guide);
		// Tapping the guide's layout closes the guide.
		guidePage.findViewById(R.id.llayout).performClick();
		assertTrue(guidePage.isFinishing());

		fragment.onPullUpToRefresh(null);
		YaltaTestSupport.waitFor(() -> rows(list) == 20);
		// Row 10 is the first row of the second page, so it shows 患者10.
		assertEquals("患者10", ((TextView) PatientTestSupport.row(list, 10).findViewById(R.id.tv_patient_name)).getText().toString());

		// back on the tab: the first page again, and no second guide
		fragment.onResume();
		YaltaTestSupport.waitFor(() -> rows(list) == 10);
		// Nothing is started this time, so the guide is shown only once.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aDoctorWithNoPatientsPullsUpSafelyAndSeesHisFirstPatientWhenBackOnTheTab() throws Exception {
		MypatientFragment fragment = new MypatientFragment();
		FragmentActivity host = PatientTestSupport.show(fragment);
		// With no patients the empty-state text appears once the load returns.
		YaltaTestSupport.waitFor(() -> host.findViewById(R.id.tv_patient).getVisibility() == View.VISIBLE);
		fragment.onPullUpToRefresh(null);
		// Pulling up on an empty list must not fail and only changes the bottom refresh text.
		assertEquals("没有数据啦", ((TextView) host.findViewById(R.id.refresh_Textview_buttom)).getText().toString());

		myPatients(1);
		fragment.onResume();
		YaltaTestSupport.waitFor(() -> rows(list(host)) == 1);
		// After onResume finds a patient, the list area returns and the empty-state text is
		// hidden.
		assertEquals(View.VISIBLE, host.findViewById(R.id.rl_ptr).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.tv_patient).getVisibility());
	}

	@Test
	public void aDoctorAwaitingApprovalSeesOnlyTheDefaultImage() throws Exception {
		myPatients(1);
		// Set before the fragment is shown, so its first load sees status 2.
		BaseApplication.getInstance().setStatus(2);
		FragmentActivity host = PatientTestSupport.show(new MypatientFragment());
		assertEquals(View.VISIBLE, host.findViewById(R.id.iv_default).getVisibility());
		// Gives any request time to run; after idling, the list must still be empty even though a
		// patient exists.
		Thread.sleep(300);
		PatientTestSupport.idle();
		assertEquals(0, rows(list(host)));
	}
}
