/*
 * Exercises the user module end to end against a local test server and the app's real database:
 * sign-in, logout on an unknown token, registration, password reset, notification settings,
 * profile, team, invite codes, home counts, push binding, update download and error alerts. Each
 * test seeds rows into the server's store, calls one or more UserModule methods with a handler
 * that records the result in an AtomicReference, and blocks on `await` until a callback fills it.
 * Handlers throw AssertionError from any callback the test does not expect. Several tests clear
 * the greenDAO session and build a fresh UserModule to prove that state reached the database and
 * not only memory.
 */
package net.kk.yalta.biz.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.push.example.PushHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.utils.UpdateUtils;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.activity.login.DoctorInfoVO;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyInfoHandler;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.AccountConfigurationEntity;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.entity.InfoList;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.SimpleHttpResponseHandler;
import net.kk.yalta.server.BaseActions;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class UserModuleTest extends BizTestBase {

	private UserModule users() {
		return BizLayer.getInstance().getUserModule();
	}

	/** Waits for a plain request's success, or fails with the server's message. */
	private void succeed(java.util.function.Consumer<SimpleHttpResponseHandler> request) throws InterruptedException {
		final AtomicReference<Boolean> done = new AtomicReference<Boolean>();
		request.accept(new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
				done.set(true);
			}

			@Override
			public void onFailure(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		await(done);
	}

	@Test
	public void signInStoresTheCurrentAccountWhichTheNextStartRestores() throws Exception {
		// The returned JSON is the seeded doctor row, and its generated "id" is the value the
		// signed-in user and doctor must carry.
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");

		UserAccountEntity account = signIn("13800000001", "secret");

		assertEquals(doctor.get("id").getAsString(), account.getUser().getUserId());
		assertEquals(Integer.valueOf(1), account.getStatus());
		// The token must be the one the server stored for the first (and only) account row.
		assertEquals(server.store.list("account").get(0).get("accesstoken").getAsString(), account.getAccessToken());
		assertEquals(account, users().getCurrentAccount());
		// Clearing the session empties greenDAO's identity scope, so the new UserModule below has
		// to rebuild the current account from database rows rather than from cached objects.
		DBLayer.getInstance().getDaoSession().clear();
		UserModule nextStart = new UserModule();
		assertEquals(account.getAccessToken(), nextStart.getCurrentAccount().getAccessToken());
		assertEquals(doctor.get("id").getAsString(), nextStart.getCurrentAccount().getUser().getDoctor().getDoctorId());
	}

	@Test
	public void aWrongPasswordIsRefusedWithoutAnAlert() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		final AtomicReference<String> refused = new AtomicReference<String>();
		users().login("13800000001", "wrong", screen, new LoginHandler() {
			@Override
			public void onLoginSuccess(UserAccountEntity userAccount) {
				throw new AssertionError("signed in");
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				refused.set(error.getYaltaMessage());
			}
		});
		assertEquals("帐号或密码错误", await(refused));
		assertNull(users().getCurrentAccount());
		// A wrong password is reported only through the handler; no alert dialog may have been
		// shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aLoginTheServerNoLongerKnowsIsLoggedOutAndSentToLogin() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		// Dropping the stored token makes the server stop recognising the client's
		// still-valid-looking token, which is the situation under test.
		server.store.list("account").get(0).remove("accesstoken");

		final AtomicReference<YaltaError> failed = new AtomicReference<YaltaError>();
		users().getMyInfo(screen, new MyInfoHandler() {
			@Override
			public void onGotDoctorDetail(DoctorEntity team) {
				throw new AssertionError("answered");
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				failed.set(error);
			}
		});
		assertEquals("当前未登录", await(failed).getYaltaMessage());
		assertNull(users().getCurrentAccount());
		// A brand-new UserModule also finds no current account, so the logout was written to the
		// database.
		assertNull(new UserModule().getCurrentAccount());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the alert's negative button is what leads to the login screen; the looper must
		// then be idled so the posted start of LoginActivity actually runs.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registeringChecksTheSmsCodeAndMakesTheNewAccountCurrent() throws Exception {
		succeed(h -> users().getRegisterCodeNew("13900000002", screen, h));
		// The test server keeps the last SMS code it sent under "code." plus the mobile number.
		String sms = server.store.value("code.13900000002");

		final AtomicReference<YaltaError> wrongCode = new AtomicReference<YaltaError>();
		// Picks a code guaranteed to differ from the real one: "1111" if the real code happens to
		// be "0000", otherwise "0000".
		users().checkVerifyCodeIsValid("13900000002", "0000".equals(sms) ? "1111" : "0000",
				VerfyCodeType.VERIFY_CODE_TYPE_REGISTER, screen, new SimpleHttpResponseHandler() {
					@Override
					public void onSuccess() {
						throw new AssertionError("accepted");
					}

					@Override
					public void onFailure(YaltaError error) {
						wrongCode.set(error);
					}
				});
		assertEquals("验证码错误", await(wrongCode).getYaltaMessage());
		// The same check then passes with the code the server actually sent.
		succeed(h -> users().checkVerifyCodeIsValid("13900000002", sms, VerfyCodeType.VERIFY_CODE_TYPE_REGISTER, screen, h));

		final AtomicReference<Boolean> registered = new AtomicReference<Boolean>();
		users().registerDoctorAccount("13900000002", "pass12", sms, screen, new RegisterDoctorAccountHandler() {
			@Override
			public void registerSuccess() {
				registered.set(true);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		await(registered);
		// Registration created exactly the first account row; its token and id must become the
		// current account's.
		JsonObject stored = server.store.list("account").get(0);
		assertEquals(stored.get("accesstoken").getAsString(), users().getCurrentAccount().getAccessToken());
		assertEquals(stored.get("id").getAsString(), users().getCurrentAccount().getUser().getUserId());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		final AtomicReference<String> userId = new AtomicReference<String>();
		users().sendVerifyCodeForResetPassword("13800000001", screen, new FindPasswordSendVerifyCodeHandler() {
			@Override
			public void sendVerifyCode(String id) {
				userId.set(id);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// The reset flow first resolves the mobile number to the doctor's user id, which the reset
		// call below needs.
		assertEquals(doctor.get("id").getAsString(), await(userId));
		String sms = server.store.value("code.13800000001");
		succeed(h -> users().resetPasswordWithVerifyCode("newpass", userId.get(), "13800000001", sms, screen, h));

		// Signing in with the new password proves the reset reached the server.
		assertEquals(userId.get(), signIn("13800000001", "newpass").getUser().getUserId());
	}

	@Test
	public void thePasswordCodeForAKnownMobileGivesItsUserId() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		final AtomicReference<String> userId = new AtomicReference<String>();
		users().getPwdFromPhone("13800000001", screen, new GetPwdHandler() {
			@Override
			public void getPWDSuccess(String id) {
				userId.set(id);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals(doctor.get("id").getAsString(), await(userId));
		// Besides reporting the user id, getPwdFromPhone must keep the SMS code in the
		// "registermoblie" preferences under "capcha", equal to the code the server issued.
		assertEquals(screen.getSharedPreferences("registermoblie", Context.MODE_PRIVATE).getString("capcha", null),
				server.store.value("code.13800000001"));
	}

	@Test
	public void notificationSettingsGoToTheServerAndComeBackIntoTheConfiguration() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		// Sends four switches to the server; getNotifyStatus then reads them back into the current
		// account's configuration.
		succeed(h -> users().updateNotifyStatus(true, false, false, true, screen, h));

		final AtomicReference<Boolean> loaded = new AtomicReference<Boolean>();
		users().getNotifyStatus(screen, new UpdateNotifySettingHandler() {
			@Override
			public void onUpdateNotifySettingSuccess() {
				loaded.set(true);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError("no settings");
			}
		});
		await(loaded);
		// Cleared again so the configuration is read back from the database, proving
		// getNotifyStatus persisted it.
		DBLayer.getInstance().getDaoSession().clear();
		AccountConfigurationEntity configuration = new UserModule().getCurrentAccount().getConfiguration();
		assertEquals(Integer.valueOf(4), configuration.getNotifyType());
		assertFalse(configuration.getAllowSound());
		assertTrue(configuration.getAllowVibrate());
		assertTrue(configuration.getReplyNotify());
		assertFalse(configuration.getPlanNotify());
	}

	@Test
	public void myInfoAndMyTeamAreStoredWithTheCurrentDoctor() throws Exception {
		JsonObject team = new JsonObject();
		team.addProperty("name", "心内科团队");
		team.addProperty("chatgroupid", "88");
		server.store.insert("team", team);
		JsonObject hospital = new JsonObject();
		hospital.addProperty("name", "协和医院");
		server.store.insert("hospital", hospital);
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		// These edits are made on the object seedDoctor returned and before signing in; the
		// hospital and team name assertions below rely on the server seeing them.
		doctor.addProperty("hospitalid", hospital.get("id").getAsString());
		doctor.addProperty("teamid", team.get("id").getAsString());
		doctor.addProperty("isjoin", true);
		signIn("13800000001", "secret");

		final AtomicReference<DoctorEntity> info = new AtomicReference<DoctorEntity>();
		users().getMyInfo(screen, new MyInfoHandler() {
			@Override
			public void onGotDoctorDetail(DoctorEntity me) {
				info.set(me);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("张医生", await(info).getName());
		assertEquals("协和医院", info.get().getHospitalName());
		assertEquals("心内科团队", info.get().getTeamName());

		final AtomicReference<Integer> status = new AtomicReference<Integer>();
		users().getMyTeamInfo(screen, new MyTeamInfoHandler() {
			@Override
			public void onGotMyTeamInfo(TeamEntity myTeam, int joinStatus) {
				status.set(joinStatus);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// With a team id and "isjoin" set, the handler must receive a team and this join status.
		assertEquals(Integer.valueOf(50), await(status));
		// getMyTeamInfo also records the team id in ContextUtil, where other screens read it.
		assertEquals(team.get("id").getAsString(), ContextUtil.getInstance().getMyTeamId());
		DBLayer.getInstance().getDaoSession().clear();
		DoctorEntity stored = new UserModule().getCurrentAccount().getUser().getDoctor();
		assertEquals("张医生", stored.getName());
		// The team's chat group id survives a reload, so the team was stored as a relation of the
		// current doctor.
		assertEquals("88", stored.getTeam().getChatGroupId());
	}

	@Test
	public void aDoctorWithoutATeamGetsStatus48() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		final AtomicReference<Integer> status = new AtomicReference<Integer>();
		users().getMyTeamInfo(screen, new MyTeamInfoHandler() {
			@Override
			public void onGotMyTeamInfo(TeamEntity myTeam, int joinStatus) {
				// A non-null team is turned into -1 so that the assertion fails unless the team is
				// null.
				status.set(myTeam == null ? joinStatus : -1);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals(Integer.valueOf(YaltaConstants.TYPE_TEAM_UNJOINED), await(status));
	}

	@Test
	public void theProfileGoesUpWithItsPhotosAndComesBackWithTheirTexts() throws Exception {
		String[] lists = { "province", "city", "hospital", "title", "dept", "career" };
		String[] ids = new String[lists.length];
		// Seeds one row per pick list and keeps its generated id at the same index: 0 province, 1
		// city, 2 hospital, 3 title, 4 dept, 5 career.
		for (int i = 0; i < lists.length; i++) {
			JsonObject row = new JsonObject();
			row.addProperty("name", lists[i] + "-name");
			ids[i] = server.store.insert(lists[i], row).get("id").getAsString();
		}
		seedDoctor("13800000001", "secret", null);
		signIn("13800000001", "secret");
		File avatar = new File(screen.getCacheDir(), "avatar.jpg");
		Files.write(avatar.toPath(), new byte[] { 1, 2, 3 });

		succeed(h -> {
			try {
				// The arguments are passed as ids[5] before ids[4], so this call takes career
				// before dept; swapping them would make the dept and career texts below trade
				// places.
				users().uploadMoreInfo(users().getCurrentAccount().getAccessToken(), "王医生", ids[0], ids[1], ids[2],
						ids[3], ids[5], ids[4], avatar, null, h, screen);
			} catch (java.io.FileNotFoundException e) {
				throw new AssertionError(e);
			}
		});
		final AtomicReference<DoctorInfoVO> info = new AtomicReference<DoctorInfoVO>();
		users().getDoctorCompleteinfo(screen, new GetDoctorCompleteHandler() {
			@Override
			public void onGetDoctorCompleteInfo(DoctorInfoVO vo) {
				info.set(vo);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("王医生", await(info).truename);
		assertEquals("hospital-name", info.get().hospitaltext);
		assertEquals("dept-name", info.get().depttext);
		assertEquals("career-name", info.get().careertext);
		// The avatar URL's last path segment names the uploaded file in the server's store; its 3
		// bytes match the three written to avatar.jpg.
		String avatarFile = info.get().avatarurl.substring(info.get().avatarurl.lastIndexOf('/') + 1);
		assertEquals(3, server.store.file(avatarFile).length);
		// Uploading the full profile moves the account's status on the server to 2.
		assertEquals(2, server.store.list("account").get(0).get("status").getAsInt());
	}

	@Test
	public void pickListsComeAsIdsAndNames() throws Exception {
		JsonObject province = new JsonObject();
		province.addProperty("name", "北京");
		server.store.insert("province", province);
		// One city belongs to the seeded province and one to an unrelated pid "999", so a filter
		// by province must return exactly one row.
		for (String pid : new String[] { province.get("id").getAsString(), "999" }) {
			JsonObject city = new JsonObject();
			city.addProperty("name", "city of " + pid);
			city.addProperty("pid", pid);
			server.store.insert("city", city);
		}
		final AtomicReference<List<InfoList>> cities = new AtomicReference<List<InfoList>>();
		users().getCityInfo(province.get("id").getAsString(), screen, new InfoListHandler() {
			@Override
			public void onGotListInfo(List<InfoList> infoList) {
				cities.set(infoList);
			}
		});
		assertEquals(1, await(cities).size());
		assertEquals("city of " + province.get("id").getAsString(), cities.get().get(0).getName());
	}

	@Test
	public void anInviteCodeIsEnteredOnceAndReadBack() throws Exception {
		// Doctor 13800000009 exists only so the signed-in doctor can enter that mobile as an
		// invite code.
		seedDoctor("13800000009", "x", "李医生");
		seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		succeed(h -> users().enterInviteCode("13800000009", screen, h));

		final AtomicReference<String> code = new AtomicReference<String>();
		users().loadInviteCode(screen, new LoadInviteCodeHandler() {
			@Override
			public void onLoadInviteCodeSuccess(String inviteCode) {
				code.set(inviteCode);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("13800000009", await(code));
		final AtomicReference<String> share = new AtomicReference<String>();
		users().loadShareHint(screen, new LoadShareHintHandler() {
			@Override
			public void onLoadShareHintSuccess(int status, String desc, String copytext, String sms, String weibo,
					String weixin, String qrcode) {
				share.set(status + ":" + sms);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// The share hint carries status 1 and an SMS text built from the signed-in doctor's own
		// mobile.
		assertEquals("1:我的邀请码是13800000001", await(share));
	}

	@Test
	public void theHomeCountsComeFromTheDoctorsTasks() throws Exception {
		JsonObject doctor = seedDoctor("13800000001", "secret", "张医生");
		// Three asks picked up by this doctor, two open and one closed, which gives the expected
		// "2/1".
		for (boolean closed : new boolean[] { false, false, true }) {
			JsonObject ask = new JsonObject();
			ask.addProperty("pickupdoctorid", doctor.get("id").getAsString());
			ask.addProperty("isclosed", closed);
			server.store.insert("ask", ask);
		}
		signIn("13800000001", "secret");
		final AtomicReference<String> counts = new AtomicReference<String>();
		users().getDoctorHome(screen, "", new HomeHandler() {
			@Override
			public void onGetSuccessData(String tasknum1, String tasknum2, String tasknotify, String teamnotify) {
				counts.set(tasknum1 + "/" + tasknum2);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("2/1", await(counts));
	}

	@Test
	public void pushIsBoundOnceTheBaiduIdsAreKnown() throws Exception {
		seedDoctor("13800000001", "secret", "张医生");
		UserAccountEntity account = signIn("13800000001", "secret");
		// The bind call uses these static Baidu ids and the user id; isBinded is reset to false
		// first, and the wait below ends only once the call sets it true.
		PushHelper.baiduAppId = "app";
		PushHelper.baiduPushUserId = "buid";
		PushHelper.baiduPushChannelId = "bcid";
		PushHelper.userId = account.getAccessToken();
		PushHelper.isBinded = false;

		PushHelper.bindPushIdToServer();
		YaltaTestSupport.waitFor(() -> PushHelper.isBinded);
		// The channel id reached the server and was stored on the account row as "bcid".
		assertEquals("bcid", server.store.list("account").get(0).get("bcid").getAsString());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedByTheSystem() throws Exception {
		// The server advertises a version string the check must see as newer, with a download URL
		// on the test server.
		server.store.put(BaseActions.LATEST_VERSION, "9.9");
		server.store.put(BaseActions.LATEST_URL, server.url("/files/yalta.apk"));
		UpdateUtils.checkNewVersion(screen, true);
		YaltaTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// Accepting the offer hands the APK URL to the system DownloadManager; the query below
		// finds that request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
		android.database.Cursor download = downloads.query(new DownloadManager.Query());
		assertTrue(download.moveToFirst());
		assertEquals(server.url("/files/yalta.apk"), download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
	}

	@Test
	public void refusedRequestsAlertTheirScreenUnlessItAskedNotTo() throws Exception {
		final AtomicReference<YaltaError> refused = new AtomicReference<YaltaError>();
		// The same handler instance is used for both requests, so the test can switch its alert
		// flag in between.
		BaseHttpResponseHandler handler = new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(YaltaError error) {
				refused.set(error);
			}
		};
		users().checkVerifyCodeIsValid("13900000002", "1234", VerfyCodeType.VERIFY_CODE_TYPE_REGISTER, screen, handler);
		assertEquals("验证码错误", await(refused).getYaltaMessage());
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The shadow's latest dialog and the recorded error are reset so the second request is
		// judged only on its own outcome.
		ShadowAlertDialog.reset();
		refused.set(null);
		// With the flag set, the failure still reaches onFailure but no alert is shown.
		handler.setPreventFailtureAlert(true);
		users().checkVerifyCodeIsValid("13900000002", "1234", VerfyCodeType.VERIFY_CODE_TYPE_REGISTER, screen, handler);
		await(refused);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUnreachableServerGivesANetworkError() throws Exception {
		// With the server stopped the request cannot connect, so the failure comes with the
		// network error message instead of a server message.
		server.stop();
		final AtomicReference<YaltaError> failed = new AtomicReference<YaltaError>();
		users().getProvinceInfo(screen, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(YaltaError error) {
				failed.set(error);
			}
		});
		assertEquals("网络错误", await(failed).getYaltaMessage());
		server.start();
	}
}
