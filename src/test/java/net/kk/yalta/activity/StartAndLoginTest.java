/*
 * Robolectric tests of the app's start: the logo screen's timed routing, the first-run guide,
 * SMS-code login and the terms page. Each test starts its own YaltaServer in `setUp`, and
 * `tearDown` stops it. `screenAfterLogo` is the shared probe: it starts the logo screen, advances
 * the main looper by one second and reports which screen was opened. Routing depends on state
 * stored by earlier steps, such as the guide's first-run flag and the login saved in the
 * `userInfo` preferences, so the order of steps within a test matters.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.time.Duration;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	private YaltaServer server;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The screen the logo page opens after its second. */
	private Class<?> screenAfterLogo() {
		LogoAcivity logo = start(LogoAcivity.class);
		// Advancing the looper by 1000 ms lets the logo screen's delayed navigation run; `next`
		// returns null if it opened nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent intent = next(logo);
		return intent == null ? null : classOf(intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// A ClassNotFoundException is rethrown as an AssertionError, so an unknown class name
			// fails the test without callers declaring it.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A down and an up event at the same instant and point (x, y = 100) make a tap on the view.
	 */
	private void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 100, 0));
	}

	@Test
	public void firstRunShowsTheGuideThenTheLogin() {
		assertEquals(FinalGuideViewActivity.class, screenAfterLogo());
		FinalGuideViewActivity guide = start(FinalGuideViewActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// A tap on the first of the three pages opens nothing; only a tap on the last page (index
		// 2) leads to the login.
		tap(pager, 100);
		assertNull(next(guide));
		pager.setCurrentItem(2);
		tap(pager, 100);
		assertEquals(LoginActivity.class.getName(), next(guide).getComponent().getClassName());
		// Finishing the guide stores the first-run flag, which is why the logo screen then skips
		// the guide.
		assertEquals("isnotFirst", guide.getSharedPreferences("isFirstIn", Context.MODE_PRIVATE).getString("isfirst", ""));
		assertEquals(LoginActivity.class, screenAfterLogo());
	}

	@Test
	public void storedLoginOpensTheScreenOfItsStatus() {
		JsonObject doctor = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		MainTestSupport.logIn(server, doctor);
		// A certified stored login opens the main screen and sets the application's status to 1.
		assertEquals(MainActivity.class, screenAfterLogo());
		assertEquals(1, BaseApplication.getInstance().getStatus());

		doctor.addProperty("status", MainActions.INCOMPLETE);
		MainTestSupport.logIn(server, doctor);
		assertEquals(ImproveDataActivity.class, screenAfterLogo());

		doctor.addProperty("status", MainActions.IN_REVIEW);
		MainTestSupport.logIn(server, doctor);
		// Accounts still in review are sent to the login, like accounts with no login.
		assertEquals(LoginActivity.class, screenAfterLogo());

		Context app = BaseApplication.getInstance();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("logininfo", "{\"loginState\":0,\"data\":{\"status\":1}}").commit();
		assertEquals(LoginActivity.class, screenAfterLogo());
	}

	@Test
	public void logsInWithTheSmsCodeAndStoresTheLogin() throws Exception {
		// One invite row makes the invite section of the login screen visible.
		server.store.insert(MainActions.INVITES, new JsonObject());
		LoginActivity login = start(LoginActivity.class);
		YaltaTestSupport.waitFor(() -> login.findViewById(R.id.ll_invite).getVisibility() == View.VISIBLE);

		((EditText) login.findViewById(R.id.et_mobile)).setText("13900000001");
		// with the server out of reach the request fails; once it is back, the button asks again
		server.stop();
		login.findViewById(R.id.get_code).performClick();
		YaltaTestSupport.waitFor(() -> login.getString(R.string.network_failed).equals(ShadowToast.getTextOfLatestToast()));
		server = YaltaTestSupport.startServer();
		login.findViewById(R.id.get_code).performClick();
		YaltaTestSupport.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		// The code that was sent is read from the server's store, so no SMS is involved.
		String code = MainActions.smsCode(server.store, "13900000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText(code);
		login.findViewById(R.id.btn_login).performClick();
		YaltaTestSupport.waitFor(login::isFinishing);

		Intent improve = next(login);
		assertEquals(ImproveDataActivity.class.getName(), improve.getComponent().getClassName());
		BaseApplication app = BaseApplication.getInstance();
		// A new mobile number creates an account with INCOMPLETE status, which is why the
		// improve-data screen opens.
		assertEquals(MainActions.INCOMPLETE, app.getStatus());
		String stored = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("logininfo", "");
		// The login saved in preferences includes the access token held by the application.
		assertTrue(stored, stored.contains("\"accesstoken\":\"" + app.getUserInfoBean().accesstoken + "\""));
		JsonObject account = server.store.list(MainActions.ACCOUNTS).get(0);
		assertEquals("13900000001", account.get("mobile").getAsString());
		// the push binding reaches the account
		YaltaTestSupport.waitFor(() -> account.has("bcid"));
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_mobile)).setText("13900000002");
		login.findViewById(R.id.btn_login).performClick();
		// An empty code is refused locally with a toast before any request is made.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_pwd)).setText("000000");
		login.findViewById(R.id.btn_login).performClick();
		YaltaTestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(login));
		// A wrong code opens no screen and leaves the application logged out (`loginState` 0).
		assertEquals(0, BaseApplication.getInstance().loginState);
	}

	@Test
	public void termsOfServiceShowTheirPage() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.more_xieyi).performClick();
		TermsOfServiceActivity terms = start(TermsOfServiceActivity.class, next(login));
		assertEquals("服务条款", MainTestSupport.text(terms, R.id.tv_title));
		// The terms page is loaded as data with a base URL, not from a link, so its text is read
		// from the shadow WebView.
		String page = shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("使用本应用即表示您同意本条款"));
	}
}
