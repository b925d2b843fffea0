/*
 * Checks that DemoActivity, once taken through create, start and resume under Robolectric, has a
 * LinearLayout as the root of its content.
 */
package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

	@Test
	public void showsItsLayout() {
		DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// android.R.id.content is the frame that holds the set content view, so its child 0 is the
		// layout's root.
		assertEquals(LinearLayout.class, content.getChildAt(0).getClass());
	}
}
