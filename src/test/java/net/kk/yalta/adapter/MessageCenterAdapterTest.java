/*
 * Checks MessageCenterAdapter binding against the real row layout, including that a reused row
 * gets its colour reset.
 */
package net.kk.yalta.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.R;
import net.kk.yalta.bean.MessageCenterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterAdapterTest {

	/**
	 * The data classes are inner classes, so each instance is made through an outer one; the
	 * datetime ends with the type digit, so each row's date is told apart by it.
	 */
	private MessageCenterBean.Data.ItemData item(int type, String text, boolean isreply) {
		MessageCenterBean.Data data = new MessageCenterBean().new Data();
		MessageCenterBean.Data.ItemData item = data.new ItemData();
		item.type = type;
		item.text = text;
		item.datetime = "2026-12-0" + type;
		item.isreply = isreply;
		return item;
	}

	@Test
	public void rowsShowTheirItemsFromTheRealLayout() {
		Application app = RuntimeEnvironment.getApplication();
		MessageCenterAdapter adapter = new MessageCenterAdapter(app);
		ArrayList<MessageCenterBean.Data.ItemData> items = new ArrayList<MessageCenterBean.Data.ItemData>();
		items.add(item(1, "order done", false));
		items.add(item(2, "pressure replied", true));
		adapter.addAll(items);

		FrameLayout parent = new FrameLayout(app);
		// Each row is built with no view to reuse, so both bind from a fresh layout.
		TextView name = (TextView) adapter.getView(1, null, parent).findViewById(R.id.tv_name);
		TextView date = (TextView) adapter.getView(0, null, parent).findViewById(R.id.tv_date);
		assertEquals(2, adapter.getCount());
		assertEquals("pressure replied", name.getText().toString());
		assertEquals("2026-12-01", date.getText().toString());
		// a replied blood-pressure message is greyed out
		assertEquals(app.getResources().getColor(R.color.LightGray), name.getCurrentTextColor());
		// a row of type 1 shown in that recycled view is gray again
		View recycled = adapter.getView(0, name.getRootView(), parent);
		assertEquals(app.getResources().getColor(R.color.gray),
				((TextView) recycled.findViewById(R.id.tv_name)).getCurrentTextColor());
	}
}
