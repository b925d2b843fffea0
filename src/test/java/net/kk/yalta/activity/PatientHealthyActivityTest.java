/*
 * Tests the patient health summary, which shows either the patient's own records or one
 * relative's, as chosen by the relativeid extra. setUp seeds a drug, a disease and a family
 * disease for the patient, and an allergy tagged with fmid 7. open() starts the screen with userid
 * as a long, and HealthyScreen wraps it to count list rows.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientHealthyActivityTest extends PatientTestSupport {
	private int id;

	@Before
	public void setUp() throws Exception {
		id = patient(server, "小李");
		seed(server, PatientActions.DRUGS, "userid", id, "type", 1, "drugname", "二甲双胍", "time", 0L);
		seed(server, PatientActions.DISEASES, "userid", id, "type", 1, "diseasename", "糖尿病", "time", 0L);
		seed(server, PatientActions.FAMILY_DISEASES, "userid", id, "name", "高血压", "ftypename", "父亲", "age", 50);
		seed(server, PatientActions.ALLERGIES, "userid", id, "fmid", 7, "type", 1, "allergyname", "花粉", "time", 0L);
	}

	private HealthyScreen open(long relativeid) {
		// Both extras are put as longs; the cast turns the int id into a long.
		return new HealthyScreen(PatientTestSupport.start(PatientHealthyActivity.class,
				new Intent().putExtra("userid", (long) id).putExtra("relativeid", relativeid)));
	}

	private static class HealthyScreen {
		final PatientHealthyActivity activity;

		HealthyScreen(PatientHealthyActivity activity) {
			this.activity = activity;
		}

		int rows(int listId) {
			return PatientTestSupport.rows((ListView) activity.findViewById(listId));
		}
	}

	@Test
	public void showsThePatientsOwnRecordOrARelativesOne() throws Exception {
		// relativeid 0 gives the patient's own view: one row each in the first, third and fifth
		// lists, and none in the second, where the fmid 7 allergy would go.
		HealthyScreen own = open(0);
		YaltaTestSupport.waitFor(() -> own.rows(R.id.lv_first_listview) == 1);
		assertEquals(0, own.rows(R.id.lv_second_listview));
		assertEquals(1, own.rows(R.id.lv_third_listview));
		assertEquals(1, own.rows(R.id.lv_fifth_listview));
		// A family disease row shows its relation name in the month_date view.
		assertEquals("父亲", ((TextView) PatientTestSupport.row((ListView) own.activity.findViewById(R.id.lv_fifth_listview), 0)
				.findViewById(R.id.month_date)).getText().toString());

		// relativeid 7 matches the allergy's fmid, so the second list gets that row while the
		// first list is empty.
		HealthyScreen relative = open(7);
		YaltaTestSupport.waitFor(() -> relative.rows(R.id.lv_second_listview) == 1);
		assertEquals(0, relative.rows(R.id.lv_first_listview));
	}
}
