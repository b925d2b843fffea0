/*
 * Tests AnalysisReportListAdapter under Robolectric, with a small activity that records what the
 * adapter reports through OnChangeListener. Each adapter row is one kind of report item, built by
 * the kind and item helpers; a row's own ListView shows that kind's items. One test swipes an item
 * open and clicks its delete button; the other checks how a kind with no items differs from one
 * with items and which positions the listener receives.
 */
package net.kk.yalta.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Robolectric supplies the Android classes, so real layouts are inflated and views are clicked
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisReportListAdapterTest {

	/** The report screen: it hears which kind of item to add or remove. */
	public static class ReportActivity extends Activity implements OnChangeListener {
		/**
		 * Records each callback as text in call order, so a whole sequence is checked with one
		 * string comparison.
		 */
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

	/**
	 * continuename is set to a fixed prefix plus the kind's name, which the second test expects to
	 * see as the continue label.
	 */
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

	private static AnalysisReportChildBean item(String id, String name) {
		AnalysisReportChildBean item = new AnalysisReportChildBean();
		item.setId(id);
		item.setName(name);
		return item;
	}

	@Test
	public void theDeleteButtonOfASwipedItemRemovesThatItem() {
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		List<AnalysisReportBean> kinds = new ArrayList<AnalysisReportBean>();
		kinds.add(kind(3, "检查", item("9", "血常规"), item("10", "尿常规")));
		AnalysisReportListAdapter adapter = new AnalysisReportListAdapter(activity, kinds, activity);
		// The adapter's first row becomes the whole content so the nested item list is attached
		// and laid out.
		activity.setContentView(adapter.getView(0, null, new FrameLayout(activity)));
		// Draining the main looper lets the nested list lay out its children before they are
		// touched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) activity.findViewById(R.id.item_list_view);
		// the first item swiped to the left shows its delete button
		View first = items.getChildAt(0);
		float y = first.getTop() + first.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Only a down and an up 100 ms apart, from 10 pixels inside the right edge to x 10, form
		// the swipe; there are no move events.
		items.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, items.getWidth() - 10, y, 0));
		items.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) items.getChildAt(0)).getChildAt(1).performClick();
		// The delete button's second child click reports the item's id, 9, not its name or
		// position.
		assertEquals("[remove 9]", activity.heard.toString());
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
		// The listener is set again after construction; the add callbacks below arrive through it.
		adapter.setListener(activity);
		FrameLayout parent = new FrameLayout(activity);

		// a kind without items asks yes or no; yes asks for its first item
		View none = adapter.getView(0, null, parent);
		// A kind with no items hides the add button and instead asks yes or no; choosing yes
		// reports its type, 1.
		assertEquals(View.GONE, none.findViewById(R.id.bt_commit_add).getVisibility());
		((RadioButton) none.findViewById(R.id.rg_medicine_yes)).setChecked(true);

		View some = adapter.getView(1, null, parent);
		assertEquals(View.GONE, some.findViewById(R.id.rg_medicine).getVisibility());
		assertEquals("继续添加检查", ((TextView) some.findViewById(R.id.go_on_do_sth)).getText().toString());
		// With items, the add button reports that kind's type, 3.
		some.findViewById(R.id.bt_commit_add).performClick();
		ListView items = (ListView) some.findViewById(R.id.item_list_view);
		// The nested list's adapter is asked for its row directly, so its binding is checked
		// without a layout pass.
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("血常规", ((TextView) item.findViewById(R.id.second_name)).getText().toString());
		assertEquals("备注：空腹", ((TextView) item.findViewById(R.id.fourth_name)).getText().toString());
		// The adapter positions were 0 and 1, yet 1 and 3 arrive, showing the add callbacks carry
		// the kind's type.
		assertEquals("[add 1, add 3]", activity.heard.toString());
	}
}
