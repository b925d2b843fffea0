/*
 * Opens a case question from the test server and drives the doctor's path: taking it, answering
 * with text or a camera photo, then writing a report or starting a consultation. open seeds the
 * question and waits for its text; pickUp must then run before sending, since the input bar only
 * appears after taking. Each step is checked on the screen and in the server store: the chat
 * array, the uploaded file, the report, the group and the links between them. Dialogs and started
 * activities come from Robolectric shadows.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatDetailActivity;
import net.kk.yalta.activity.chat.ChatUserAddActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.activity.medicalcase.NormalQuestionDetailActivity;
import net.kk.yalta.activity.medicalcase.WriteReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A question worked on: taken, answered with text and pictures, and led to a consultation or a report. */
public class MedicalcaseDetailActivityTest extends OldScreenTestBase {

	/**
	 * The question opened by the current test, set by open or directly, and read by pickUp and
	 * chat.
	 */
	private JsonObject chest;

	/**
	 * The question's userid "3" is what the report screen later gets as userId.
	 */
	private MedicalcaseDetailActivity open() throws Exception {
		chest = ask(2, "胸闷三天", 1500000000L);
		chest.addProperty("userid", "3");
		MedicalcaseDetailActivity screen = start(MedicalcaseDetailActivity.class, "medicalcaseId", id(chest));
		waitFor(() -> ((TextView) screen.findViewById(R.id.tvCaseText)).getText().toString().contains("胸闷三天"));
		return screen;
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Takes the question: the button must first offer to answer, the input bar must appear, and
	 * the server must record me as the doctor who took it.
	 */
	private void pickUp(MedicalcaseDetailActivity screen) throws Exception {
		assertEquals("我来解答", ((Button) screen.findViewById(R.id.btnCatch)).getText().toString());
		click(screen, R.id.btnCatch);
		waitFor(() -> screen.findViewById(R.id.llInputView).getVisibility() == View.VISIBLE);
		settle();
		assertEquals(id(me), server.store.find("ask", chest.get("id").getAsInt()).get("pickupdoctorid").getAsString());
	}

	/**
	 * The question's chat as stored on the server, or an empty array before any reply exists.
	 */
	private JsonArray chat() {
		JsonObject ask = server.store.find("ask", chest.get("id").getAsInt());
		return ask.has("chat") ? ask.getAsJsonArray("chat") : new JsonArray();
	}

	@Test
	public void theDoctorTakesTheQuestionAndAnswersIt() throws Exception {
		MedicalcaseDetailActivity screen = open();
		pickUp(screen);

		((EditText) screen.findViewById(R.id.text_input)).setText("多休息");
		click(screen, R.id.text_send);
		// The sent text reaches the server as a chat entry whose content holds it.
		waitFor(() -> chat().size() == 1);
		assertEquals("多休息", chat().get(0).getAsJsonObject().getAsJsonObject("content").get("text").getAsString());
		assertTrue(rows((ListView) screen.findViewById(R.id.chat_list)).toString().contains("多休息"));
	}

	@Test
	public void aPhotoTakenWithTheCameraIsSentAsAPicture() throws Exception {
		// The camera feature is declared before the screen starts, since the capture path is
		// driven below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		MedicalcaseDetailActivity screen = open();
		pickUp(screen);

		click(screen, R.id.add_msg_photo);
		click(screen, R.id.add_capture);
		Intent camera = started(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen chooses the output file; the test writes five bytes into it in place of the
		// camera.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> chat().size() == 1);
		JsonObject sent = chat().get(0).getAsJsonObject();
		// Type 2 marks a picture message, and its src ends with the name the server stored the
		// upload under.
		assertEquals(2, sent.get("type").getAsInt());
		String file = sent.getAsJsonObject("content").get("src").getAsString();
		// All five bytes written above must have reached the server.
		assertEquals(5, server.store.file(file.substring(file.lastIndexOf('/') + 1)).length);
	}

	@Test
	public void theNextStepWritesTheReportAndTheCaseShowsIt() throws Exception {
		MedicalcaseDetailActivity screen = open();
		pickUp(screen);
		// The next-step button opens the area with the report and session choices.
		click(screen, R.id.ibNextStep);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llNextStepArea).getVisibility());
		click(screen, R.id.btnGotoReport);
		Intent report = started(screen);
		assertEquals(WriteReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(id(chest), report.getStringExtra("id"));
		assertEquals("3", report.getStringExtra("userId"));
		// The report screen is told to skip the online consultation session.
		assertTrue(report.getBooleanExtra(WriteReportActivity.EXTRA_KEY_IS_SKIP_ONLINE_CONTSULT_SESSION, false));

		JsonObject written = new JsonObject();
		written.addProperty("id", "9");
		written.addProperty("isreport", true);
		written.addProperty("description", "心肌缺血");
		written.addProperty("result", "建议复查");
		written.addProperty("advicetype", "1");
		written.add("doctorlist", new JsonArray());
		// The report is put in the store before the result arrives, so the reload finds it.
		server.store.find("ask", chest.get("id").getAsInt()).add("report", written);
		shadowOf(screen).receiveResult(report, WriteReportActivity.RESULT_CODE_WRITE_REPORT_OK, null);
		ListView thread = (ListView) screen.findViewById(R.id.chat_list);
		waitFor(() -> rows(thread).toString().contains("心肌缺血"));
		// Once the case has a report, the next-step button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.ibNextStep).getVisibility());
	}

	@Test
	public void aConsultationGathersTeamMembersInAGroupChat() throws Exception {
		// A team with me as a joined member; without it the screen refuses a consultation.
		JsonObject team = seed("team", "name", "心内一队", "rank", 1);
		me.addProperty("teamid", id(team));
		me.addProperty("isjoin", true);
		MedicalcaseDetailActivity screen = open();
		pickUp(screen);
		click(screen, R.id.ibNextStep);
		click(screen, R.id.btnGotoSession);
		// The member chooser starts only after a server round trip, so the test waits for it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent choose = started(screen);
		assertEquals(ChatUserAddActivity.class.getName(), choose.getComponent().getClassName());

		// The chooser's result is faked with one doctor id and name.
		Intent chosen = new Intent().putExtra("userids", "5").putExtra("usernames", "李医生");
		shadowOf(screen).receiveResult(choose, ChatUserAddActivity.RESULT_CODE_CHOOSE_USERS_OK, chosen);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent room = started(screen);
		assertEquals(ChatDetailActivity.class.getName(), room.getComponent().getClassName());
		// The created group links back to the question through fkid, and the question records the
		// group id as chattopicid.
		JsonObject group = server.store.list("group").get(0);
		assertEquals(id(group), room.getStringExtra("groupId"));
		assertEquals(id(chest), group.get("fkid").getAsString());
		assertEquals(group.get("id").getAsInt(), server.store.find("ask", chest.get("id").getAsInt()).get("chattopicid").getAsInt());
	}

	@Test
	public void withoutATeamThereIsNoConsultation() throws Exception {
		MedicalcaseDetailActivity screen = open();
		pickUp(screen);
		click(screen, R.id.ibNextStep);
		click(screen, R.id.btnGotoSession);
		// Waits until the progress dialog has given way to the alert.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未加入团队", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aNormalQuestionHasNoNextStep() throws Exception {
		// Type 1 opens the normal-question screen, which pickUp accepts, so it is a
		// MedicalcaseDetailActivity subtype.
		chest = ask(1, "咳嗽一周", 1500000000L);
		NormalQuestionDetailActivity screen = start(NormalQuestionDetailActivity.class, "medicalcaseId", id(chest));
		waitFor(() -> ((TextView) screen.findViewById(R.id.tvCaseText)).getText().toString().contains("咳嗽一周"));
		pickUp(screen);
		assertEquals("就诊问题", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.ibNextStep).getVisibility());
	}
}
