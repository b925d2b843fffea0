/*
 * Robolectric tests for the case library, a case's solution page, giving advice, another doctor's
 * page and the list of followed cases, each against a fresh fake server. setUp logs in a certified
 * doctor, reports four cases for him and two for a colleague, and keeps the colleague's second
 * case as otherCase for the tests that open someone else's case. Screens are started through
 * MainTestSupport, asynchronous loads are awaited by polling, and next reads the intent each
 * screen starts. The server stops after each test; one test stops it early to see how a screen
 * copes without the network.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.idle;
import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import net.kk.yalta.MainTestSupport;
import net.kk.yalta.R;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaseLibraryTest {
	private YaltaServer server;
	/**
	 * The logged-in doctor, a second doctor, and the second doctor's last reported case, as the
	 * server stored them.
	 */
	private JsonObject me, colleague, otherCase;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		me = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		MainTestSupport.logIn(server, me);
		colleague = MainTestSupport.doctor(server, "李医生", MainActions.CERTIFIED);
		// Four cases of my own: one more than the first page shows, so that paging can be
		// exercised.
		for (int i = 1; i <= 4; i++) {
			MainTestSupport.reportedCase(server, me, "我的病例" + i);
		}
		MainTestSupport.reportedCase(server, colleague, "他人病例甲");
		otherCase = MainTestSupport.reportedCase(server, colleague, "他人病例乙");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Counts adapter rows; it throws NullPointerException if the list has no adapter yet.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount();
	}

	/**
	 * Opens the solution page for a case by its id and waits until its scroll view is shown, which
	 * the tests take as the sign that the case has loaded.
	 */
	private SolutionsCaseActivity solution(JsonObject ask) throws Exception {
		SolutionsCaseActivity solution = start(SolutionsCaseActivity.class,
				new Intent().putExtra("caseId", ask.get("id").getAsLong()));
		YaltaTestSupport.waitFor(() -> solution.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return solution;
	}

	@Test
	public void theLibraryListsMyCasesAndOthersPageByPageAndFindsByKey() throws Exception {
		CaseLibraryActivity library = start(CaseLibraryActivity.class);
		ListView mine = (ListView) library.findViewById(R.id.lv_my_case);
		ListView others = (ListView) library.findViewById(R.id.lv_other_case);
		// The first page shows three of my four cases and both of the colleague's.
		YaltaTestSupport.waitFor(() -> rows(mine) == 3 && rows(others) == 2);
		library.findViewById(R.id.iv_my_case_footer).performClick();
		YaltaTestSupport.waitFor(() -> rows(mine) == 4);
		// The second footer tap finds no further page; the wait below covers its request
		// finishing.
		library.findViewById(R.id.iv_my_case_footer).performClick();
		YaltaTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A third tap answers at once with the "no more data" toast.
		library.findViewById(R.id.iv_my_case_footer).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		EditText search = (EditText) library.findViewById(R.id.et_search);
		search.setText("他人");
		// Enter on the search field submits the key, and the search result hides the section of my
		// own cases.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		YaltaTestSupport.waitFor(() -> library.findViewById(R.id.ll_my_case).getVisibility() == View.GONE);
		// Both of the colleague's cases match, since their titles contain the key.
		assertEquals(2, rows(others));
		idle();
		others.performItemClick(others.getChildAt(0), 0, 0);
		// The first result is otherCase, the case reported last.
		assertEquals(otherCase.get("id").getAsLong(), next(library).getLongExtra("caseId", 0));
	}

	@Test
	public void aCaseShowsItsSolutionIsFollowedAndAdvisedOn() throws Exception {
		// Stores one advice type, so the advice screen offers exactly one option.
		JsonObject type = new JsonObject();
		type.addProperty("name", "诊断准确");
		server.store.insert(MainActions.ADVICE_TYPES, type);
		SolutionsCaseActivity solution = solution(otherCase);
		assertEquals("他人病例乙", text(solution, R.id.tv_question_name));
		assertEquals("李医生", text(solution, R.id.tv_doctor_name));
		assertEquals(View.GONE, solution.findViewById(R.id.tv_disease).getVisibility());
		assertTrue(MainTestSupport.texts(solution.findViewById(R.id.lv_disease)).contains("高血压"));

		// The confirm button on the solution page follows the case; the stored favorite proves it.
		solution.findViewById(R.id.btn_confirm).performClick();
		YaltaTestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.list(MainActions.FAVORITES).size());

		solution.findViewById(R.id.rl_doctor).performClick();
		Intent doctor = next(solution);
		assertEquals(DoctorActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals(colleague.get("id").getAsLong(), doctor.getLongExtra("doctorId", 0));

		solution.findViewById(R.id.ll_conversation).performClick();
		// The chat history is started from the intent the solution page sent.
		ChatShowActivity history = start(ChatShowActivity.class, next(solution));
		ListView chat = (ListView) history.findViewById(R.id.lv_conversation);
		YaltaTestSupport.waitFor(() -> chat.getAdapter() != null && rows(chat) == 1);
		assertEquals("李医生医生已解决", text(history, R.id.tv_taklname));

		ListView analysis = (ListView) solution.findViewById(R.id.lv_analysis);
		// Tapping the first analysis row passes the case id as a string under "id".
		analysis.performItemClick(analysis.getChildAt(0), 0, 0);
		assertEquals(otherCase.get("id").getAsString(), next(solution).getStringExtra("id"));

		solution.findViewById(R.id.btn_agree_suggestions).performClick();
		AgreeSuggestionsActivity agree = start(AgreeSuggestionsActivity.class, next(solution));
		ListView options = (ListView) agree.findViewById(R.id.lv_agree_suggestion);
		YaltaTestSupport.waitFor(() -> rows(options) == 1);
		// Submitting with nothing checked is refused with a toast, and the screen stays open.
		agree.findViewById(R.id.btn_agree_suggestion).performClick();
		assertEquals("选项不能为空……", ShadowToast.getTextOfLatestToast());
		idle();
		((CheckBox) options.getChildAt(0).findViewById(R.id.rb_item_list_agree_suggestion)).setChecked(true);
		((EditText) agree.findViewById(R.id.et_agree_suggestion)).setText("同意该诊断");
		agree.findViewById(R.id.btn_agree_suggestion).performClick();
		YaltaTestSupport.waitFor(agree::isFinishing);
		JsonObject advice = server.store.list(MainActions.ADVICES).get(0);
		// The checked option ids are stored as a comma-terminated list, here "1,".
		assertEquals("1,", advice.get("options").getAsString());
		assertEquals("同意该诊断", advice.get("description").getAsString());

		// Reopened, the page reflects the advice: its button is no longer clickable and the count
		// reads one doctor.
		SolutionsCaseActivity advised = solution(otherCase);
		assertFalse(advised.findViewById(R.id.btn_agree_suggestions).isClickable());
		assertEquals("1个医生", text(advised, R.id.tv_doctor_favour_num));
	}

	@Test
	public void withoutTheNetworkTheAdviceScreenIsNotLeftBehindItsDialog() throws Exception {
		SolutionsCaseActivity solution = solution(otherCase);
		// The server stops after the page has loaded, so only the advice screen's own load meets
		// the dead network.
		server.stop();
		solution.findViewById(R.id.btn_agree_suggestions).performClick();
		AgreeSuggestionsActivity agree = start(AgreeSuggestionsActivity.class, next(solution));
		YaltaTestSupport.waitFor(() -> agree.getString(R.string.network_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast, the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myOwnCaseOpensMyProfile() throws Exception {
		// The first stored ask is one of mine, so tapping the doctor row goes to my own profile
		// instead of a doctor page.
		SolutionsCaseActivity solution = solution(server.store.list(MainActions.ASKS).get(0));
		solution.findViewById(R.id.rl_doctor).performClick();
		Intent profile = next(solution);
		assertEquals(PerfectBaseInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("RequestingNetwork", profile.getStringExtra("TAG"));
	}

	@Test
	public void aDoctorsPageShowsHimAndHisSolutionsAndHeIsFollowed() throws Exception {
		DoctorActivity page = start(DoctorActivity.class, new Intent().putExtra("doctorId", colleague.get("id").getAsLong())
				.putExtra("doc_name", "李医生"));
		YaltaTestSupport.waitFor(() -> page.findViewById(R.id.tv_doctor_name) != null && "李医生".equals(text(page, R.id.tv_doctor_name)));
		assertEquals("市第一医院", text(page, R.id.tv_docotor_hospital));
		page.findViewById(R.id.iv_collect).performClick();
		YaltaTestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// isCollect is a static field on DoctorActivity, so its value outlives this page within
		// the same process.
		assertTrue(DoctorActivity.isCollect);

		((RadioGroup) page.findViewById(R.id.rg_doctor)).check(R.id.rb_docotor2);
		idle();
		ListView solutions = (ListView) page.findViewById(R.id.lv_solution);
		YaltaTestSupport.waitFor(() -> rows(solutions) == 2);
		idle();
		// The adapter's item id for row 0 is passed as the click's id.
		solutions.performItemClick(solutions.getChildAt(0), 0, solutions.getAdapter().getItemId(0));
		assertEquals(otherCase.get("id").getAsLong(), next(page).getLongExtra("caseId", 0));

		// away to his profile and back: the solutions load again
		((RadioGroup) page.findViewById(R.id.rg_doctor)).check(R.id.rb_docotor1);
		idle();
		((RadioGroup) page.findViewById(R.id.rg_doctor)).check(R.id.rb_docotor2);
		idle();
		// The list is looked up again after the tab switches instead of reusing the earlier
		// reference.
		ListView again = (ListView) page.findViewById(R.id.lv_solution);
		YaltaTestSupport.waitFor(() -> rows(again) == 2);
	}

	@Test
	public void myAttentionShowsThreeThenAll() throws Exception {
		// Follows all six cases by writing favorites straight into the store, without going
		// through the UI.
		for (JsonObject ask : server.store.list(MainActions.ASKS)) {
			JsonObject favorite = new JsonObject();
			favorite.add("doctorid", me.get("id"));
			favorite.addProperty("kind", "case");
			favorite.add("targetid", ask.get("id"));
			server.store.insert(MainActions.FAVORITES, favorite);
		}
		MyAttentionActivity attention = start(MyAttentionActivity.class);
		ListView cases = (ListView) attention.findViewById(R.id.lv_case);
		// Only three rows show at first, although the count reads six.
		YaltaTestSupport.waitFor(() -> rows(cases) == 3);
		assertEquals("（6）", text(attention, R.id.tv_case_num));
		assertEquals("（0）", text(attention, R.id.tv_doctor_num));
		attention.findViewById(R.id.iv_recommend_footer).performClick();
		// Asserted without waiting: the footer shows all six straight away.
		assertEquals(6, rows(cases));
		idle();
		cases.performItemClick(cases.getChildAt(0), 0, 0);
		assertEquals(SolutionsCaseActivity.class.getName(), next(attention).getComponent().getClassName());
	}
}
