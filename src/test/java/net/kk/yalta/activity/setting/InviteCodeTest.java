/*
 * Drives the invite-code screen against the test server from BizTestBase, with a second doctor
 * seeded so the entered code has an account to point at. Each share channel is checked by the
 * intent its click queues, which the open helper pulls from the activity's shadow. The seeded
 * account object is read afterwards to see what the server stored, and a second visit to the same
 * screen shows the saved code locked.
 */
package net.kk.yalta.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.biz.BizTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An invite code entered once, and one's own shared by SMS, Weibo, WeChat, QR code or the clipboard. */
public class InviteCodeTest extends BizTestBase {

	/**
	 * Clicks the view and returns the next started intent; a null screen skips the class check,
	 * which the SMS and Weibo rows need because their implicit intents have no component, so
	 * getComponent() would return null.
	 */
	private static Intent open(Activity from, int id, Class<?> screen) {
		from.findViewById(id).performClick();
		// getNextStartedActivity consumes the queued intent, so each later call only sees what the
		// following click started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (screen != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	@Test
	public void anInviteCodeIsEnteredOnceAndTheOwnOneIsShared() throws Exception {
		JsonObject me = seedDoctor("13800000001", "secret", "张医生");
		seedDoctor("13800000002", "secret", "王医生");
		signIn("13800000001", "secret");
		EnterInviteCodeActivity invite = Robolectric.buildActivity(EnterInviteCodeActivity.class).setup().get();
		TextView label = (TextView) invite.findViewById(R.id.tvInviteCodeLabel);
		// The own code arrives from the server asynchronously, so the label is empty until the
		// load finishes.
		YaltaTestSupport.waitFor(() -> label.getText().length() > 0);
		assertEquals("我的邀请码是13800000001", label.getText().toString());

		invite.findViewById(R.id.ibCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我的邀请码是13800000001", clipboard.getText().toString());
		Intent sms = open(invite, R.id.trSms, null);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("我的邀请码是13800000001", sms.getStringExtra("sms_body"));
		Intent weibo = open(invite, R.id.trWeibo, null);
		assertEquals(Intent.ACTION_CHOOSER, weibo.getAction());
		invite.findViewById(R.id.trWeixin).performClick(); // no WeChat on this phone: nothing opens
		assertEquals(null, shadowOf(invite).getNextStartedActivity());
		Intent qrcode = open(invite, R.id.trQrcode, DoctorQRCodeActivity.class);
		// The QR page address is built from the signed-in doctor's id under the server's files
		// path.
		assertEquals(server.url("/files/qrcode-" + me.get("id").getAsString()),
				qrcode.getStringExtra(DoctorQRCodeActivity.EXTRA_CODE_NAVIGATE_URL));
		// The intent returned by open is handed straight to the help screen, so the help page
		// starts exactly as the invite screen launched it.
		Activity help = Robolectric.buildActivity(DoctorQRCodeHelpActivity.class, open(invite, R.id.btnHelp,
				DoctorQRCodeHelpActivity.class)).setup().get();
		help.findViewById(R.id.btn_back).performClick();
		assertEquals(true, help.isFinishing());

		// Submitting with the field still empty must fail locally with a toast and send nothing.
		invite.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.etInviteCode)).setText("13800000002");
		invite.findViewById(R.id.btnSubmit).performClick();
		// A disabled submit button is the sign that the server accepted the code, so the assertion
		// below reads the account only after that.
		YaltaTestSupport.waitFor(() -> !invite.findViewById(R.id.btnSubmit).isEnabled());
		// me is the object the server holds, so the stored invitecode is checked directly rather
		// than through the UI.
		assertEquals("13800000002", me.get("invitecode").getAsString());

		// entered once: the next visit shows it, locked
		EnterInviteCodeActivity again = Robolectric.buildActivity(EnterInviteCodeActivity.class).setup().get();
		EditText code = (EditText) again.findViewById(R.id.etInviteCode);
		YaltaTestSupport.waitFor(() -> code.getText().length() > 0);
		assertEquals("13800000002", code.getText().toString());
		assertFalse(code.isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.btnSubmit).getVisibility());

		// WeChatActivity is started on its own here, and its back button must finish it.
		Activity weChat = Robolectric.buildActivity(WeChatActivity.class).setup().get();
		weChat.findViewById(R.id.btn_back).performClick();
		assertEquals(true, weChat.isFinishing());
	}
}
