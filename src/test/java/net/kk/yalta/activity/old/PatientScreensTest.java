/*
 * Drives the patient list screen and both patient question screens, with rows seeded into the
 * server's store and read back the way the lists draw them. Each test starts a screen with intent
 * extras and polls until the list fills from its background request. It then clicks a row and
 * reads the intent that the screen launched. Only that intent's component and extras are checked,
 * so the launched screens are never built.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Arrays;

import net.kk.yalta.R;
import net.kk.yalta.activity.medicalcase.MedicalcaseDetailActivity;
import net.kk.yalta.activity.patient.CopyOfPatientMedicalcaseListActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.activity.patient.PatientMedicalcaseListActivity;
import net.kk.yalta.activity.patient.SearchPatientActivity;

import org.junit.Test;

/** The doctor's patients, a team's patients, and a patient's questions. */
public class PatientScreensTest extends OldScreenTestBase {

	/**
	 * The doctorid field is the only link between a patient and a doctor, so the seeding doctor
	 * decides which list, personal or team, the patient shows up in.
	 */
	private JsonObject patient(String name, JsonObject doctor) {
		return seed("patient", "name", name, "doctorid", id(doctor));
	}

	@Test
	public void myPatientsLeadToTheirQuestions() throws Exception {
		JsonObject wang = patient("王女士", me);
		patient("李先生", me);
		// The question has type 2 and is tied to 王女士 through userid, so her row counts one case
		// question and no normal ones, as asserted below.
		ask(2, "胸闷", 1500000000L).addProperty("userid", id(wang));
		PatientListActivity screen = start(PatientListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.patient_list);
		// The list fills asynchronously, so this polls until both seeded patients are drawn rather
		// than reading the rows straight after start.
		waitFor(() -> rows(list).size() == 2);
		// rows joins a row's visible texts with "|", so the name and the counts line are two texts
		// of one row.
		assertEquals("王女士|病例问题1次   普通问题0次", rows(list).get(0));

		// A null view is enough here, because the click reaches the screen's item listener through
		// position 0.
		list.performItemClick(null, 0, 0);
		Intent questions = started(screen);
		assertEquals(PatientMedicalcaseListActivity.class.getName(), questions.getComponent().getClassName());
		assertEquals(id(wang), questions.getStringExtra("patientId"));
		// started pops the intent it returns, so this check sees only the search screen's launch
		// and not the earlier question list.
		screen.findViewById(R.id.ibSearch).performClick();
		assertEquals(SearchPatientActivity.class.getName(), started(screen).getComponent().getClassName());

		// A keyword extra turns the same screen into search results, with one match for 李 and its
		// search button hidden.
		PatientListActivity found = start(PatientListActivity.class, PatientListActivity.EXTRA_KEY_KEYWORD, "李");
		ListView foundList = (ListView) found.findViewById(R.id.patient_list);
		waitFor(() -> rows(foundList).size() == 1);
		assertEquals(View.GONE, found.findViewById(R.id.ibSearch).getVisibility());
	}

	@Test
	public void aTeamsPatientsAreThoseOfItsDoctors() throws Exception {
		JsonObject li = seedDoctor("13800000002", "secret", "李医生");
		JsonObject team = team("心内一队", li);
		patient("王女士", li);
		patient("张先生", me);
		// Only 李医生 belongs to the team, so only 王女士 matches; 张先生's doctor has no team. The team
		// list type draws into patient_list_from_rank and hides patient_list.
		PatientListActivity screen = start(PatientListActivity.class, "patientListType", PatientListActivity.PATIENT_LIST_TYPE_TEAM,
				"teamId", id(team));
		ListView list = (ListView) screen.findViewById(R.id.patient_list_from_rank);
		waitFor(() -> rows(list).size() == 1);
		// Only the first text is compared, because the row carries more texts after the name.
		assertEquals("王女士", rows(list).get(0).split("\\|")[0]);
		assertEquals(View.GONE, screen.findViewById(R.id.patient_list).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.ibSearch).getVisibility());
	}

	@Test
	public void aPatientsQuestionsOpenTheQuestion() throws Exception {
		JsonObject wang = patient("王女士", me);
		JsonObject chest = ask(2, "胸闷", 1500000000L);
		chest.addProperty("userid", id(wang));
		// Both screen classes go through identical steps, so each must list the patient's question
		// and open it with its medicalcaseId.
		for (Class<? extends Activity> type : Arrays.asList(PatientMedicalcaseListActivity.class, CopyOfPatientMedicalcaseListActivity.class)) {
			Activity screen = start(type, "patientId", id(wang));
			ListView list = (ListView) screen.findViewById(R.id.case_list);
			waitFor(() -> rows(list).size() == 1);
			assertEquals("胸闷", rows(list).get(0).split("\\|")[0]);
			list.performItemClick(null, 0, 0);
			Intent question = started(screen);
			assertEquals(MedicalcaseDetailActivity.class.getName(), question.getComponent().getClassName());
			assertEquals(id(chest), question.getStringExtra("medicalcaseId"));
		}
	}
}
