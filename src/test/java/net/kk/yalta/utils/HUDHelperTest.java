/*
 * Checks that HUDHelper's success HUD, shown on a plain activity, displays the given message with
 * the checkmark icon and then closes by itself, since nothing in the test dismisses it.
 */
package net.kk.yalta.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import net.kk.ui.components.ProgressHUD;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HUDHelperTest {

	@Test
	public void aSuccessHintShowsItsCheckmarkAndGoesAwayByItself() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressHUD hud = HUDHelper.getInstance().showSuccessHUD(screen, "已经是最新版本");

		assertTrue(hud.isShowing());
		assertEquals("已经是最新版本", ((TextView) hud.findViewById(R.id.message)).getText().toString());
		ImageView icon = (ImageView) hud.findViewById(R.id.spinnerImageView);
		// The shadow of the drawable tells which resource it was loaded from, which separates the
		// checkmark from any other icon.
		assertEquals(R.drawable.hud_checkmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Waits for the HUD to close on its own.
		YaltaTestSupport.waitFor(() -> !hud.isShowing());
		assertFalse(hud.isShowing());
	}
}
