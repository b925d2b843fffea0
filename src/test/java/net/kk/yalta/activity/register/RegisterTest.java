/*
 * Covers registration and what follows it on screen: screens are built with Robolectric, driven by
 * clicks and typed text, and checked against the server's store. In the main flow, the register
 * screen checks phone and password itself and starts the code screen for a result. That result is
 * handed back by hand once the code screen finishes, after which the register screen sends the
 * doctor to login. The other tests cover the screen that checks the code on the phone, for both
 * registration and a lost password. They also cover the status gate that picks the next screen,
 * and logging off from that gate.
 */
package net.kk.yalta.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.home.HomeActivity;
import net.kk.yalta.activity.login.ImproveDataActivity;
import net.kk.yalta.activity.setting.ChangePasswordActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.user.UserModule;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.service.YaltaPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration with the SMS code, the older local-code flow, and the review gate. */
public class RegisterTest extends BizTestBase {

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the request behind the latest progress dialog. */
	private static void awaitAnswer() throws InterruptedException {
		// The dialog is captured before waiting, so a dialog shown later cannot end the wait
		// early.
		Dialog progress = ShadowDialog.getLatestDialog();
		YaltaTestSupport.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void aNewDoctorRegistersWithTheSmsCodeAndIsSentToTheLogin() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row is phone, password and expected toast, in the order the screen checks them:
		// empty phone, bad phone, empty password, then 5 and 17 characters on either side of the 6
		// to 16 range.
		String[][] refused = { { "", "", "手机号码不能为空" }, { "1380000", "", "请输入正确手机号" },
				{ "13900000002", "", "密码不能为空" }, { "13900000002", "12345", "密码长度为6-16位" },
				{ "13900000002", "12345678901234567", "密码长度为6-16位" } };
		for (String[] input : refused) {
			type(register, R.id.etregist_phone, input[0]);
			type(register, R.id.etPassword, input[1]);
			click(register, R.id.btn_next);
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
		}
		// No refused input may launch a screen.
		assertNull(shadowOf(register).peekNextStartedActivity());

		// The phone field still holds 13900000002 from the last row, so only the password needs a
		// valid 6 characters.
		type(register, R.id.etPassword, "pass12");
		click(register, R.id.btn_next);
		YaltaTestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		IntentForResult validate = shadowOf(register).getNextStartedActivityForResult();
		// The same launch is also recorded as a plain started activity. Popping it here keeps the
		// later peek for the login screen from finding it.
		shadowOf(register).getNextStartedActivity();
		RegisterValidateMobileActivity check = Robolectric
				.buildActivity(RegisterValidateMobileActivity.class, validate.intent).setup().get();
		assertEquals("验证码已经发送至您的手机：13900000002", ((TextView) check.findViewById(R.id.tvHint)).getText().toString());
		// The send button is disabled right after the code has gone out.
		assertFalse(check.findViewById(R.id.btnSendValidationCode).isEnabled());
		// The code the server sent is read from its store, under a key built from the phone
		// number.
		String sms = server.store.value("code.13900000002");

		// Picks a code certain to differ from the sent one, whatever that code is.
		type(check, R.id.etValidationCode, "0000".equals(sms) ? "1111" : "0000");
		click(check, R.id.btnSubmit);
		awaitAnswer();
		// After a wrong code has been answered, the screen stays open.
		assertFalse(check.isFinishing());
		type(check, R.id.etValidationCode, sms);
		click(check, R.id.btnSubmit);
		YaltaTestSupport.waitFor(check::isFinishing);
		// Robolectric does not pass a finished screen's result to its caller, so it is handed back
		// here with the code screen's result code and intent.
		shadowOf(register).receiveResult(validate.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

		YaltaTestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		Intent login = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("13900000002", login.getStringExtra("mobile"));
		assertEquals("pass12", login.getStringExtra("password"));
		// The store holds just this one account, and its token matching the current account shows
		// that registering also signs the doctor in.
		JsonObject account = server.store.list("account").get(0);
		assertEquals("pass12", account.get("password").getAsString());
		assertEquals(account.get("accesstoken").getAsString(),
				BizLayer.getInstance().getUserModule().getCurrentAccount().getAccessToken());
	}

	@Test
	public void theOlderFlowChecksTheAppsOwnCodeOnThePhone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendAndCheckValidationCodeActivity.class)
				.putExtra("fromtype", YaltaConstants.FROM_REGISTER).putExtra("mobile", "13900000003").putExtra("password", "pass12");
		SendAndCheckValidationCodeActivity register = Robolectric
				.buildActivity(SendAndCheckValidationCodeActivity.class, intent).setup().get();
		assertEquals("13900000003", ((TextView) register.findViewById(R.id.tv_sendphonenumber)).getText().toString());
		// The screen sends a code as soon as it starts, so the code is read only after that
		// request is answered.
		awaitAnswer();
		String sms = server.store.value("code.13900000003");
		type(register, R.id.etCaptcha, "0000".equals(sms) ? "1111" : "0000");
		click(register, R.id.btn_ok);
		// The toast is checked straight after the click, so a wrong code is refused on the phone
		// without a request.
		assertEquals("验证码不对请重新输入", ShadowToast.getTextOfLatestToast());
		type(register, R.id.etCaptcha, sms);
		click(register, R.id.btn_ok);
		YaltaTestSupport.waitFor(register::isFinishing);
		Intent gate = shadowOf(register).getNextStartedActivity();
		assertEquals(GetMoreActivity.class.getName(), gate.getComponent().getClassName());
		// A new registration reaches the gate with status 4.
		assertEquals(4, gate.getIntExtra("user_status", 0));
		assertEquals("13900000003", server.store.list("account").get(0).get("account").getAsString());

		// a forgotten password: the code leads to a new password for that user
		intent = new Intent(RuntimeEnvironment.getApplication(), SendAndCheckValidationCodeActivity.class)
				.putExtra("fromtype", YaltaConstants.FROM_GETPWD).putExtra("mobile", "13900000003");
		SendAndCheckValidationCodeActivity password = Robolectric
				.buildActivity(SendAndCheckValidationCodeActivity.class, intent).setup().get();
		awaitAnswer();
		type(password, R.id.etCaptcha, server.store.value("code.13900000003"));
		click(password, R.id.btn_ok);
		// The intent is read straight after the click, and it carries the account's id as userid.
		Intent change = shadowOf(password).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(server.store.list("account").get(0).get("id").getAsString(), change.getStringExtra("userid"));
	}

	/**
	 * Builds the gate screen for a given user_status, which decides what its button shows and
	 * where it leads.
	 */
	private GetMoreActivity gate(int status) {
		return Robolectric.buildActivity(GetMoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GetMoreActivity.class).putExtra("user_status", status))
				.setup().get();
	}

	@Test
	public void theReviewGateShowsTheStatusAndLeadsOnByIt() throws Exception {
		// Status 2 shows a disabled 审核中 button.
		Button waiting = (Button) gate(2).findViewById(R.id.gotoinfo);
		assertFalse(waiting.isEnabled());
		assertEquals("审核中", waiting.getText().toString());

		// Statuses 3 and 4 both lead to ImproveDataActivity with the status passed on, and the
		// gate stays open.
		for (int status : new int[] { 3, 4 }) {
			GetMoreActivity gate = gate(status);
			click(gate, R.id.gotoinfo);
			Intent improve = shadowOf(gate).getNextStartedActivity();
			assertEquals(ImproveDataActivity.class.getName(), improve.getComponent().getClassName());
			assertEquals(status, improve.getIntExtra("status", 0));
			assertFalse(gate.isFinishing());
		}
		// Status 5 shows tv_bus, goes to the home screen and closes the gate.
		GetMoreActivity approved = gate(5);
		assertEquals(View.VISIBLE, approved.findViewById(R.id.tv_bus).getVisibility());
		click(approved, R.id.gotoinfo);
		assertEquals(HomeActivity.class.getName(), shadowOf(approved).getNextStartedActivity().getComponent().getClassName());
		assertTrue(approved.isFinishing());
	}

	@Test
	public void loggingOffAtTheGateSignsOutForGood() throws Exception {
		// Signing in first gives the account a token and a current account for logging off to
		// remove.
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		GetMoreActivity gate = gate(2);
		click(gate, R.id.logoff);
		YaltaTestSupport.waitFor(gate::isFinishing);
		Intent login = shadowOf(gate).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The server's account row loses its access token, and the current account becomes null.
		assertFalse(server.store.list("account").get(0).has("accesstoken"));
		assertNull(BizLayer.getInstance().getUserModule().getCurrentAccount());
		// the next start finds no account either
		assertNull(new UserModule().getCurrentAccount());
		// Logging off also stops the push service.
		assertEquals(YaltaPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
