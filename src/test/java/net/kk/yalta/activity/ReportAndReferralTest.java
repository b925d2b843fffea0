/*
 * Robolectric tests that drive the doctor's analysis report, referral and assistant screens
 * against an in-process YaltaServer. `setUp` starts the server, creates a certified doctor, logs
 * him in and stores one question addressed to him in `ask`. Each test starts a screen with that
 * question's id, acts on it, and then checks both the views and the server's store. Some
 * assertions read `status` and `deptname` from the same `ask` object after the screens act, so
 * they rely on the store changing that row in place. `tearDown` stops the server so the next test
 * can start a fresh one.
 */
package net.kk.yalta.activity;

import static net.kk.yalta.MainTestSupport.idle;
import static net.kk.yalta.MainTestSupport.next;
import static net.kk.yalta.MainTestSupport.start;
import static net.kk.yalta.MainTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportAndReferralTest {
	private YaltaServer server;
	private JsonObject ask;

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		JsonObject doctor = MainTestSupport.doctor(server, "王医生", MainActions.CERTIFIED);
		MainTestSupport.logIn(server, doctor);
		// The question is kept in a field so every test can pass its id to a screen and later read
		// the fields the server changed on it.
		ask = MainActions.ask(server.store, 501, "张三", "头晕", doctor.get("id").getAsInt());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Inserts one row per name, with only a `name` property, into the given table; passing no
	 * names inserts nothing.
	 */
	private static void seed(YaltaServer server, String table, String... names) {
		for (String name : names) {
			JsonObject row = new JsonObject();
			row.addProperty("name", name);
			server.store.insert(table, row);
		}
	}

	@Test
	public void theAnalysisReportIsWrittenSavedAndSent() throws Exception {
		AnalysisReportActivity report = start(AnalysisReportActivity.class,
				new Intent().putExtra("patientId", ask.get("id").getAsString()));
		// The total layout becomes visible only once the report data has loaded, so the following
		// text checks would race the request without this wait.
		YaltaTestSupport.waitFor(() -> report.findViewById(R.id.ll_total_layout).getVisibility() == View.VISIBLE);
		assertEquals("张三", text(report, R.id.tv_somebody));
		assertEquals("头晕", text(report, R.id.tv_question_content));
		ListView kinds = (ListView) report.findViewById(R.id.lv_patient_info);
		assertEquals(4, kinds.getAdapter().getCount());
		// Lets the list lay out its rows; before that, `getChildAt(0)` would have no child to
		// click.
		idle();
		// "yes" of the disease kind opens the disease search, whose pick comes back as result 10
		kinds.getChildAt(0).findViewById(R.id.rg_medicine_yes).performClick();
		Intent search = next(report);
		assertEquals(SearchNormalActivity.class.getName(), search.getComponent().getClassName());
		Intent picked = new Intent().putExtra("id", "11").putExtra("first_name", "疑似").putExtra("second_name", "高血压")
				.putExtra("third_name", "严重程度").putExtra("third_child_name", "轻度").putExtra("remark", "");
		// Delivers the same picked entry twice: the first is added, the second is refused with the
		// duplicate-item toast asserted next.
		shadowOf(report).receiveResult(search, 10, picked);
		shadowOf(report).receiveResult(search, 10, picked);
		assertEquals("请勿添加重复项", ShadowToast.getTextOfLatestToast());
		// Kind 3 opens the check search rather than the disease search that kind 0's button
		// opened.
		report.updateContent(3);
		assertEquals(SearchCheckActivity.class.getName(), next(report).getComponent().getClassName());

		((EditText) report.findViewById(R.id.add_other_item)).setText("低盐饮食");
		report.findViewById(R.id.save_update).performClick();
		// Saving is asynchronous, so the test waits until a report row appears in the store before
		// sending.
		YaltaTestSupport.waitFor(() -> !server.store.list(MainActions.REPORTS).isEmpty());
		// Sending finishes the screen with RESULT_OK and moves the question to REPORTED, which is
		// read straight from `ask`.
		report.findViewById(R.id.complish_send).performClick();
		YaltaTestSupport.waitFor(report::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		assertEquals(MainActions.REPORTED, ask.get("status").getAsInt());

		// the patient's chat shows the report's card, and its page the entries
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("id", ask.get("id").getAsString()));
		ListView messages = (ListView) chat.findViewById(R.id.lv_conversation);
		// Two messages are expected in the chat once the report has been sent.
		YaltaTestSupport.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
		assertEquals(View.GONE, chat.findViewById(R.id.iv_analysisreport).getVisibility());
		AnalysisActivity analysis = start(AnalysisActivity.class, new Intent().putExtra("id", ask.get("id").getAsString()));
		YaltaTestSupport.waitFor(() -> analysis.findViewById(R.id.tv_disease).getVisibility() == View.GONE);
		// The analysis page joins an entry's second name and its severity with a newline, so the
		// 高血压 pick with 轻度 appears as "高血压\n轻度".
		assertTrue(MainTestSupport.texts(analysis.findViewById(R.id.lv_disease)).contains("高血压\n轻度"));
		assertEquals("低盐饮食", text(analysis, R.id.tv_addtext));

		AnalysisReportActivity sent = start(AnalysisReportActivity.class,
				new Intent().putExtra("patientId", ask.get("id").getAsString()));
		YaltaTestSupport.waitFor(() -> sent.findViewById(R.id.ll_total_layout).getVisibility() == View.VISIBLE);
		// Reopening a report that has already been sent hides the send button.
		assertEquals(View.GONE, sent.findViewById(R.id.complish_send).getVisibility());
	}

	@Test
	public void theQuestionIsReferredToAnotherDepartment() throws Exception {
		// One reason is seeded but the list below waits for two rows: the extra last row is the
		// doctor's own reason.
		seed(server, MainActions.REASONS, "超出本科室范围");
		seed(server, MainActions.DEPARTMENTS, "内科", "外科", "儿科", "骨科", "眼科");
		ReferralActivity referral = start(ReferralActivity.class, new Intent().putExtra("askid", ask.get("id").getAsInt()));
		ListView reasons = (ListView) referral.findViewById(R.id.lv_reason);
		YaltaTestSupport.waitFor(() -> reasons.getAdapter().getCount() == 2);
		idle();
		// With nothing chosen, the department is checked first; the reason is only checked once a
		// department is set.
		referral.findViewById(R.id.referral_commit).performClick();
		assertEquals("请选择科室", ShadowToast.getTextOfLatestToast());

		pickTheOfferedDepartment(referral);
		// Of the five seeded departments the wheel offers 骨科, the fourth; with two departments
		// (see the later test) it offers 外科, the second.
		assertEquals("骨科", text(referral, R.id.select_department));

		referral.findViewById(R.id.referral_commit).performClick();
		assertEquals("请选择转诊原因", ShadowToast.getTextOfLatestToast());
		// the last reason is the doctor's own: it needs his words
		reasons.performItemClick(reasons.getChildAt(1), 1, 0);
		referral.findViewById(R.id.referral_commit).performClick();
		assertEquals("自定义说明不能为空", ShadowToast.getTextOfLatestToast());
		// Choosing the first, seeded reason needs no extra text, so the commit goes through.
		reasons.performItemClick(reasons.getChildAt(0), 0, 0);
		referral.findViewById(R.id.referral_commit).performClick();
		YaltaTestSupport.waitFor(referral::isFinishing);
		// The commit finishes the screen and opens MainActivity.
		assertEquals(MainActivity.class.getName(), next(referral).getComponent().getClassName());
		JsonObject transfer = server.store.list(MainActions.TRANSFERS).get(0);
		assertEquals("超出本科室范围", transfer.get("reason").getAsString());
		// A referral reopens the question as OPEN and moves it to the chosen department.
		assertEquals(MainActions.OPEN, ask.get("status").getAsInt());
		assertEquals("骨科", ask.get("deptname").getAsString());
	}

	/** Opens the department wheel from the referral screen and takes the department it offers. */
	private void pickTheOfferedDepartment(ReferralActivity referral) throws Exception {
		// Robolectric does not pass results between started activities. The helper therefore
		// starts the wheel from the recorded intent, reads its result and hands that result back
		// to the referral screen by hand.
		referral.findViewById(R.id.rl_select).performClick();
		Intent choose = next(referral);
		WheelViewDepartmentActivity wheel = start(WheelViewDepartmentActivity.class, choose);
		ViewGroup items = (ViewGroup) ((ViewGroup) wheel.findViewById(R.id.wheelview)).getChildAt(0);
		// The wheel fills its items asynchronously, so done is only clicked once at least one item
		// exists.
		YaltaTestSupport.waitFor(() -> items.getChildCount() > 0);
		wheel.findViewById(R.id.tv_done).performClick();
		// The wheel answers with result code 101, which the referral screen receives as the
		// department choice.
		assertEquals(101, shadowOf(wheel).getResultCode());
		shadowOf(referral).receiveResult(choose, 101, shadowOf(wheel).getResultIntent());
	}

	@Test
	public void aDepartmentIsPickedFromAListOfTwo() throws Exception {
		seed(server, MainActions.DEPARTMENTS, "内科", "外科");
		ReferralActivity referral = start(ReferralActivity.class, new Intent().putExtra("askid", ask.get("id").getAsInt()));
		pickTheOfferedDepartment(referral);
		assertEquals("外科", text(referral, R.id.select_department));
	}

	@Test
	public void myAssistantShowsItsMessages() throws Exception {
		// Both messages use `inputtype` 1. The first lands in the answer text view and the second
		// in `tv_text`, so the wait on `tv_text` means both have arrived.
		seed(server, MainActions.ASSISTANTS, "小助手");
		for (String message : new String[] { "您好，我是您的助手", "有问题请随时联系我" }) {
			JsonObject row = new JsonObject();
			row.addProperty("inputtype", 1);
			row.addProperty("inputcontent", message);
			server.store.insert(MainActions.ASSISTANT_MESSAGES, row);
		}
		ChatForHelpActivity help = start(ChatForHelpActivity.class);
		YaltaTestSupport.waitFor(() -> text(help, R.id.tv_text).length() > 0);
		assertEquals("您好，我是您的助手", text(help, R.id.tv_answer_text));
		assertEquals("有问题请随时联系我", text(help, R.id.tv_text));
	}
}
