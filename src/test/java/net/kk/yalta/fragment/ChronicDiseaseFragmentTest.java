/*
 * Shows the chronic-disease fragment for doctor 9 and checks that it pages through only that
 * doctor's patients and opens blood-pressure management for the one clicked.
 */
package net.kk.yalta.fragment;

import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.BloodPressureManagerActivity;
import net.kk.yalta.server.PatientActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChronicDiseaseFragmentTest extends PatientTestSupport {

	@Test
	public void pagesThroughTheDoctorsChronicPatientsAndOpensTheirBloodPressure() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve patients of doctor 9 fill a first page of 10 and a second of 2; the patient
			// of doctor 8 must never appear.
			seed(server, PatientActions.NCDS, "doctorid", 9, "userid", 100 + i, "username", "患者" + i, "typename", "高血压");
		}
		seed(server, PatientActions.NCDS, "doctorid", 8, "userid", 200, "username", "别的医生的患者");
		ChronicDiseaseFragment fragment = new ChronicDiseaseFragment();
		Bundle arguments = new Bundle();
		arguments.putLong("doctorId", 9);
		fragment.setArguments(arguments);
		FragmentActivity host = PatientTestSupport.show(fragment);
		final ListView list = ((PullToRefreshListView) host.findViewById(R.id.lv_disease)).getRefreshableView();
		YaltaTestSupport.waitFor(() -> rows(list) == 10);
		fragment.onPullUpToRefresh(null);
		YaltaTestSupport.waitFor(() -> rows(list) == 12);

		// Position 12 maps to the twelfth patient, i = 11, userid 100 + 11 = 111, which fits one
		// header row ahead of the data.
		shadowOf(list).performItemClick(12);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(BloodPressureManagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("111", intent.getStringExtra("userid"));
	}
}
