/*
 * Exercises the three search screens. Typing a keyword and pressing the keyboard's search action
 * starts a results screen that carries the keyword as an extra. Each search screen also keeps its
 * own list of past keywords. Every history list ends with a clear entry, so one remembered keyword
 * shows as two rows.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import net.kk.yalta.R;
import net.kk.yalta.activity.medicalcase.DocumentListActivity;
import net.kk.yalta.activity.medicalcase.MedicalcaseActivity;
import net.kk.yalta.activity.medicalcase.SearchDocumentActivity;
import net.kk.yalta.activity.medicalcase.SearchMedicalcaseActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.activity.patient.SearchPatientActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The searches of cases, documents and patients, and their histories. */
public class SearchTest extends OldScreenTestBase {

	/**
	 * Sets the text first and then fires IME_ACTION_SEARCH, which is the action the screens start
	 * their search on. The return value is the launched results intent, or null when nothing was
	 * launched.
	 */
	private static Intent search(android.app.Activity screen, String keyword) {
		EditText field = (EditText) screen.findViewById(R.id.search_et);
		field.setText(keyword);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return started(screen);
	}

	@Test
	public void aCaseSearchShowsTheMatchingQuestionsAndIsKeptInTheHistory() throws Exception {
		ask(2, "胸闷三天", 1500000000L);
		ask(2, "头痛", 1500000100L);
		// Only 胸闷三天 contains the keyword, so the results must hold exactly one row and leave out
		// 头痛.
		Intent results = search(start(SearchMedicalcaseActivity.class), "胸闷");
		assertEquals(MedicalcaseActivity.class.getName(), results.getComponent().getClassName());
		// started only hands back an intent, so the results screen is built from it here to check
		// what it loads.
		MedicalcaseActivity found = Robolectric.buildActivity(MedicalcaseActivity.class, results).setup().get();
		ListView list = (ListView) found.findViewById(R.id.case_list);
		waitFor(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).startsWith("胸闷三天"));
		// In results mode the screen hides its case_list_segment.
		assertEquals(View.GONE, found.findViewById(R.id.case_list_segment).getVisibility());

		// A fresh search screen instance must still show the earlier keyword, so the history
		// outlives the screen that wrote it.
		SearchMedicalcaseActivity again = start(SearchMedicalcaseActivity.class);
		ListView history = (ListView) again.findViewById(R.id.search_log_list);
		assertEquals(Arrays.asList("胸闷", "清空搜索记录"), rows(history));
		history.performItemClick(null, 0, 0);
		assertEquals("胸闷", started(again).getStringExtra("keyword"));
		// Position 1 is the clear entry. After it is clicked the list has no rows at all, not even
		// the clear entry itself.
		history.performItemClick(null, 1, 1);
		assertEquals(0, rows(history).size());
	}

	@Test
	public void eachSearchKeepsItsOwnHistory() throws Exception {
		search(start(SearchMedicalcaseActivity.class), "胸闷");
		Intent patients = search(start(SearchPatientActivity.class), "王");
		assertEquals(PatientListActivity.class.getName(), patients.getComponent().getClassName());
		assertEquals("王", patients.getStringExtra(PatientListActivity.EXTRA_KEY_KEYWORD));
		// The department id given to the document search is carried into its results intent next
		// to the keyword.
		Intent documents = search(start(SearchDocumentActivity.class, DocumentListActivity.EXTRA_KEY_DEPARTMENTID, "7"), "骨折");
		assertEquals("7", documents.getStringExtra(DocumentListActivity.EXTRA_KEY_DEPARTMENTID));
		assertEquals("骨折", documents.getStringExtra(DocumentListActivity.EXTRA_KEY_KEYWORD));

		// Each screen lists only its own keyword, so the three histories are stored apart from one
		// another.
		assertEquals(Arrays.asList("胸闷", "清空搜索记录"), rows((ListView) start(SearchMedicalcaseActivity.class).findViewById(R.id.search_log_list)));
		assertEquals(Arrays.asList("王", "清空搜索记录"), rows((ListView) start(SearchPatientActivity.class).findViewById(R.id.search_log_list)));
		assertEquals(Arrays.asList("骨折", "清空搜索记录"), rows((ListView) start(SearchDocumentActivity.class).findViewById(R.id.search_log_list)));
	}
}
