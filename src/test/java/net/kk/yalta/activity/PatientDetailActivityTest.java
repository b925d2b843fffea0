/*
 * Tests the patient detail screen. open() starts it with a tag extra, the patient id as a string
 * and a name. Each test seeds records for the patient made in setUp and waits for lists to bind
 * before checking text and visibility. The first test uses tag "3": it checks the basic info and
 * two actions that launch other screens with the patient id. The second uses tag "2", where the
 * reservation action is hidden, and walks tabs rb_2 to rb_5; each tab splits the seeded records
 * between the current and past lists in its own way.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.patient;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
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
public class PatientDetailActivityTest extends PatientTestSupport {
	private int id;
	/**
	 * Set by open(); text() and rows() read from it, so open() must be called first.
	 */
	private PatientDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		id = patient(server, "小李");
	}

	private void open(String tag) {
		Intent intent = new Intent().putExtra("tag", tag).putExtra("patientId", String.valueOf(id)).putExtra("name", "李");
		activity = PatientTestSupport.start(PatientDetailActivity.class, intent);
	}

	private String text(int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	private int rows(int listId) {
		return PatientTestSupport.rows((ListView) activity.findViewById(listId));
	}

	@Test
	public void showsTheBaseInfoAndAsksThePatientToBeMine() throws Exception {
		// One family disease record, which becomes the single row of lv_disease on the basic tab.
		seed(server, PatientActions.FAMILY_DISEASES, "userid", id, "name", "高血压", "age", 50, "ftypename", "父亲");
		open("3");
		// Both the title and the list must be ready before the later views are read.
		YaltaTestSupport.waitFor(() -> "小李".equals(text(R.id.tv_title)) && rows(R.id.lv_disease) == 1);
		// The name line combines the seeded patient's name, sex and age as stored by patient().
		assertEquals("小李  女,30岁", text(R.id.tv_name));
		assertEquals("教师", text(R.id.tv_job));
		assertEquals("1.6m", text(R.id.tv_height));
		// With a family disease row present, the empty hint tv_no_now stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_no_now).getVisibility());

		// The reservation action, available with tag "3", opens the verification screen with the
		// patient id.
		activity.findViewById(R.id.tv_person_reservation).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(PatientVerificationActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(String.valueOf(id), ask.getStringExtra("patientId"));

		activity.findViewById(R.id.tv_diseaese_manage).performClick();
		Intent manage = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiseaeseManageActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(String.valueOf(id), manage.getStringExtra("userid"));
	}

	@Test
	public void theTabsShowCurrentAndPastRecords() throws Exception {
		seed(server, PatientActions.DISEASES, "userid", id, "type", 1, "diseasename", "糖尿病", "age", 40);
		seed(server, PatientActions.DISEASES, "userid", id, "type", 2, "diseasename", "肺炎", "age", 20);
		// This disease has fmid 7, and the counts of one row per list on rb_2 show that it is left
		// out of the patient's own lists.
		seed(server, PatientActions.DISEASES, "userid", id, "fmid", 7, "type", 1, "diseasename", "亲属的病");
		seed(server, PatientActions.DRUGS, "userid", id, "type", 1, "drugname", "二甲双胍");
		seed(server, PatientActions.ALLERGIES, "userid", id, "type", 2, "allergyname", "青霉素");
		seed(server, PatientActions.TREATMENTS, "userid", id, "name", "胃镜", "time", 0L, "remarks", "正常");
		open("2");
		// Tag "2" hides the reservation action that tag "3" shows.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_person_reservation).getVisibility());

		((RadioButton) activity.findViewById(R.id.rb_2)).setChecked(true);
		// Each tab change is followed by idle() so the new tab is in place before the lists are
		// polled.
		PatientTestSupport.idle();
		// Type 1 (the first disease) lands in the current list and type 2 (the second) in the past
		// list, one row each.
		YaltaTestSupport.waitFor(() -> rows(R.id.lv_now_disease) == 1 && rows(R.id.lv_pastdisease) == 1);
		assertEquals("疾病与症状信息", text(R.id.tv_fragmentname));

		((RadioButton) activity.findViewById(R.id.rb_3)).setChecked(true);
		PatientTestSupport.idle();
		// Drugs tab: the type 1 drug gives one current row, and with no type 2 drug the past side
		// shows tv_no_his.
		YaltaTestSupport.waitFor(() -> rows(R.id.lv_now_disease) == 1
				&& activity.findViewById(R.id.tv_no_his).getVisibility() == View.VISIBLE);

		((RadioButton) activity.findViewById(R.id.rb_4)).setChecked(true);
		PatientTestSupport.idle();
		// Allergies tab: the single type 2 allergy gives one past row, and the empty current side
		// shows tv_no_now.
		YaltaTestSupport.waitFor(() -> rows(R.id.lv_pastdisease) == 1
				&& activity.findViewById(R.id.tv_no_now).getVisibility() == View.VISIBLE);

		((RadioButton) activity.findViewById(R.id.rb_5)).setChecked(true);
		PatientTestSupport.idle();
		// Treatments fill lv_now_disease; its first row names the seeded treatment, and ll_layout
		// is hidden on this tab.
		YaltaTestSupport.waitFor(() -> rows(R.id.lv_now_disease) == 1);
		assertEquals("胃镜", ((TextView) PatientTestSupport.row((ListView) activity.findViewById(R.id.lv_now_disease), 0)
				.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_layout).getVisibility());
	}
}
