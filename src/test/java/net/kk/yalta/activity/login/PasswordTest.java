/*
 * Covers the password screens of the doctor app against the stub server: signing in, a forgotten
 * password reset through an SMS code, and a password changed while signed in. The flow through
 * screens is checked by taking each started intent in order with `next`, and server round trips
 * are awaited through the progress dialog each one shows.
 * `aForgottenPasswordIsResetWithTheSmsCode` walks three screens in sequence (phone, code, new
 * password), building each one from the intent that the one before it started.
 */
package net.kk.yalta.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.home.HomeActivity;
import net.kk.yalta.activity.register.RegisterActivity;
import net.kk.yalta.activity.setting.ChangePasswordActivity;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.service.YaltaPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older login, a forgotten password reset with the SMS code, and a password changed while signed in. */
public class PasswordTest extends BizTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Precondition: the click must show a progress dialog. The wait is on whichever dialog was
	 * shown last, and it ends when that dialog closes after the server answers.
	 */
	private static void clickAndAwait(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		YaltaTestSupport.waitFor(() -> !progress.isShowing());
	}

	/**
	 * Takes the next started intent off the queue and checks its target, so consecutive calls
	 * check screens in the order they were started.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theLoginRefusesAWrongPasswordAndSendsAnApprovedDoctorHome() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		// The extras prefill the form, so the first login attempt uses the wrong password without
		// anything being typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
						.putExtra("mobile", "13800000001").putExtra("password", "wrong1")).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_mobile)).getText().toString());
		login.findViewById(R.id.tv_register).performClick();
		next(login, RegisterActivity.class);
		login.findViewById(R.id.tv_forget_password).performClick();
		// The forgotten-password link carries the typed phone number along under the screen's
		// extra key.
		assertEquals("13800000001", next(login, FindPasswordActivity.class).getStringExtra(FindPasswordActivity.EXTRA_KEY_PHONE));

		clickAndAwait(login, R.id.btn_login);
		assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts nothing, so the queue is empty.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.etPassword, "secret");
		clickAndAwait(login, R.id.btn_login);
		next(login, HomeActivity.class);
		assertTrue(login.isFinishing());
		// A successful login also starts the push service.
		assertEquals(YaltaPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		JsonObject me = seedDoctor("13800000001", "secret", "张医生");
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class)
						.putExtra(FindPasswordActivity.EXTRA_KEY_PHONE, "1380000")).setup().get();
		Button next = (Button) find.findViewById(R.id.btn_next);
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_getpwd, "");
		assertFalse(next.isEnabled());
		type(find, R.id.et_getpwd, "13900000009");
		// A well-formed number that the server does not know is refused only after the round trip.
		clickAndAwait(find, R.id.btn_next);
		assertEquals("号码必须是已注册的手机号", ShadowToast.getTextOfLatestToast());

		type(find, R.id.et_getpwd, "13800000001");
		clickAndAwait(find, R.id.btn_next);
		Intent verify = next(find, FindPasswordVerifyCodeActivity.class);
		FindPasswordVerifyCodeActivity code = Robolectric.buildActivity(FindPasswordVerifyCodeActivity.class, verify)
				.setup().get();
		assertEquals("找回密码", ((TextView) code.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("13800000001", ((TextView) code.findViewById(R.id.tv_sendphonenumber)).getText().toString());
		// Opening the code screen sends the SMS at once, behind its own dialog. The code exists in
		// the store only after that dialog closes.
		Dialog sending = ShadowDialog.getLatestDialog();
		YaltaTestSupport.waitFor(() -> !sending.isShowing());
		String sms = server.store.value("code.13800000001");
		Button ok = (Button) code.findViewById(R.id.btn_ok);
		// Three digits keep the button disabled.
		type(code, R.id.etCaptcha, "123");
		assertFalse(ok.isEnabled());
		// Chooses a four-digit code that is sure to differ from the one the server stored, so the
		// refusal is certain.
		type(code, R.id.etCaptcha, "0000".equals(sms) ? "1111" : "0000");
		clickAndAwait(code, R.id.btn_ok);
		assertEquals("验证码不对请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(code.isFinishing());
		type(code, R.id.etCaptcha, sms);
		clickAndAwait(code, R.id.btn_ok);
		assertTrue(code.isFinishing());
		Intent reset = next(code, FindPasswordSetNewPasswordActivity.class);
		// The reset screen is handed the doctor's id, and the new password is saved against that
		// id.
		assertEquals(me.get("id").getAsString(), reset.getStringExtra("userid"));

		FindPasswordSetNewPasswordActivity password = Robolectric
				.buildActivity(FindPasswordSetNewPasswordActivity.class, reset).setup().get();
		// Each row holds a new password, its confirmation and the expected toast. The checks run
		// on the phone, so no waiting is needed. " abcde " is seven characters but is refused by
		// the length rule, so the length is counted after trimming; the 17-letter string is one
		// over the limit.
		String[][] refused = { { "", "", "新密码不能为空" }, { "abcdef", "", "确认密码不能为空" },
				{ " abcde ", " abcde ", "密码长度请控制在6-16个字符之间" },
				{ "abcdefghijklmnopq", "abcdefghijklmnopq", "密码长度请控制在6-16个字符之间" },
				{ "abcdef", "abcdeg", "新密码和确认密码不一致" } };
		for (String[] input : refused) {
			type(password, R.id.editText1, input[0]);
			type(password, R.id.editText2, input[1]);
			password.findViewById(R.id.btn_trypassword).performClick();
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
		}
		type(password, R.id.editText1, "newpass");
		type(password, R.id.editText2, "newpass");
		clickAndAwait(password, R.id.btn_trypassword);
		Intent login = next(password, LoginActivity.class);
		// Login is reopened with exactly these two flags, so it comes back on top of the screens
		// below it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
		assertEquals("newpass", me.get("password").getAsString());
	}

	@Test
	public void aSignedInDoctorChangesThePasswordAndACodeScreenSetsItByUserId() throws Exception {
		JsonObject me = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		// Without extras the change is made for the signed-in doctor.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.editText1, "newpass1");
		type(change, R.id.editText2, "newpass1");
		change.findViewById(R.id.btn_trypassword).performClick();
		// The change finishes the screen only after the server answers, so the test waits for
		// that.
		YaltaTestSupport.waitFor(change::isFinishing);
		next(change, LoginActivity.class);
		assertEquals("newpass1", me.get("password").getAsString());

		// Given a user id extra, the same screen sets that user's password instead.
		ChangePasswordActivity reset = Robolectric.buildActivity(ChangePasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
						.putExtra("userid", me.get("id").getAsString())).setup().get();
		type(reset, R.id.editText1, "again12");
		type(reset, R.id.editText2, "again12");
		reset.findViewById(R.id.btn_trypassword).performClick();
		YaltaTestSupport.waitFor(reset::isFinishing);
		next(reset, LoginActivity.class);
		assertEquals("again12", me.get("password").getAsString());
	}
}
