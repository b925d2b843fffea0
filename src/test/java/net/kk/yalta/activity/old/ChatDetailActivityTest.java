/*
 * Tests the group chat screen against the stub server's store, using the seeding and screen
 * helpers of `OldScreenTestBase`. Chat lines are seeded per group, and `log` reads back what the
 * server received for one group, so each step can wait until its upload lands. The tests cover a
 * case's consultation room (history, sending, a pushed message and writing the report), the team
 * room, paging older history by pulling down, and voice and photo messages. `press` acts as the
 * microphone by writing the recording files that the screen expects to find.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.activity.chat.ChatDetailActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.activity.medicalcase.WriteReportActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.chat.ChatModule;
import net.kk.yalta.utils.AudioUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group chat: a case's consultation room and the team's room, with text, pictures and voice. */
public class ChatDetailActivityTest extends OldScreenTestBase {
	private JsonObject li;

	/**
	 * Seeds a type-2 group named 会诊 that is linked to the given key; an empty key gives a group
	 * linked to nothing.
	 */
	private JsonObject group(String fkid) {
		return seed("group", "name", "会诊", "type", "2", "fkid", fkid);
	}

	/**
	 * Seeds one text line (input type 1) in the group. The guid is built from the timestamp, so
	 * lines with distinct timestamps never share a guid.
	 */
	private void said(JsonObject group, JsonObject doctor, String text, long timestamp) {
		JsonObject content = new JsonObject();
		content.addProperty("text", text);
		JsonObject line = seed("chatlog", "groupid", id(group), "userid", id(doctor), "inputtype", 1, "timestamp", timestamp,
				"guid", "guid-" + timestamp);
		line.add("inputcontent", content);
	}

	/**
	 * Narrows the whole chat log to one group's lines, keeping the order in which the store lists
	 * them.
	 */
	private List<JsonObject> log(JsonObject group) {
		List<JsonObject> log = server.store.list("chatlog");
		log.removeIf(line -> !line.get("groupid").getAsString().equals(id(group)));
		return log;
	}

	/**
	 * Returns an empty string for an empty list, so `contains` checks fail instead of throwing.
	 */
	private static String lastRow(ListView list) {
		List<String> rows = rows(list);
		return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
	}

	@Test
	public void theConsultationRoomShowsItsHistoryAndSendsText() throws Exception {
		li = seedDoctor("13800000002", "secret", "李医生");
		JsonObject chest = ask(2, "胸闷三天", 1500000000L);
		// The asker's id set here is what the report screen later receives as `userId`.
		chest.addProperty("userid", "3");
		JsonObject group = group(id(chest));
		said(group, li, "请看心电图", 1500000100L);
		// the room is opened from the question, which the phone has loaded
		MedicalcaseDetailActivity question = start(MedicalcaseDetailActivity.class, "medicalcaseId", id(chest));
		waitFor(() -> ((TextView) question.findViewById(R.id.tvCaseText)).getText().length() > 0);
		// Opened as a consultation; this is what gives the room its title and shows the report
		// button.
		ChatDetailActivity screen = start(ChatDetailActivity.class, "groupId", id(group), "medicalcaseId", id(chest),
				"isOpendAsConsulation", true);
		ListView list = (ListView) screen.findViewById(R.id.user_list);
		waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).contains("请看心电图"));
		assertEquals("会诊室", ((TextView) screen.findViewById(R.id.pageNav)).getText().toString());

		((EditText) screen.findViewById(R.id.text_input)).setText("同意");
		screen.findViewById(R.id.text_send).performClick();
		// The sent line shows before the server has it; only after that does the test wait for the
		// log to grow to two lines.
		assertTrue(lastRow(list).contains("同意"));
		waitFor(() -> log(group).size() == 2);
		assertEquals("同意", log(group).get(1).getAsJsonObject("inputcontent").get("text").getAsString());

		// another doctor's message arrives through the push service
		BizLayer.getInstance().getChatModule().getChatServiceHandler().onReceiveMessage("{\"cmd\":\"gmsg\",\"fromid\":\""
				+ id(li) + "\",\"message\":{\"msgType\":\"text\",\"content\":\"好的\",\"guid\":\"g-2\",\"groupid\":\"" + id(group) + "\"}}");
		// The handler posts to the main thread, so the looper must run before the new row is
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastRow(list).contains("好的"));

		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnReport).getVisibility());
		screen.findViewById(R.id.btnReport).performClick();
		Intent report = started(screen);
		assertEquals(WriteReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(id(chest), report.getStringExtra("id"));
		assertEquals("3", report.getStringExtra("userId"));
		// When the report is written, the room finishes and passes on its own report-done code.
		shadowOf(screen).receiveResult(report, WriteReportActivity.RESULT_CODE_WRITE_REPORT_OK, null);
		assertTrue(screen.isFinishing());
		assertEquals(ChatDetailActivity.RESULT_CODE_WRITE_REPORT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void theTeamRoomLeadsToTheTeam() throws Exception {
		JsonObject team = team("心内一队", me);
		loadMyTeam();
		JsonObject group = group("");
		// A team room shows no report button and links to the doctor's team.
		ChatDetailActivity screen = start(ChatDetailActivity.class, "isTeamChat", true, "groupId", id(group));
		assertEquals("团队讨论室", ((TextView) screen.findViewById(R.id.pageNav)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.btnReport).getVisibility());
		screen.findViewById(R.id.btnMyTeam).performClick();
		Intent detail = started(screen);
		assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id(team), detail.getStringExtra("teamId"));
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		li = seedDoctor("13800000002", "secret", "李医生");
		JsonObject group = group("");
		// Fifteen lines with rising timestamps, where line i is `第i条`.
		for (int i = 1; i <= 15; i++) {
			said(group, li, "第" + i + "条", 1500000000L + i);
		}
		ChatDetailActivity screen = start(ChatDetailActivity.class, "groupId", id(group));
		ListView list = (ListView) screen.findViewById(R.id.user_list);
		waitFor(() -> rows(list).size() == 10);
		assertTrue(rows(list).get(0).contains("第6条"));

		// Drags down until a load adds rows, at most ten times, so a refresh that never triggers
		// ends the loop instead of hanging.
		for (int i = 0; i < 10 && rows(list).size() == 10; i++) {
			drag(list, 10, list.getHeight() - 10);
		}
		waitFor(() -> rows(list).size() == 15);
		assertTrue(rows(list).get(0).contains("第1条"));
	}

	/**
	 * Holds the button for the given seconds on the main looper's clock; the down and up events
	 * share one down time, so they form one gesture.
	 */
	private void press(View button, long seconds) {
		long time = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the phone's microphone: what the recorder took down is in its file
		String now = AudioUtil.getAudioFile();
		// The recorder names its file after the current second. Writing files for this second and
		// the one before covers a press that falls across a second boundary.
		for (long second = 0; second <= 1; second++) {
			String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis() - second * 1000));
			// Takes the directory from the path that `AudioUtil` reports and swaps only the file
			// name after `AUDIO_`.
			try (FileOutputStream out = new FileOutputStream(now.replaceAll("AUDIO_.*", "AUDIO_" + name + ".amr"))) {
				out.write(new byte[] { 1, 2, 3 });
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		button.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void voiceAndPhotosAreUploadedAndSent() throws Exception {
		// The screen is told the device has a camera, so the capture option can start the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		JsonObject group = group("");
		ChatDetailActivity screen = start(ChatDetailActivity.class, "groupId", id(group));
		ListView list = (ListView) screen.findViewById(R.id.user_list);
		settle();

		screen.findViewById(R.id.btn_switcher).performClick();
		View record = screen.findViewById(R.id.btn_voice_recoder);
		assertEquals(View.VISIBLE, record.getVisibility());
		// A one-second hold is refused as too short, and nothing reaches the log.
		press(record, 1);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		press(record, 3);
		waitFor(() -> log(group).size() == 1);
		JsonObject voice = log(group).get(0);
		assertEquals(3, voice.get("inputtype").getAsInt());
		// A three-second hold is sent as a voice line (input type 3) with its length in seconds,
		// and the row shows it as 3'.
		assertEquals("3", voice.getAsJsonObject("inputcontent").get("time").getAsString());
		assertTrue(lastRow(list).contains("3'"));

		screen.findViewById(R.id.add_msg_photo).performClick();
		screen.findViewById(R.id.add_capture).performClick();
		Intent camera = started(screen);
		// The camera intent names the file it should write. The test acts as the camera by writing
		// bytes there before it returns OK.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(photo.getPath()))) {
			out.write(new byte[] { 4, 5, 6 });
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> log(group).size() == 2);
		assertEquals(2, log(group).get(1).get("inputtype").getAsInt());
		// the photo is compressed in place before it is uploaded
		String file = log(group).get(1).getAsJsonObject("inputcontent").get("src").getAsString();
		// The stored upload is compared with the file as it is now, after compression, not with
		// the three bytes written.
		assertArrayEquals(Files.readAllBytes(new File(photo.getPath()).toPath()), server.store.file(file));
		// the phone keeps both in the room's history
		ChatModule chats = BizLayer.getInstance().getChatModule();
		assertEquals(2, chats.loadMessageList(chats.createOrUpdateSessionByGroupId(id(group))).size());
	}
}
