package net.kk.yalta.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MeActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
	private YaltaServer server;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		// Stored card rows are keyed by accesstoken, so the seeded card in the second test uses
		// the same "tok".
		YaltaTestSupport.logIn(RuntimeEnvironment.getApplication(), "tok");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Fills the card form that the account screen started, of this class, and sends it. */
	private Activity sendCard(Class<? extends Activity> formClass, Intent started, String name, String bank,
			String cardno) throws Exception {
		// Fails early if the account screen opened some other form class than the one expected.
		assertEquals(formClass.getName(), started.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(formClass, started).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_bank)).setText(bank);
		((EditText) form.findViewById(R.id.et_card)).setText(cardno);
		form.findViewById(R.id.tv_commit).performClick();
		// The form finishes only after the server answers the commit. waitFor runs the main looper
		// until then, or fails after 10 s.
		YaltaTestSupport.waitFor(form::isFinishing);
		return form;
	}

	@Test
	public void noCardShowsTheAddButtonThenTheAddedCard() throws Exception {
		ActivityController<MyAcountActivity> controller = Robolectric.buildActivity(MyAcountActivity.class).setup();
		MyAcountActivity account = controller.get();
		View add = account.findViewById(R.id.iv_addacount);
		// The account screen learns that there is no card only from the server's answer, so the
		// test waits for the add button to appear.
		YaltaTestSupport.waitFor(() -> add.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, account.findViewById(R.id.rl_bank).getVisibility());

		add.performClick();
		Activity form = sendCard(AddBankCardActivity.class, shadowOf(account).getNextStartedActivity(), "张三", "招商银行", "6222020012345678901");
		// 1 is the result code that the form is expected to set when the card is saved.
		assertEquals(1, shadowOf(form).getResultCode());

		// Pausing and resuming the account screen makes it run its resume step again. The test
		// then expects the new card to appear.
		controller.pause().resume();
		TextView card = (TextView) account.findViewById(R.id.tv_card);
		YaltaTestSupport.waitFor(() -> card.getText().length() > 0);
		// The expected text is the last four digits of 6222020012345678901 (8901), two spaces, and
		// then 储蓄卡 as the type of a newly added card.
		assertEquals("尾号8901  储蓄卡", card.getText().toString());
		assertEquals("招商银行", ((TextView) account.findViewById(R.id.tv_bankname)).getText().toString());
		assertEquals(View.VISIBLE, account.findViewById(R.id.rl_bank).getVisibility());
		assertEquals(View.VISIBLE, account.findViewById(R.id.tv_change).getVisibility());
		assertEquals(View.GONE, add.getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.tv_nocard).getVisibility());
	}

	@Test
	public void aChangedCardTakesThePlaceOfTheBoundOne() throws Exception {
		JsonObject old = new JsonObject();
		old.addProperty("accesstoken", "tok");
		old.addProperty("bank", "工商银行");
		old.addProperty("cardno", "6212260000001111");
		old.addProperty("cardtype", "信用卡");
		server.store.insert(MeActions.BANKCARDS, old);
		ActivityController<MyAcountActivity> controller = Robolectric.buildActivity(MyAcountActivity.class).setup();
		MyAcountActivity account = controller.get();
		TextView card = (TextView) account.findViewById(R.id.tv_card);
		YaltaTestSupport.waitFor(() -> card.getText().toString().equals("尾号1111  信用卡"));

		account.findViewById(R.id.tv_change).performClick();
		Activity form = sendCard(UpdateDoctorBankCardActivity.class, shadowOf(account).getNextStartedActivity(), "张三", "建设银行", "6217000000002222");
		assertEquals("更换银行卡", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
		controller.pause().resume();
		// The number and bank change to the new card's, but the type stays 信用卡 from the bound
		// card.
		YaltaTestSupport.waitFor(() -> card.getText().toString().equals("尾号2222  信用卡"));
		assertEquals("建设银行", ((TextView) account.findViewById(R.id.tv_bankname)).getText().toString());
		// Still one row in the store: the change replaced the old card instead of adding a second
		// one.
		assertEquals(1, server.store.list(MeActions.BANKCARDS).size());
	}

	@Test
	public void eachCardFieldIsRequired() throws Exception {
		// Opened without a starting intent. The test fills the fields directly and clicks the
		// commit button.
		AddBankCardActivity form = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_bank)).setText("  ");
		((EditText) form.findViewById(R.id.et_card)).setText("6222");
		form.findViewById(R.id.tv_commit).performClick();
		// Spaces alone count as empty, so the bank check fails and its toast shows. The card
		// number "6222" is never checked here.
		assertEquals("开户行不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		// Nothing reached the server, because the form stopped before sending.
		assertTrue(server.store.list(MeActions.BANKCARDS).isEmpty());
	}
}
