/*
 * Checks the banner adapter end to end. Given two items it reports 100 pages. Position 5 shows the
 * second item, and a tap on its image starts SpreadActivity. The test calls instantiateItem
 * directly instead of scrolling a pager. It then starts the captured intent through
 * PatientTestSupport, so the last checks prove that the title and URL travelled in that intent.
 */
package net.kk.yalta.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.activity.SpreadActivity;
import net.kk.yalta.bean.CycleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPagerAdapterTest {

	/**
	 * Item is an inner class, so it needs an enclosing CycleItem instance. The URL and content are
	 * built from the title, which lets later checks see that the right item's data arrived.
	 */
	private CycleItem.Item item(String title) {
		CycleItem.Item item = new CycleItem().new Item();
		item.title = title;
		item.url = "http://spread.example/" + title;
		item.content = title + "的内容";
		return item;
	}

	@Test
	public void aBannerOpensItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SubscriptionPagerAdapter adapter = new SubscriptionPagerAdapter(activity);
		ArrayList<CycleItem.Item> items = new ArrayList<CycleItem.Item>();
		items.add(item("义诊"));
		items.add(item("讲座"));
		adapter.setData(items);
		assertEquals(100, adapter.getCount());

		// page 5 of the endless pager is the second banner
		View page = (View) adapter.instantiateItem(new ViewPager(activity), 5);
		// Position 5 gives the second item, index 1. That matches 5 mod 2 = 1 for two items.
		assertEquals("讲座", ((TextView) page.findViewById(R.id.tv_recommend_title)).getText().toString());
		page.findViewById(R.id.iv_recomend_subject).performClick();
		// Robolectric records the started intent instead of launching anything; this call takes
		// that recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpreadActivity.class.getName(), intent.getComponent().getClassName());

		// The screen is started from the captured intent alone, so its title and page can only
		// come from that intent's extras.
		SpreadActivity spread = PatientTestSupport.start(SpreadActivity.class, intent);
		assertEquals("讲座", ((TextView) spread.findViewById(R.id.tv_title)).getText().toString());
		// The WebView shadow keeps the last URL passed to it, which is the item's URL built in
		// item().
		assertEquals("http://spread.example/讲座", shadowOf((WebView) spread.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
