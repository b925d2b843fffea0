/*
 * Robolectric tests of the check-item search screen (type 3) and of the check-advice screen it
 * leads to. They use the server and `seed` helper inherited from PatientTestSupport. Rows are
 * seeded into ANALYSIS_ITEMS or ATTENTIONS, a screen is started with an intent, and the test
 * follows the intents it starts for a result. Results are handed back with `receiveResult`, as the
 * shadow activity records started activities instead of running them. An advice screen answers
 * with result code 10, and the search screen passes that code and intent up to its own caller.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.PatientTestSupport.rows;
import static net.kk.yalta.PatientTestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class SearchCheckActivityTest extends PatientTestSupport {

	private SearchCheckActivity search() {
		// Type 3 restricts the search to check items.
		return PatientTestSupport.start(SearchCheckActivity.class, new Intent().putExtra("type", 3));
	}

	@Test
	public void pagesOnAndChecksSeveralItemsForTheAdvice() throws Exception {
		// Twelve check items plus one disease: the first page shows 10 rows, so the disease row is
		// filtered out by type and the page size is 10.
		for (int i = 1; i <= 12; i++) {
			seed(server, PatientActions.ANALYSIS_ITEMS, "type", 3, "name", "检查" + i);
		}
		seed(server, PatientActions.ANALYSIS_ITEMS, "type", 1, "name", "疾病");
		SearchCheckActivity activity = search();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_search_check)).getRefreshableView();
		YaltaTestSupport.waitFor(() -> rows(list) == 10);
		// The more button loads the remaining two rows and then hides, as nothing is left to load.
		activity.findViewById(R.id.iv_second_view).performClick();
		YaltaTestSupport.waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, activity.findViewById(R.id.iv_second_view).getVisibility());

		// Rows 1 and 11 hold 检查2 and 检查12, so the confirmed selection arrives as comma-joined
		// names and two comma-joined ids.
		PatientTestSupport.row(list, 1).findViewById(R.id.iv_ischecked).performClick();
		PatientTestSupport.row(list, 11).findViewById(R.id.iv_ischecked).performClick();
		activity.findViewById(R.id.btn_confirm).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent advise = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AddCheckAdviseActivity.class.getName(), advise.getComponent().getClassName());
		assertEquals("检查2,检查12", advise.getStringExtra("name"));
		assertEquals(2, advise.getStringExtra("id").split(",").length);

		// The advice screen's answer, code 10, is passed up unchanged: the search screen finishes
		// with the same code and extras.
		shadow.receiveResult(advise, 10, new Intent().putExtra("id", "2").putExtra("second_name", "检查2"));
		assertTrue(activity.isFinishing());
		assertEquals(10, shadow.getResultCode());
		assertEquals("检查2", shadow.getResultIntent().getStringExtra("second_name"));
	}

	@Test
	public void anItemNotFoundIsAddedAndAdvised() throws Exception {
		SearchCheckActivity activity = search();
		((EditText) activity.findViewById(R.id.et_search_content)).setText("心电图");
		// Searching for a term with no match shows the no-data view, which repeats the term.
		activity.findViewById(R.id.btn_search).performClick();
		final View noData = activity.findViewById(R.id.id_no_data_view);
		YaltaTestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("心电图", ((TextView) activity.findViewById(R.id.tv_no_search_name)).getText().toString());

		// Adding the unmatched term inserts it into ANALYSIS_ITEMS asynchronously. The test waits
		// for the advice screen to be started, then finds the new row by the id passed to it.
		activity.findViewById(R.id.add_info).performClick();
		YaltaTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent advise = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("心电图", advise.getStringExtra("name"));
		assertEquals("心电图", server.store.find(PatientActions.ANALYSIS_ITEMS,
				Integer.parseInt(advise.getStringExtra("id"))).get("name").getAsString());
	}

	@Test
	public void theAdviceTakesItsUrgencyAndPrecautionFromThePickers() throws Exception {
		// `fkid` 0 marks a precaution shared by all items; 5 belongs to the item opened below and
		// 6 to another item, which must not be offered.
		seed(server, PatientActions.ATTENTIONS, "type", 0, "fkid", 0, "text", "检查前一晚10点后进食");
		seed(server, PatientActions.ATTENTIONS, "type", 0, "fkid", 5, "text", "空腹");
		seed(server, PatientActions.ATTENTIONS, "type", 0, "fkid", 6, "text", "憋尿");
		AddCheckAdviseActivity activity = PatientTestSupport.start(AddCheckAdviseActivity.class,
				new Intent().putExtra("type", 3).putExtra("id", "5").putExtra("name", "血常规"));
		// The screen shows a loading dialog while precautions are fetched; choices are only made
		// once it closes.
		YaltaTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.iv_treatment).performClick();
		Intent precautions = shadow.getNextStartedActivityForResult().intent;
		// Kind 40 asks the picker for check precautions; the time picker below uses kind 50.
		assertEquals(40, precautions.getIntExtra("kind", 0));
		// the picker offers the item's precautions and answers its second one unless another is chosen
		DiseaseImportantActivity picker = PatientTestSupport.start(DiseaseImportantActivity.class, precautions);
		picker.findViewById(R.id.tv_done).performClick();
		assertEquals("空腹", shadowOf(picker).getResultIntent().getStringExtra("name"));
		shadow.receiveResult(precautions, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		((RadioButton) activity.findViewById(R.id.rb_suggest)).setChecked(true);
		Intent when = shadow.getNextStartedActivityForResult().intent;
		assertEquals(50, when.getIntExtra("kind", 0));
		shadow.receiveResult(when, Activity.RESULT_OK, new Intent().putExtra("name", "一周内"));

		((EditText) activity.findViewById(R.id.description_info)).setText("上午来院");
		activity.findViewById(R.id.bt_done).performClick();
		assertEquals(10, shadow.getResultCode());
		Intent advice = shadow.getResultIntent();
		assertEquals("5", advice.getStringExtra("id"));
		// `first_name` is built as 建议 plus the chosen time plus 检查, so 一周内 gives 建议一周内检查.
		assertEquals("建议一周内检查", advice.getStringExtra("first_name"));
		assertEquals("血常规", advice.getStringExtra("second_name"));
		assertEquals("空腹", advice.getStringExtra("third_child_name"));
		assertEquals("上午来院", advice.getStringExtra("remark"));
	}
}
