package net.kk.yalta.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.bean.AnalysisReportBean;
import net.kk.yalta.bean.AnalysisReportChildBean;
import net.kk.yalta.utils.OnChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisReportListAdapterTest {

	/** The report screen: it hears which kind of item to add or remove. */
	public static class ReportActivity extends Activity implements OnChangeListener {
		final List<String> heard = new ArrayList<String>();

		@Override
		public void updateContent(String message, int pos) {
			heard.add("remove " + message);
		}

		@Override
		public void updateContent(int pos) {
			heard.add("add " + pos);
		}
	}

	private AnalysisReportBean kind(int type, String name, AnalysisReportChildBean... items) {
		AnalysisReportBean bean = new AnalysisReportBean();
		bean.type = type;
		bean.name = name;
		bean.continuename = "继续添加" + name;
		bean.list = new ArrayList<AnalysisReportChildBean>();
		for (AnalysisReportChildBean item : items) {
			bean.list.add(item);
		}
		return bean;
	}

	@Test
	public void eachKindAsksForItsItemsAndShowsThem() {
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		AnalysisReportChildBean check = new AnalysisReportChildBean();
		check.setId("9");
		check.setName("血常规");
		check.setRemark("空腹");
		List<AnalysisReportBean> kinds = new ArrayList<AnalysisReportBean>();
		kinds.add(kind(1, "疾病"));
		kinds.add(kind(3, "检查", check));
		AnalysisReportListAdapter adapter = new AnalysisReportListAdapter(activity, kinds, activity);
		adapter.setListener(activity);
		FrameLayout parent = new FrameLayout(activity);

		// a kind without items asks yes or no; yes asks for its first item
		View none = adapter.getView(0, null, parent);
		assertEquals(View.GONE, none.findViewById(R.id.bt_commit_add).getVisibility());
		((RadioButton) none.findViewById(R.id.rg_medicine_yes)).setChecked(true);

		View some = adapter.getView(1, null, parent);
		assertEquals(View.GONE, some.findViewById(R.id.rg_medicine).getVisibility());
		assertEquals("继续添加检查", ((TextView) some.findViewById(R.id.go_on_do_sth)).getText().toString());
		some.findViewById(R.id.bt_commit_add).performClick();
		ListView items = (ListView) some.findViewById(R.id.item_list_view);
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("血常规", ((TextView) item.findViewById(R.id.second_name)).getText().toString());
		assertEquals("备注：空腹", ((TextView) item.findViewById(R.id.fourth_name)).getText().toString());
		assertEquals("[add 1, add 3]", activity.heard.toString());
	}
}
