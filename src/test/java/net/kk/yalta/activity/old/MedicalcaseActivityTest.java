/*
 * Runs the question list against the test server. Type 2 questions list under the first tab and
 * type 1 under button_two, newest first. Position 0 is a pull-to-refresh header, so data rows
 * start at 1. Paging is driven with drag gestures: up from the bottom loads the next 20, and down
 * from the top asks for what is newer than the newest row.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import net.kk.yalta.R;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.server.YaltaServer;

import org.junit.Test;

/** Open questions: case questions and normal ones, newest first, refreshed and paged. */
public class MedicalcaseActivityTest extends OldScreenTestBase {

	/**
	 * The part of a row string before the first '|', which is the question's text.
	 */
	private static String title(String row) {
		return row.split("\\|")[0];
	}

	@Test
	public void listsCaseQuestionsAndOpensOne() throws Exception {
		// Only the type 2 question lists under the first tab; the type 1 one waits behind
		// button_two.
		JsonObject chest = ask(2, "胸闷三天", 1500000000L);
		ask(1, "咳嗽一周", 1500000100L);
		MedicalcaseActivity screen = start(MedicalcaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("胸闷三天", title(rows(list).get(0)));

		// position 0 is the pull-to-refresh header
		list.performItemClick(null, 1, 1);
		Intent detail = started(screen);
		assertEquals(MedicalcaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id(chest), detail.getStringExtra("medicalcaseId"));
	}

	@Test
	public void aQuestionWithoutPicturesOrDateIsListedWithoutATime() throws Exception {
		ask(2, "胸闷三天", 1500000000L);
		// the server leaves the date empty for a question that has none
		YaltaServer.Action asks = server.action("ask.getlist");
		// Wraps the stored action: it still builds the answer and only blanks each row's date.
		server.register("ask.getlist", r -> {
			JsonObject answer = asks.answer(r);
			answer.getAsJsonObject("data").getAsJsonArray("list").forEach(row -> row.getAsJsonObject().addProperty("date", ""));
			return answer;
		});
		MedicalcaseActivity screen = start(MedicalcaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 1);
		// With the date empty the row holds only the text, with no '|' part for a time.
		assertEquals("胸闷三天", rows(list).get(0));
	}

	@Test
	public void theSegmentSwitchesToNormalQuestions() throws Exception {
		ask(2, "胸闷三天", 1500000000L);
		ask(1, "咳嗽一周", 1500000100L);
		MedicalcaseActivity screen = start(MedicalcaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 1);

		screen.findViewById(R.id.button_two).performClick();
		waitFor(() -> rows(list).size() == 1 && title(rows(list).get(0)).equals("咳嗽一周"));
	}

	@Test
	public void scrollingToTheEndLoadsOlderQuestionsAndPullingDownNewerOnes() throws Exception {
		// Twenty-five questions, each a second newer than the last, so the list opens with 病例25 on
		// top and 20 rows.
		for (int i = 1; i <= 25; i++) {
			ask(2, "病例" + i, 1500000000L + i);
		}
		MedicalcaseActivity screen = start(MedicalcaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 20);
		assertEquals("病例25", title(rows(list).get(0)));

		// Drags up until the last visible position is within two of the adapter count, at most
		// five times.
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 2; i++) {
			drag(list, list.getHeight() - 10, 10);
		}
		waitFor(() -> rows(list).size() == 25);
		// The second page adds the five oldest, so 病例1 ends the list.
		assertEquals("病例1", title(rows(list).get(24)));

		// pulled down at the top, the list asks for what came after the last answer
		ask(2, "新病例", System.currentTimeMillis() / 1000 + 60);
		// Drags down from the top, up to ten times, until the row count changes.
		for (int i = 0; i < 10 && rows(list).size() == 25; i++) {
			drag(list, 10, list.getHeight() - 10);
		}
		waitFor(() -> rows(list).size() == 26);
		assertEquals("新病例", title(rows(list).get(0)));
	}
}
