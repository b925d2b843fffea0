/*
 * Seeds questions on the test server and drives three screens: the department library, a solved
 * case and the task list. Solved questions carry deptid "7" so the library started with that
 * department finds them. Question type 2 lists under the first tab and type 1 under button_two,
 * and the library passes the type on to the case screen as with or without picture. Rows are
 * compared by the part before the first '|', and the favourite and unread checks read the server
 * store directly.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import net.kk.ui.components.ActionSheetWithImageDialog;
import net.kk.yalta.R;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.activity.medicalcase.DocumentListActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.activity.medicalcase.SearchDocumentActivity;
import net.kk.yalta.activity.task.TaskListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The department library, a solved case, and the doctor's tasks. */
public class DocumentAndTaskTest extends OldScreenTestBase {

	/**
	 * A solved question in department "7"; type 2 lists under the first tab and type 1 under the
	 * second.
	 */
	private JsonObject solved(int type, String text) {
		JsonObject ask = ask(type, text, 1500000000L);
		ask.addProperty("issolved", true);
		ask.addProperty("deptid", "7");
		return ask;
	}

	/** Waits for the screen's HUD that says this. */
	private static void hud(String text) throws InterruptedException {
		// Polls the latest dialog until its message view holds the given text, so the check
		// survives the dialog being replaced.
		waitFor(() -> {
			android.view.View message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
			return message != null && text.equals(((TextView) message).getText().toString());
		});
	}

	/**
	 * The part of a row string before the first '|', which is the question's text.
	 */
	private static String title(String row) {
		return row.split("\\|")[0];
	}

	@Test
	public void theLibraryListsSolvedCasesAndNormalOnesAndOpensThem() throws Exception {
		JsonObject fracture = solved(2, "骨折");
		solved(1, "扭伤");
		DocumentListActivity screen = start(DocumentListActivity.class, DocumentListActivity.EXTRA_KEY_DEPARTMENTID, "7");
		ListView list = (ListView) screen.findViewById(R.id.document_list);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("骨折", title(rows(list).get(0)));
		list.performItemClick(null, 0, 0);
		Intent open = started(screen);
		assertEquals(DocumentCaseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id(fracture), open.getStringExtra("medicalcaseId"));
		// A type 2 case opens as case-with-picture; the type 1 case below opens as
		// case-without-picture.
		assertEquals(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE_CASE_WITH_PICTURE, open.getIntExtra(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE, 0));

		screen.findViewById(R.id.button_two).performClick();
		waitFor(() -> rows(list).size() == 1 && title(rows(list).get(0)).equals("扭伤"));
		list.performItemClick(null, 0, 0);
		assertEquals(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE_CASE_WITHOUT_PICTURE, started(screen).getIntExtra(DocumentCaseActivity.EXTRA_KEY_CASE_TYPE, 0));

		// Search is passed the same department id the list was opened with.
		screen.findViewById(R.id.ibSearch).performClick();
		Intent search = started(screen);
		assertEquals(SearchDocumentActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("7", search.getStringExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID));
	}

	@Test
	public void aTabOpenedAgainPagesFromItsFirstPage() throws Exception {
		// Twenty-five type 2 entries with one timestamp, so the first page holds 20 and the second
		// adds the last 5.
		for (int i = 1; i <= 25; i++) {
			solved(2, "病案" + i);
		}
		solved(1, "扭伤");
		DocumentListActivity screen = start(DocumentListActivity.class, DocumentListActivity.EXTRA_KEY_DEPARTMENTID, "7");
		ListView list = (ListView) screen.findViewById(R.id.document_list);
		waitFor(() -> rows(list).size() == 20);
		// Done twice: if switching tabs kept the old page number, the second round would not load
		// back up to exactly 25 rows.
		for (int round = 0; round < 2; round++) {
			// Drags up from the bottom up to ten times, stopping as soon as the row count changes.
			for (int i = 0; i < 10 && rows(list).size() == 20; i++) {
				drag(list, list.getHeight() - 10, 10);
			}
			waitFor(() -> rows(list).size() == 25);
			assertEquals("病案25", title(rows(list).get(24)));
			// Switching to the other tab and back reloads only the first 20 rows.
			screen.findViewById(R.id.button_two).performClick();
			waitFor(() -> rows(list).size() == 1);
			screen.findViewById(R.id.button_one).performClick();
			waitFor(() -> rows(list).size() == 20);
		}
	}

	@Test
	public void aSolvedCaseShowsItsReportAndIsKeptAsAFavourite() throws Exception {
		JsonObject fracture = solved(2, "骨折");
		// The case is made mine and given a report and one text reply, so the thread shows report,
		// rating and chat rows.
		fracture.addProperty("pickupdoctorid", id(me));
		JsonObject report = new JsonObject();
		report.addProperty("id", "31");
		report.addProperty("isreport", true);
		report.addProperty("description", "桡骨远端骨折");
		report.addProperty("result", "石膏固定");
		report.addProperty("advicetype", "2");
		report.add("doctorlist", new JsonArray());
		fracture.add("report", report);
		JsonObject reply = seed("reply", "userid", id(me), "usertype", 3, "type", 1, "timestamp", 1500000100L);
		JsonObject text = new JsonObject();
		text.addProperty("text", "注意休息");
		reply.add("content", text);
		JsonArray chat = new JsonArray();
		chat.add(reply);
		fracture.add("chat", chat);
		DocumentCaseActivity screen = start(DocumentCaseActivity.class, "medicalcaseId", id(fracture));
		ListView list = (ListView) screen.findViewById(R.id.chat_list);
		waitFor(() -> rows(list).size() > 0);
		assertEquals("病历案例", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.tvCaseText)).getText().toString().contains("骨折"));
		List<String> rows = rows(list);
		// advicetype "2" shows in the report row with the 建议手术 text, next to the description.
		assertTrue(rows.get(0), rows.get(0).contains("桡骨远端骨折") && rows.get(0).contains("建议手术"));
		// Without any rating the second row shows the 暂无评价 text.
		assertEquals("暂无评价", rows.get(1));
		assertTrue(rows.get(3), rows.get(3).endsWith("注意休息"));

		screen.findViewById(R.id.ibMore).performClick();
		ActionSheetWithImageDialog sheet = (ActionSheetWithImageDialog) ShadowDialog.getLatestDialog();
		assertEquals("收藏", sheet.getTvFavorite().getText().toString());
		sheet.findViewById(R.id.llFavorite).performClick();
		hud("收藏成功");
		// This array is held from the store; the later count of 0 is read from the same object, so
		// it expects the store to empty it in place.
		JsonArray favourites = server.store.find("ask", fracture.get("id").getAsInt()).getAsJsonArray("favorites");
		assertEquals(1, favourites.size());
		// Reopening the sheet shows the opposite action, now that the case is a favourite.
		screen.findViewById(R.id.ibMore).performClick();
		sheet = (ActionSheetWithImageDialog) ShadowDialog.getLatestDialog();
		assertEquals("取消收藏", sheet.getTvFavorite().getText().toString());
		sheet.findViewById(R.id.llFavorite).performClick();
		hud("取消收藏成功");
		assertEquals(0, favourites.size());
	}

	/**
	 * A question taken by me; done decides which tab lists it, and my id in unread makes its dot
	 * show.
	 */
	private JsonObject task(String text, boolean done) {
		JsonObject ask = ask(2, text, 1500000000L);
		ask.addProperty("pickupdoctorid", id(me));
		ask.addProperty("isclosed", done);
		JsonArray unread = new JsonArray();
		unread.add(id(me));
		ask.add("unread", unread);
		return ask;
	}

	@Test
	public void myTasksOpenTheQuestionOrTheSolvedCase() throws Exception {
		JsonObject open = task("胸闷", false);
		JsonObject closed = task("咳嗽", true);
		TaskListActivity screen = start(TaskListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.task_list);
		waitFor(() -> rows(list).size() == 1);
		// The open task's row begins with its text twice.
		assertEquals(Arrays.asList("胸闷", "胸闷"), Arrays.asList(rows(list).get(0).split("\\|")).subList(0, 2));
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivNofity).getVisibility());

		list.performItemClick(null, 0, 0);
		Intent question = started(screen);
		assertEquals(MedicalcaseDetailActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(id(open), question.getStringExtra("medicalcaseId"));
		// Opening the task hides its dot at once, and then the server removes me from unread.
		assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivNofity).getVisibility());
		waitFor(() -> server.store.find("ask", open.get("id").getAsInt()).getAsJsonArray("unread").size() == 0);

		// The closed task lists under button_two and opens as a solved case instead of a question.
		screen.findViewById(R.id.button_two).performClick();
		waitFor(() -> rows(list).size() == 1 && title(rows(list).get(0)).equals("咳嗽"));
		list.performItemClick(null, 0, 0);
		Intent solvedCase = started(screen);
		assertEquals(DocumentCaseActivity.class.getName(), solvedCase.getComponent().getClassName());
		assertEquals(id(closed), solvedCase.getStringExtra("medicalcaseId"));

		// The add button opens the question list and finishes the task list.
		screen.findViewById(R.id.ibAdd).performClick();
		assertEquals(MedicalcaseActivity.class.getName(), started(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
