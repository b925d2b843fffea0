/*
 * Checks two Util helpers under Robolectric. showGoLoginDialog, given an application context, must
 * start LoginActivity as a new task and toast that the login has expired. CheckNetUtils.getAPNType
 * must answer -1 both when the active network is disconnected and when there is none.
 */
package net.kk.yalta.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void goLoginFromAnApplicationContextOpensTheLoginScreen() {
		Util.showGoLoginDialog(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("net.kk.yalta.activity.LoginActivity", intent.getComponent().getClassName());
		// Starting an activity from an application context rather than from an activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkNetUtilsAnswersMinusOneOffline() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity reports an active network, so the answer is not -1
		// before the test changes it.
		assertNotEquals(-1, CheckNetUtils.getAPNType(app));
		// A wifi network whose state is DISCONNECTED must still count as offline.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(-1, CheckNetUtils.getAPNType(app));
		// Having no active network at all must also give -1.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(-1, CheckNetUtils.getAPNType(app));
	}
}
