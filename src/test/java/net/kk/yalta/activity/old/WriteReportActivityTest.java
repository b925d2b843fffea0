/*
 * Fills in and sends the report screen for a question, and checks that an unsent report is kept as
 * a draft for its question id. The first test follows the screen's checks in order: empty
 * description, then no co-reporters, then a doctor returned from the chooser, then the send
 * itself. After the send, the stored question carries the report. The second test leaves the
 * screen after typing, and a new screen for the same id shows the text while another id starts
 * empty.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatUserAddActivity;
import net.kk.yalta.activity.medicalcase.WriteReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The consultation report: findings, advice and the doctors who took part. */
public class WriteReportActivityTest extends OldScreenTestBase {

	private static void type(WriteReportActivity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	@Test
	public void aReportWithItsCoReportersIsSent() throws Exception {
		JsonObject li = seedDoctor("13800000002", "secret", "李医生");
		team("心内一队", me, li);
		JsonObject chest = ask(2, "胸闷三天", 1500000000L);
		// The controller is kept so the screen can later be paused, stopped and destroyed. The
		// skip extra hides the consult session button.
		ActivityController<WriteReportActivity> sent = Robolectric.buildActivity(WriteReportActivity.class, new Intent()
				.putExtra("id", id(chest)).putExtra("userId", "3").putExtra(WriteReportActivity.EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION, true));
		WriteReportActivity screen = sent.setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.btn_consult_session).getVisibility());

		// The description is checked before anything else, so an empty form gets only this
		// message.
		screen.findViewById(R.id.btnCommit).performClick();
		assertEquals("情况描述不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.etDescription, "胸闷, 心电图正常");
		type(screen, R.id.etResult, "建议复查");
		screen.findViewById(R.id.btnCommit).performClick();
		// With description and advice filled in, the next check is for co-reporters.
		assertEquals("会诊人员不能为空", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.btnAddPeople).performClick();
		// The chooser is launched asynchronously, so this waits for the launch before popping its
		// intent.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent choose = started(screen);
		assertEquals(ChatUserAddActivity.class.getName(), choose.getComponent().getClassName());
		assertTrue(choose.getBooleanExtra("isConsultation", false));
		// receiveResult hands the chooser's result to the screen as if the chooser had finished,
		// carrying the chosen ids and names.
		shadowOf(screen).receiveResult(choose, ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK,
				new Intent().putExtra("userids", id(li)).putExtra("usernames", "李医生"));
		assertEquals("会诊人员：李医生", ((TextView) screen.findViewById(R.id.tvCoReporterNames)).getText().toString());

		// This option is tapped just before sending, and the report is stored with advicetype "1".
		screen.findViewById(R.id.layout_book_doctor).performClick();
		screen.findViewById(R.id.btnCommit).performClick();
		waitFor(screen::isFinishing);
		assertEquals(WriteReportActivity.RESULT_CODE_WRITE_REPORT_OK, shadowOf(screen).getResultCode());
		// The report is stored inside the question's row, which is looked up by its numeric id.
		JsonObject report = server.store.find("ask", chest.get("id").getAsInt()).getAsJsonObject("report");
		assertEquals("胸闷, 心电图正常", report.get("description").getAsString());
		assertEquals("1", report.get("advicetype").getAsString());
		assertEquals("李医生", report.getAsJsonArray("doctorlist").get(0).getAsJsonObject().get("name").getAsString());
		// the sent report is no draft of the case
		sent.pause().stop().destroy();
		// The sent screen is destroyed first, so whatever it saves on leaving has already run
		// before the new screen reads its draft.
		WriteReportActivity again = start(WriteReportActivity.class, "id", id(chest), "userId", "3");
		assertEquals("", ((EditText) again.findViewById(R.id.etDescription)).getText().toString());
	}

	@Test
	public void aDraftIsKeptWhenTheScreenIsLeft() throws Exception {
		ActivityController<WriteReportActivity> first = Robolectric.buildActivity(WriteReportActivity.class,
				new Intent().putExtra("id", "12").putExtra("userId", "3")).setup();
		type(first.get(), R.id.etDescription, "头痛两天");
		// Pausing and stopping without destroying is enough for the typed text to be kept.
		first.pause().stop();

		WriteReportActivity again = start(WriteReportActivity.class, "id", "12", "userId", "3");
		assertEquals("头痛两天", ((EditText) again.findViewById(R.id.etDescription)).getText().toString());
		// Another question id, here with no userId, starts empty, so drafts are kept per question
		// id.
		assertEquals("", ((EditText) start(WriteReportActivity.class, "id", "13").findViewById(R.id.etDescription)).getText().toString());
	}
}
