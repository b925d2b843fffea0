/*
 * Robolectric tests of the older start path and its home screen, built on BizTestBase, which
 * supplies the server, the `screen` activity and the `seedDoctor` and `signIn` helpers. They cover
 * timed routing from AppStartAcivity and UILayer's status gate. They also check the home screen's
 * counters, shortcuts and team button, push binding, push broadcasts turned into refreshes and
 * notifications, and the back-key exit. Seeded JSON rows are later changed in place (`isjoin`,
 * `status`), and the tests then expect the server to act on the changed values. One test sets a
 * static chat id and another swaps the JVM security manager; both restore them in `finally` so
 * later tests are unaffected.
 */
package net.kk.yalta.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.push.example.PushHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.Permission;
import java.time.Duration;

import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.UILayer;
import net.kk.yalta.activity.chat.ChatDetailActivity;
import net.kk.yalta.activity.medicalcase.DocumentIndexActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.myteam.NoTeamActivity;
import net.kk.yalta.activity.myteam.TeamListActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.activity.rank.RankListActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.activity.register.GetMoreActivity;
import net.kk.yalta.activity.setting.UserCenterActivity;
import net.kk.yalta.activity.task.TaskListActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.dao.UserAccountEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The older version's start, its home screen with counters and shortcuts, my team, push and leaving. */
public class OldStartTest extends BizTestBase {

	private static String next(Activity from) {
		// Expects that an activity was started and returns its class name.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * An unread question lists the doctor's id in its `unread` array; the stored row is returned.
	 */
	private JsonObject seedAsk(JsonObject doctor, boolean closed, boolean unread) {
		JsonObject ask = new JsonObject();
		ask.addProperty("pickupdoctorid", doctor.get("id").getAsString());
		ask.addProperty("isclosed", closed);
		JsonArray readers = new JsonArray();
		if (unread) {
			readers.add(doctor.get("id").getAsString());
		}
		ask.add("unread", readers);
		return server.store.insert("ask", ask);
	}

	private HomeActivity home() throws InterruptedException {
		// Home fills its task counter from a request, so callers get the screen only after that
		// text has arrived.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView tasks = (TextView) home.findViewById(R.id.home_tv_search_task_num);
		YaltaTestSupport.waitFor(() -> tasks.getText().length() > 0);
		return home;
	}

	@Test
	public void theStartOpensHomeForAnApprovedAccountAndTheLoginOtherwise() throws Exception {
		AppStartAcivity start = Robolectric.buildActivity(AppStartAcivity.class).setup().get();
		// With no login, the start screen opens the login after one second and finishes.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), next(start));
		assertTrue(start.isFinishing());

		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		start = Robolectric.buildActivity(AppStartAcivity.class).setup().get();
		// Once signed in, nothing has been started at 900 ms, and the home screen appears by 1000
		// ms.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(start).getNextStartedActivity());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(HomeActivity.class.getName(), next(start));
	}

	@Test
	public void accountsNotYetApprovedAreSentToTheReviewGateWithTheirStatus() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		UserAccountEntity account = signIn("13800000001", "secret");
		// Statuses 2 to 5 each go to GetMoreActivity, carrying the status as `user_status`.
		for (int status = 2; status <= 5; status++) {
			account.setStatus(status);
			UILayer.getInstance().gotoPageByStatus(screen, false);
			Intent gate = shadowOf(screen).getNextStartedActivity();
			assertEquals(GetMoreActivity.class.getName(), gate.getComponent().getClassName());
			assertEquals(status, gate.getIntExtra("user_status", 0));
		}
		// the start checks the login: only an approved account passes it
		UILayer.getInstance().gotoPageByStatus(screen, true);
		assertEquals(LoginActivity.class.getName(), next(screen));
	}

	@Test
	public void homeCountsTheDoctorsTasksAndOpensItsShortcuts() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		// Three questions are seeded: one open and unread, one open and read, and one closed.
		seedAsk(doctor, false, true);
		seedAsk(doctor, false, false);
		seedAsk(doctor, true, false);
		signIn("13800000001", "secret");
		BizLayer.getInstance().getUserModule().getCurrentAccount().setUnreadGroupChatMessage(3);

		HomeActivity home = home();
		// Given those three questions, the counters read 2, 1其他任务 and 1.
		assertEquals("2", ((TextView) home.findViewById(R.id.home_tv_search_task_num)).getText().toString());
		assertEquals("1其他任务", ((TextView) home.findViewById(R.id.home_tv_search_task_other)).getText().toString());
		TextView myTasks = (TextView) home.findViewById(R.id.home_tv_mytasknumber);
		assertEquals("1", myTasks.getText().toString());
		assertEquals(View.VISIBLE, myTasks.getVisibility());
		TextView teamBadge = (TextView) home.findViewById(R.id.home_tv_myteamtasknumber);
		// The team badge shows the three unread group messages set on the account.
		assertEquals("3", teamBadge.getText().toString());

		// Each shortcut at index i is expected to open the screen at the same index.
		int[] shortcuts = { R.id.ibUserCenter, R.id.home_button_search_task, R.id.home_button_my_case,
				R.id.home_button_my_task, R.id.home_button_patient_list, R.id.home_button_rank_list };
		Class<?>[] screens = { UserCenterActivity.class, MedicalcaseActivity.class, DocumentIndexActivity.class,
				TaskListActivity.class, PatientListActivity.class, RankListActivity.class };
		for (int i = 0; i < shortcuts.length; i++) {
			home.findViewById(shortcuts[i]).performClick();
			assertEquals(screens[i].getName(), next(home));
		}

		// my team: its notices count as seen
		home.findViewById(R.id.home_button_my_team).performClick();
		// The badge is hidden at once on click, while the team screen is started only after an
		// asynchronous check.
		assertEquals(View.GONE, teamBadge.getVisibility());
		YaltaTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent noTeam = shadowOf(home).getNextStartedActivity();
		assertEquals(NoTeamActivity.class.getName(), noTeam.getComponent().getClassName());
		// A doctor with no team gets NoTeamActivity without history, so back does not return to
		// it.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, noTeam.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		NoTeamActivity noTeamScreen = Robolectric.buildActivity(NoTeamActivity.class, noTeam).setup().get();
		noTeamScreen.findViewById(R.id.btn_join_team).performClick();
		assertEquals(TeamListActivity.class.getName(), next(noTeamScreen));
	}

	@Test
	public void myTeamOpensTheTeamToJoinOrItsChatOnceJoined() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		JsonObject team = new JsonObject();
		team.addProperty("name", "一队");
		team.addProperty("chatgroupid", "77");
		server.store.insert("team", team);
		// The doctor is tied to the team but has not joined, so the team page offers to join it.
		doctor.addProperty("teamid", team.get("id").getAsString());
		doctor.addProperty("isjoin", false);
		signIn("13800000001", "secret");

		UILayer.getInstance().gotoTeamPage(screen);
		YaltaTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(team.get("id").getAsString(), detail.getStringExtra("teamId"));
		assertTrue(detail.getBooleanExtra(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, false));

		// After joining, home loads the team's members (here the doctor alone), and my team opens
		// the team chat with the team's chat group id.
		doctor.addProperty("isjoin", true);
		HomeActivity home = home();
		YaltaTestSupport.waitFor(() -> ContextUtil.getInstance().getDoctorTeam().size() == 1);
		assertEquals(doctor.get("id").getAsString(), ContextUtil.getInstance().getDoctorTeam().get(0).getUserId());
		home.findViewById(R.id.home_button_my_team).performClick();
		YaltaTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isTeamChat", false));
		assertEquals("77", chat.getStringExtra("groupId"));
	}

	@Test
	public void thePushServiceBindingStartedByHomeReachesTheServer() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		// as the login does after signing in
		BizLayer.getInstance().becomeActive();
		home();
		YaltaTestSupport.waitFor(() -> doctor.has("bcid"));
		assertNotNull(PushHelper.baiduPushUserId);
		// The server stores the push app id, user id and channel id reported by PushHelper.
		assertEquals(PushHelper.baiduAppId, doctor.get("baid").getAsString());
		assertEquals(PushHelper.baiduPushUserId, doctor.get("buid").getAsString());
		assertEquals(PushHelper.baiduPushChannelId, doctor.get("bcid").getAsString());
	}

	@Test
	public void aPushedGroupMessageRefreshesHomeAndNotifiesUnlessThatChatIsOpen() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		HomeActivity home = home();
		TextView tasks = (TextView) home.findViewById(R.id.home_tv_search_task_num);
		assertEquals("0", tasks.getText().toString());
		// The question is added after home has loaded, so the counter only rises to 1 if the
		// broadcast makes home refresh.
		seedAsk(doctor, false, false);

		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"custom_content\":{\"type\":\"group_new_msg\",\"groupid\":\"7\",\"content\":\"团队有新消息\"}}"));
		YaltaTestSupport.waitFor(() -> "1".equals(tasks.getText().toString()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A group message is notified under its group id (7), and tapping the notification opens
		// home.
		Notification notice = shadowOf(notifications).getNotification(7);
		assertEquals("团队有新消息", notice.tickerText);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		// a new case while its chat is open: the screens hear of it, no notification
		ContextUtil.MedicalcaseIdNowChatting = "8";
		try {
			app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
					"{\"custom_content\":{\"type\":\"case_new_ask\",\"id\":\"8\",\"content\":\"新的会诊\"}}"));
			ShadowLooper.idleMainLooper();
			assertEquals("8", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.filter(i -> "android.intent.action.CaseNewTask".equals(i.getAction())).findFirst().get()
					.getStringExtra("medicalcaseId"));
			// For the open case, screens get a CaseNewTask broadcast with its id, but no
			// notification is posted.
			assertNull(shadowOf(notifications).getNotification(8));
		} finally {
			ContextUtil.MedicalcaseIdNowChatting = "";
		}
	}

	@Test
	public void backOnHomeAsksFirstThenEndsTheProcess() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		HomeActivity home = home();

		// The back key is consumed and shows a confirmation dialog; its negative button leaves the
		// app running.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(home.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SecurityManager before = System.getSecurityManager();
		// A security manager that turns `System.exit` into an exception lets the test observe the
		// exit code without ending the JVM. `checkPermission` allows everything, so the old
		// manager can be restored in `finally`.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		String exit = null;
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		// Confirming exits with status 0, kills the process, finishes home and stops a service.
		assertEquals("exit 0", exit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(home.isFinishing());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}
}
