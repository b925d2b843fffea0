/*
 * Checks BaseApplication on the test phone. It must be Robolectric's application and carry the
 * device id. It must start with no user and login state 0. Once a login JSON is written to the
 * "userInfo" preferences under "logininfo", getUserInfoBean must fill the bean and the login
 * state, mobile and status.
 */
package net.kk.yalta.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.utils.DeviceManagerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void startsLoggedOutThenReadsBackAStoredLogin() {
		BaseApplication app = BaseApplication.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		// TestBaseApplication gives this id before BaseApplication.onCreate runs.
		assertEquals(YaltaTestSupport.DEVICE_ID, DeviceManagerUtils.id);
		assertNull(app.getUserInfoBean());
		assertEquals(0, app.loginState);

		// commit() writes at once, so the read on the next line already sees the stored login.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("logininfo",
				"{\"accesstoken\":\"tok\",\"loginState\":1,\"data\":{\"mobile\":\"13800000000\",\"status\":2}}")
				.commit();
		UserInfoBean bean = app.getUserInfoBean();
		assertEquals("tok", bean.accesstoken);
		// loginState, mobile and status only change after getUserInfoBean, so that call copies the
		// JSON's loginState, data.mobile and data.status into the application.
		assertEquals(1, app.loginState);
		assertEquals("13800000000", app.mobile);
		assertEquals(2, app.getStatus());
	}
}
