/*
 * Checks the two notification screens against a doctor whose settings are seeded in setUp: they
 * show what the server returns and write changes back when the screen is left.
 * NotifyManagerActivity saves on its back button; PushSettingActivity saves once the activity is
 * paused and stopped. The seeded account object is shared with the server, so each test waits on
 * one of its fields to change before asserting the rest. A refused load is also covered: leaving
 * then must not overwrite the account.
 */
package net.kk.yalta.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import net.kk.ui.SwitchButton;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.server.OldActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notification settings: loaded from the server, sent back when the screen is left. */
public class NotifySettingsTest extends BizTestBase {
	/**
	 * The seeded account as the server keeps it; assertions read it to see what the screens sent.
	 */
	private JsonObject me;

	/**
	 * tasknotify true, teamnotify false and notifytype 4 are the values the screens are expected
	 * to show as task on, team off, vibration on and sound off.
	 */
	@Before
	public void signInWithVibrationOnly() throws Exception {
		me = seedDoctor("13800000001", "secret", "张医生");
		me.addProperty("tasknotify", true);
		me.addProperty("teamnotify", false);
		me.addProperty("notifytype", 4);
		signIn("13800000001", "secret");
	}

	/**
	 * Must run right after setup, while the latest dialog is still the load's progress dialog;
	 * captured first, it is then polled until hidden.
	 */
	private static void awaitLoad() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		YaltaTestSupport.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void theBackButtonSavesTheNotificationChoices() throws Exception {
		NotifyManagerActivity notify = Robolectric.buildActivity(NotifyManagerActivity.class).setup().get();
		awaitLoad();
		CheckBox task = (CheckBox) notify.findViewById(R.id.check_my_task);
		CheckBox team = (CheckBox) notify.findViewById(R.id.check_myteam_task);
		CheckBox sound = (CheckBox) notify.findViewById(R.id.check_sound);
		CheckBox shake = (CheckBox) notify.findViewById(R.id.check_shack);
		assertTrue(task.isChecked());
		assertFalse(team.isChecked());
		assertTrue(shake.isChecked());
		assertFalse(sound.isChecked());

		// Task is turned off and sound on, so both the boolean and the notify type must change on
		// the server.
		task.performClick();
		sound.performClick();
		notify.findViewById(R.id.btn_back).performClick();
		assertTrue(notify.isFinishing());
		// The save happens after finish, so the test polls the account until notifytype reaches 2,
		// the value sent for these boxes.
		YaltaTestSupport.waitFor(() -> me.get("notifytype").getAsInt() == 2);
		assertFalse(me.get("tasknotify").getAsBoolean());
		assertFalse(me.get("teamnotify").getAsBoolean());
	}

	@Test
	public void leavingBeforeTheSettingsLoadedKeepsTheAccountsSettings() throws Exception {
		// The real handler is kept so it can be put back before the screen is opened again.
		YaltaServer.Action settings = server.action("base.getnotifysettings");
		server.register("base.getnotifysettings", r -> YaltaServer.error(OldActions.CODE_REFUSED, "系统繁忙"));
		NotifyManagerActivity notify = Robolectric.buildActivity(NotifyManagerActivity.class).setup().get();
		// the refusal's alert follows the progress dialog
		YaltaTestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// Back is pressed while nothing was loaded; the screen must not send its unloaded
		// defaults.
		notify.findViewById(R.id.btn_back).performClick();
		assertTrue(notify.isFinishing());

		// opened again, the screen shows what the account still has
		server.register("base.getnotifysettings", settings);
		NotifyManagerActivity again = Robolectric.buildActivity(NotifyManagerActivity.class).setup().get();
		awaitLoad();
		assertTrue(((CheckBox) again.findViewById(R.id.check_my_task)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.check_shack)).isChecked());
		// The account still holds its seeded values, 4 and true, proving the early back press
		// saved nothing.
		assertTrue(me.get("tasknotify").getAsBoolean());
		assertEquals(4, me.get("notifytype").getAsInt());
	}

	@Test
	public void pushSwitchesShowTheAccountsSettingsAndAreSentWhenTheScreenStops() throws Exception {
		// The controller is kept so the lifecycle can be driven to pause and stop, which is when
		// this screen sends its settings.
		ActivityController<PushSettingActivity> controller = Robolectric.buildActivity(PushSettingActivity.class).setup();
		PushSettingActivity push = controller.get();
		awaitLoad();
		SwitchButton reply = (SwitchButton) push.findViewById(R.id.cbNotifyReply);
		SwitchButton sound = (SwitchButton) push.findViewById(R.id.cbSound);
		SwitchButton vibrate = (SwitchButton) push.findViewById(R.id.cbVibrate);
		assertTrue(reply.isChecked());
		assertFalse(((SwitchButton) push.findViewById(R.id.cbNotifyPlan)).isChecked());
		assertFalse(sound.isChecked());
		assertTrue(vibrate.isChecked());

		vibrate.performClick();
		assertFalse(vibrate.isChecked());
		// Only after pause and stop does the save go out; with vibration and sound both off,
		// notifytype must become 1 while tasknotify stays true.
		controller.pause().stop();
		YaltaTestSupport.waitFor(() -> me.get("notifytype").getAsInt() == 1);
		assertTrue(me.get("tasknotify").getAsBoolean());
	}
}
