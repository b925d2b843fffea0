/*
 * Robolectric tests of the general item search screen and of the add screens for medicine, disease
 * and surgery that it opens. `pick` seeds one item of a given type, waits for it to be the single
 * listed row, and checks it, which starts the add screen with the item's id and name. `pick` then
 * feeds back a code-10 answer to show that the search screen passes it up to its caller and
 * finishes. Each test starts the returned add-screen intent directly and drives its pickers by
 * recorded intents and `receiveResult`.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.PatientActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchNormalActivityTest extends PatientTestSupport {

	private Intent pick(int type, String name) throws Exception {
		// `seed` returns the new row's id, which the add screen must receive as a string extra.
		int id = seed(server, PatientActions.ANALYSIS_ITEMS, "type", type, "name", name);
		SearchNormalActivity activity = PatientTestSupport.start(SearchNormalActivity.class, new Intent().putExtra("type", type));
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_all_of_info)).getRefreshableView();
		// Only the one seeded row of this type is listed, so row 0 is that item.
		YaltaTestSupport.waitFor(() -> rows(list) == 1);
		PatientTestSupport.row(list, 0).findViewById(R.id.iv_ischecked).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(String.valueOf(id), add.getStringExtra("id"));
		assertEquals(name, add.getStringExtra("name"));

		// what the add screen answers goes up to the caller
		shadowOf(activity).receiveResult(add, 10, new Intent().putExtra("id", String.valueOf(id)).putExtra("second_name", name));
		assertTrue(activity.isFinishing());
		assertEquals(name, shadowOf(activity).getResultIntent().getStringExtra("second_name"));
		return add;
	}

	@Test
	public void aMedicineTakenAsTheDoctorSaysNeedsARemark() throws Exception {
		Intent intent = pick(2, "阿司匹林");
		assertEquals(AddMedicineActivity.class.getName(), intent.getComponent().getClassName());
		AddMedicineActivity activity = PatientTestSupport.start(AddMedicineActivity.class, intent);
		ShadowActivity shadow = shadowOf(activity);
		((RadioButton) activity.findViewById(R.id.rb_doctor)).setChecked(true);
		// With 按医嘱 chosen, the treatment button opens a picker of kind 30.
		activity.findViewById(R.id.iv_treatment).performClick();
		assertEquals(30, shadow.getNextStartedActivityForResult().intent.getIntExtra("kind", 0));

		// Taking the medicine as the doctor says requires a remark: an empty one is refused with a
		// toast and the screen stays open.
		activity.findViewById(R.id.bt_done).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		((EditText) activity.findViewById(R.id.description_info)).setText("每日一次");
		activity.findViewById(R.id.bt_done).performClick();
		assertEquals(10, shadow.getResultCode());
		// The chosen way of taking the medicine becomes `first_name`, and the medicine's name
		// becomes `second_name`.
		assertEquals("按医嘱服用", shadow.getResultIntent().getStringExtra("first_name"));
		assertEquals("阿司匹林", shadow.getResultIntent().getStringExtra("second_name"));
	}

	@Test
	public void aSuspectedDiseaseTakesItsSeverity() throws Exception {
		Intent intent = pick(1, "高血压");
		AddDiseaseActivity activity = PatientTestSupport.start(AddDiseaseActivity.class, intent);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.ll_layout).performClick();
		Intent severity = shadow.getNextStartedActivityForResult().intent;
		DiseaseImportantActivity picker = PatientTestSupport.start(DiseaseImportantActivity.class, severity);
		// Closing the severity picker without a choice answers 中度.
		picker.findViewById(R.id.tv_done).performClick();
		shadow.receiveResult(severity, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("中度", ((TextView) activity.findViewById(R.id.important_info)).getText().toString());

		activity.findViewById(R.id.bt_done).performClick();
		// A disease is recorded as suspected (疑似), with 严重程度 as the label and the picked severity
		// as its value.
		assertEquals("疑似", shadow.getResultIntent().getStringExtra("first_name"));
		assertEquals("严重程度", shadow.getResultIntent().getStringExtra("third_name"));
		assertEquals("中度", shadow.getResultIntent().getStringExtra("third_child_name"));
	}

	@Test
	public void aSurgeryOffersItsPrecautionsAndTime() throws Exception {
		Intent intent = pick(4, "阑尾切除");
		// The precaution with `fkid` 0 is shared by all surgeries; the second one is tied to this
		// item by the id passed to the add screen.
		seed(server, PatientActions.ATTENTIONS, "type", 1, "fkid", 0, "text", "手术前一晚8点后禁食禁水");
		seed(server, PatientActions.ATTENTIONS, "type", 1, "fkid", Integer.parseInt(intent.getStringExtra("id")), "text", "空腹");
		AddSurgeryActivity activity = PatientTestSupport.start(AddSurgeryActivity.class, intent);
		// Precautions load behind a dialog, so the treatment button is only used once it closes.
		YaltaTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.iv_treatment).performClick();
		Intent precautions = shadow.getNextStartedActivityForResult().intent;
		assertEquals(60, precautions.getIntExtra("kind", 0));
		// The picker receives the precautions as a JSON array, with the shared one before the
		// item's own.
		assertEquals("[\"手术前一晚8点后禁食禁水\",\"空腹\"]", precautions.getStringExtra("json"));

		((RadioButton) activity.findViewById(R.id.rb_suggest)).setChecked(true);
		Intent when = shadow.getNextStartedActivityForResult().intent;
		// Surgery uses kind 60 for precautions and 70 for the time, while checks use 40 and 50.
		assertEquals(70, when.getIntExtra("kind", 0));
		shadow.receiveResult(when, Activity.RESULT_OK, new Intent().putExtra("name", "三个月内"));
		activity.findViewById(R.id.bt_done).performClick();
		// As with checks, the time is wrapped as 建议 plus time plus 手术.
		assertEquals("建议三个月内手术", shadow.getResultIntent().getStringExtra("first_name"));
	}
}
