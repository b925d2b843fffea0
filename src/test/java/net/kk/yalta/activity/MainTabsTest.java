/*
 * Tests the main screen's five bottom tabs and the screens they open, against a local YaltaServer
 * with a certified family doctor logged in before each test. Consultations are seeded through
 * MainActions.ask with a patient id, name, question and the asked doctor's id, where 0 leaves the
 * question open. rows and startMain are shared helpers: rows counts list rows without the
 * pull-to-refresh header and footer, and startMain waits until the first tab has loaded. opened
 * clicks a view and returns the intent it started. Other tests cover signing out, a version update
 * offer, paging of open questions, an expired login and a doctor still in review.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.fragment.QuestionFragment;
import net.kk.yalta.server.BaseActions;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private YaltaServer server;
	private JsonObject doctor;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		doctor = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		doctor.addProperty("isfamily", true);
		MainTestSupport.logIn(server, doctor);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The rows of a pull-to-refresh list, its header and footer left out. */
	static int rows(MainActivity main, int list) {
		ListView view = ((PullToRefreshListView) main.findViewById(list)).getRefreshableView();
		// The wrapped adapter holds only the data rows, unlike the list's own count.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The main screen once its consultations have come (as the doctor sees them before moving on). */
	static MainActivity startMain() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Either rows or the empty view means the first load finished, so callers do not race it.
		YaltaTestSupport.waitFor(() -> rows(main, R.id.advisory_listView) > 0
				|| main.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		return main;
	}

	private Intent opened(MainActivity main, int row) {
		main.findViewById(row).performClick();
		// The click only records the start, and next reads that intent without running the screen.
		return next(main);
	}

	@Test
	public void consultationsListThePatientsWhoAskedMe() throws Exception {
		int me = doctor.get("id").getAsInt();
		// Three questions go to this doctor from two patients, plus one open question for doctor
		// 0; two rows are expected, and the open question stays out.
		MainActions.ask(server.store, 501, "张三", "头痛三天", me);
		MainActions.ask(server.store, 501, "张三", "又头痛", me);
		MainActions.ask(server.store, 502, "李四", "咳嗽", me);
		MainActions.ask(server.store, 503, "王五", "发烧", 0);
		MainActivity main = start(MainActivity.class);
		assertEquals("我的咨询交流", text(main, R.id.tv_title));
		YaltaTestSupport.waitFor(() -> rows(main, R.id.advisory_listView) == 2);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.advisory_listView)).getRefreshableView();
		MainTestSupport.idle();
		assertTrue(MainTestSupport.texts(list).contains("李四\n"));
		// Position 2 is the second data row after the header at 0, and it is expected to be
		// patient 501.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent patient = next(main);
		assertEquals(AndPatientAdvisoryActivity.class.getName(), patient.getComponent().getClassName());
		assertEquals("张三", patient.getStringExtra("nickname"));
		assertEquals(501, patient.getIntExtra("userid", 0));
	}

	@Test
	public void withoutPatientsTheConsultationsOfferTheOpenQuestions() throws Exception {
		MainActivity main = start(MainActivity.class);
		// No questions are seeded, so the empty view appears.
		YaltaTestSupport.waitFor(() -> main.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.add_patient).performClick();
		assertEquals(AddPatientActivity.class.getName(), next(main).getComponent().getClassName());
		// Skipping switches to the third tab, the open questions.
		main.findViewById(R.id.skip_problem).performClick();
		assertEquals(R.id.rb_3, ((RadioGroup) main.findViewById(R.id.rg_home)).getCheckedRadioButtonId());
		assertEquals("可接问题", text(main, R.id.tv_title));
		// no open question either: the doctor is asked to complete his profile
		MainTestSupport.idle();
		YaltaTestSupport.waitFor(() -> main.findViewById(R.id.ll_no_question).getVisibility() == View.VISIBLE);
		Intent profile = opened(main, R.id.btn_personinfo);
		assertEquals(PerfectBaseInfoActivity.class.getName(), profile.getComponent().getClassName());
		// From here the profile screen gets one TAG value; from the personal centre row it gets
		// the other, as the next test checks.
		assertEquals("RequestingNetwork", profile.getStringExtra("TAG"));
	}

	@Test
	public void tabsShowTheirFragmentsAndTheirTitles() throws Exception {
		JsonObject banner = new JsonObject();
		banner.addProperty("title", "义诊活动");
		server.store.insert(MainActions.BANNERS, banner);
		MainActions.ask(server.store, 503, "王五", "发烧", 0);
		MainActivity main = startMain();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_home);

		tabs.check(R.id.rb_3);
		// idle runs the posted tab switch before the title is read.
		MainTestSupport.idle();
		assertEquals("可接问题", text(main, R.id.tv_title));
		// The single open question fills one row.
		YaltaTestSupport.waitFor(() -> rows(main, R.id.question_listView) == 1);

		tabs.check(R.id.rb_2);
		MainTestSupport.idle();
		assertEquals("我的患者", text(main, R.id.tv_title));

		tabs.check(R.id.rb_4);
		MainTestSupport.idle();
		assertEquals("探索", text(main, R.id.tv_title));
		YaltaTestSupport.waitFor(() -> main.findViewById(R.id.rl_spread).getVisibility() == View.VISIBLE);
		assertEquals(CaseLibraryActivity.class.getName(), opened(main, R.id.ll_case_library).getComponent().getClassName());

		tabs.check(R.id.rb_5);
		MainTestSupport.idle();
		assertEquals("个人中心", text(main, R.id.tv_title));
		YaltaTestSupport.waitFor(() -> "王医生".equals(text(main, R.id.tv_person_info)));
		// Level name and certification status come from the logged-in doctor's record.
		assertEquals("主治医师", text(main, R.id.tv_levelname));
		assertEquals("已认证", text(main, R.id.tv_stutas));
	}

	@Test
	public void personalCentreOpensTheScreensOfItsRows() throws Exception {
		MainActivity main = startMain();
		((RadioGroup) main.findViewById(R.id.rg_home)).check(R.id.rb_5);
		MainTestSupport.idle();
		YaltaTestSupport.waitFor(() -> "王医生".equals(text(main, R.id.tv_person_info)));
		Intent profile = opened(main, R.id.rl_person_info);
		assertEquals("NoRequestingNetwork", profile.getStringExtra("TAG"));
		// The profile screen is started with that intent to check that it shows the doctor's name.
		PerfectBaseInfoActivity info = start(PerfectBaseInfoActivity.class, profile);
		MainTestSupport.idle();
		TextView name = (TextView) info.findViewById(R.id.fl_user_info).findViewById(R.id.tv_name);
		assertEquals("王医生", name.getText().toString());
		Intent setting = opened(main, R.id.ll_setting);
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		// The settings screen receives the doctor's mobile number as phone.
		assertEquals(doctor.get("mobile").getAsString(), setting.getStringExtra("phone"));
		// Pairs of a row's view id and the screen class its click should start, checked in turn.
		Object[][] rows = { { R.id.rl_myhelp, ChatForHelpActivity.class }, { R.id.rl_my_qrcode, MyCodeActivity.class },
				{ R.id.rl_message_center, MessageCenterActivity.class }, { R.id.rl_line_referral, LineReferralActivity.class },
				{ R.id.rl_my_attention, MyAttentionActivity.class }, { R.id.rl_privacy, StatisticsActivity.class } };
		for (Object[] row : rows) {
			assertEquals(((Class<?>) row[1]).getName(), opened(main, (Integer) row[0]).getComponent().getClassName());
		}
	}

	@Test
	public void backFromTheLoginAfterSigningOutThePersonalCentreStaysOpen() throws Exception {
		// The controller is kept so the main screen can be paused and resumed around the sign-out,
		// as when another screen covers it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		YaltaTestSupport.waitFor(() -> main.findViewById(R.id.rl_null).getVisibility() == View.VISIBLE);
		((RadioGroup) main.findViewById(R.id.rg_home)).check(R.id.rb_5);
		MainTestSupport.idle();
		SettingActivity settings = start(SettingActivity.class, opened(main, R.id.ll_setting));
		// Pausing mirrors the main screen going behind settings.
		controller.pause();
		settings.findViewById(R.id.tv_logout).performClick();
		YaltaTestSupport.waitFor(settings::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
		// the doctor goes back from the login screen
		controller.resume();
		// After resuming, the personal centre tab is still the one shown.
		assertEquals("个人中心", text(main, R.id.tv_title));
	}

	@Test
	public void aNewerVersionIsOfferedAndScanAndBackWork() throws Exception {
		// The server reports a latest version and download URL, and an update dialog is expected
		// on start.
		server.store.put(BaseActions.LATEST_VERSION, "1.1");
		server.store.put(BaseActions.LATEST_URL, "http://127.0.0.1/yalta.apk");
		MainActivity main = start(MainActivity.class);
		YaltaTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.btn_pos).performClick();
		Intent download = next(main);
		// Accepting opens the download URL with a view intent.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/yalta.apk", download.getDataString());

		// The top right image opens the code scanner.
		assertEquals(CaptureActivity.class.getName(), opened(main, R.id.right_img).getComponent().getClassName());
		// the first back only warns; the second would end the process (BaseApplication.exit)
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void openQuestionsComePageByPage() throws Exception {
		// Six open questions, of which the first page holds five.
		for (int i = 1; i <= 6; i++) {
			MainActions.ask(server.store, 600 + i, "患者" + i, "问题" + i, 0);
		}
		MainActivity main = startMain();
		((RadioGroup) main.findViewById(R.id.rg_home)).check(R.id.rb_3);
		MainTestSupport.idle();
		YaltaTestSupport.waitFor(() -> rows(main, R.id.question_listView) == 5);
		QuestionFragment questions = (QuestionFragment) main.getSupportFragmentManager().findFragmentByTag("questionFragment");
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.question_listView);
		// Pulling up fetches the next page and adds the sixth row; pulling down then reloads only
		// the first page of five.
		questions.onPullUpToRefresh(list);
		YaltaTestSupport.waitFor(() -> rows(main, R.id.question_listView) == 6);
		questions.onPullDownToRefresh(list);
		YaltaTestSupport.waitFor(() -> rows(main, R.id.question_listView) == 5);
	}

	@Test
	public void anExpiredLoginLeadsBackToTheLogin() throws Exception {
		String token = MainTestSupport.logIn(server, doctor);
		// Clearing the token's entry makes the server no longer know this session.
		server.store.put("token:" + token, null);
		MainActivity main = start(MainActivity.class);
		// the login dialog, not the progress one
		YaltaTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void aDoctorInReviewStartsOnThePersonalCentre() {
		// A doctor in review starts on the personal centre tab, with the scan icon hidden.
		doctor.addProperty("status", MainActions.IN_REVIEW);
		MainTestSupport.logIn(server, doctor);
		MainActivity main = start(MainActivity.class);
		assertEquals("个人中心", text(main, R.id.tv_title));
		assertEquals(View.GONE, main.findViewById(R.id.right_img).getVisibility());
		assertEquals(R.id.rb_5, ((RadioGroup) main.findViewById(R.id.rg_home)).getCheckedRadioButtonId());
	}
}
