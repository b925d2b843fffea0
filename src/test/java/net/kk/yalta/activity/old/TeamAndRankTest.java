/*
 * Walks the ranking, team list, team page, doctor page and case and review list screens. Each test
 * seeds teams, doctors, questions or reviews, opens a screen, and waits for its list or fields to
 * fill. It then taps and checks the intent that the tap launched, through the tap and screenOf
 * helpers. One test swaps the server's info handlers for error answers. The last starts the team
 * service directly and reads the doctors it keeps in ContextUtil.
 */
package net.kk.yalta.activity.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.activity.chat.GetTeamInfoService;
import net.kk.yalta.activity.medicalcase.DocumentCaseActivity;
import net.kk.yalta.activity.myteam.TeamListActivity;
import net.kk.yalta.activity.patient.PatientListActivity;
import net.kk.yalta.activity.rank.CaseAndReviewListActivity;
import net.kk.yalta.activity.rank.DoctorDetailActivity;
import net.kk.yalta.activity.rank.RankListActivity;
import net.kk.yalta.activity.rank.TeamCaseListActivity;
import net.kk.yalta.activity.rank.TeamDetailActivity;
import net.kk.yalta.activity.rank.TeamMemberListActivity;
import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.server.YaltaServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Teams and doctors: rankings, teams to join, a team's and a doctor's pages, their cases and reviews. */
public class TeamAndRankTest extends OldScreenTestBase {

	/**
	 * Returns the launched intent, or null when the click launched nothing, which the load-failure
	 * test relies on.
	 */
	private static Intent tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return started(screen);
	}

	private static String screenOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void theRankingsOfTeamsAndOfDoctors() throws Exception {
		// 二队 ranks second and has no members, while 一队 ranks first and holds the signed-in doctor,
		// so 一队 is the first row and the one marked as mine.
		seed("team", "name", "二队", "rank", 2);
		JsonObject mine = team("一队", me);
		// Loads the signed-in doctor's team into the phone's state before the rank screen starts,
		// so the screen can tell which row is this doctor's team.
		loadMyTeam();
		// With 24 more doctors and the signed-in one at rank 1 there are 25 doctors, one more page
		// than 20. For example i=1 gives phone 13900000011 and rank 2, and i=24 gives 13900000034
		// and rank 25.
		for (int i = 1; i <= 24; i++) {
			seedDoctor("139000000" + (10 + i), "secret", "医生" + i).addProperty("rank", i + 1);
		}
		me.addProperty("rank", 1);
		RankListActivity screen = start(RankListActivity.class);
		ListView teams = (ListView) screen.findViewById(R.id.team_list);
		waitFor(() -> rows(teams).size() == 2);
		// A row's texts start with the rank and then the name, so 一队 at rank 1 reads "1|一队...".
		assertTrue(rows(teams).get(0).startsWith("1|一队"));
		// With no view to reuse, the first row is drawn fresh; that same view is then passed back
		// for row 1 to check that reuse clears the mark.
		View mineRow = teams.getAdapter().getView(0, null, teams);
		assertEquals(View.VISIBLE, mineRow.findViewById(R.id.iv_ismyteam).getVisibility());
		// a row drawn again for another team shows no mark
		assertEquals(View.GONE, teams.getAdapter().getView(1, mineRow, teams).findViewById(R.id.iv_ismyteam).getVisibility());
		teams.performItemClick(null, 0, 0);
		Intent team = started(screen);
		assertEquals(TeamDetailActivity.class.getName(), screenOf(team));
		assertEquals(id(mine), team.getStringExtra("teamId"));
		// The default of true makes this fail if the extra is missing, so the rank list must pass
		// an explicit false.
		assertFalse(team.getBooleanExtra(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, true));

		// button_two switches the screen to the doctor ranking, which loads 20 rows on its first
		// page.
		screen.findViewById(R.id.button_two).performClick();
		ListView doctors = (ListView) screen.findViewById(R.id.doctor_list);
		waitFor(() -> rows(doctors).size() == 20);
		// Each drag runs from near the bottom to near the top to reach the list's end. It repeats
		// up to ten times and stops as soon as the row count leaves 20, that is once the next page
		// starts arriving.
		for (int i = 0; i < 10 && rows(doctors).size() == 20; i++) {
			drag(doctors, doctors.getHeight() - 10, 10);
		}
		waitFor(() -> rows(doctors).size() == 25);
		List<String> rows = rows(doctors);
		// A set of 25 distinct rows shows the second page added five new doctors and repeated none
		// of the first 20.
		assertEquals(25, new HashSet<String>(rows).size());
		// The last row is rank 25, which is 医生24 because each seeded doctor's rank is i + 1.
		assertTrue(rows.get(24).startsWith("25|医生24"));
		// Row 0 is the signed-in doctor at rank 1.
		doctors.performItemClick(null, 0, 0);
		Intent doctor = started(screen);
		assertEquals(DoctorDetailActivity.class.getName(), screenOf(doctor));
		assertEquals(id(me), doctor.getStringExtra("doctorId"));
	}

	@Test
	public void aDoctorWithoutATeamAppliesToJoinOne() throws Exception {
		JsonObject team = seed("team", "name", "一队", "rank", 1);
		TeamListActivity list = start(TeamListActivity.class);
		ListView teams = (ListView) list.findViewById(R.id.team_list);
		waitFor(() -> rows(teams).size() == 1);
		teams.performItemClick(null, 0, 0);
		Intent join = started(list);
		assertEquals(id(team), join.getStringExtra("teamId"));
		// The team list, unlike the rank list, opens the team page in join mode.
		assertTrue(join.getBooleanExtra(TeamDetailActivity.EXTRA_KEY_IS_WANT_JOIN, false));

		TeamDetailActivity detail = Robolectric.buildActivity(TeamDetailActivity.class, join).setup().get();
		Button apply = (Button) detail.findViewById(R.id.btnApply);
		// Waits for the team's name to arrive, so the apply button is read after the page has
		// loaded.
		waitFor(() -> "一队".equals(((TextView) detail.findViewById(R.id.tvTeamName)).getText().toString()));
		assertEquals("申请加入", apply.getText().toString());
		apply.performClick();
		// The button turns disabled once the apply request has been answered. The later read of
		// teamid on me shows the server recorded the join on that doctor's row.
		waitFor(() -> !apply.isEnabled());
		assertEquals("申请已发送", apply.getText().toString());
		assertEquals(id(team), me.get("teamid").getAsString());
	}

	@Test
	public void aTeamsPageLeadsToItsPatientsMembersCasesAndReviews() throws Exception {
		JsonObject li = seedDoctor("13800000002", "secret", "李医生");
		JsonObject team = team("一队", me, li);
		team.addProperty("rate", "95%");
		TeamDetailActivity detail = start(TeamDetailActivity.class, "teamId", id(team));
		// The member count reads 2 once the page has loaded. No want-join extra is passed, and the
		// apply button stays hidden.
		waitFor(() -> "2".equals(((TextView) detail.findViewById(R.id.tvMemberNum)).getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.btnApply).getVisibility());
		Intent patients = tap(detail, R.id.llPatientNum);
		assertEquals(PatientListActivity.class.getName(), screenOf(patients));
		assertEquals(PatientListActivity.PATIENT_LIST_TYPE_TEAM, patients.getIntExtra("patientListType", 0));
		// The solved count opens the case and review list with type 0, and the doctor page's
		// reviews entry below uses type 1. aDoctorsSolvedCasesAndReviews shows that type 0 opens
		// on the cases.
		Intent cases = tap(detail, R.id.llSolvedNum);
		assertEquals(id(team), cases.getStringExtra("teamId"));
		assertEquals(0, cases.getIntExtra("doctorCaseAndReviewListType", -1));
		// The team's rate from its row is passed on to the list opened by the useful count.
		assertEquals("95%", tap(detail, R.id.llUsefulNum).getStringExtra("rate"));

		Intent members = tap(detail, R.id.llMemberNum);
		assertEquals(TeamMemberListActivity.class.getName(), screenOf(members));
		TeamMemberListActivity memberList = Robolectric.buildActivity(TeamMemberListActivity.class, members).setup().get();
		ListView doctors = (ListView) memberList.findViewById(R.id.doctor_list);
		waitFor(() -> rows(doctors).size() == 2);
		// Members are listed in the order the team was built, so position 1 is 李医生.
		doctors.performItemClick(null, 1, 1);
		Intent doctor = started(memberList);
		assertEquals(id(li), doctor.getStringExtra("doctorId"));

		DoctorDetailActivity liPage = Robolectric.buildActivity(DoctorDetailActivity.class, doctor).setup().get();
		waitFor(() -> "李医生".equals(((TextView) liPage.findViewById(R.id.tvDoctorName)).getText().toString()));
		assertEquals("一队", ((TextView) liPage.findViewById(R.id.doctor_detail_teamName)).getText().toString());
		Intent answers = tap(liPage, R.id.trResolved);
		assertEquals(CaseAndReviewListActivity.class.getName(), screenOf(answers));
		assertEquals(id(li), answers.getStringExtra("doctorId"));
		assertEquals(1, tap(liPage, R.id.trReviews).getIntExtra("doctorCaseAndReviewListType", 0));
	}

	@Test
	public void aTeamsOrDoctorsPageThatCouldNotLoadOpensNoListWhenItsCountsAreTapped() throws Exception {
		// Both info requests are answered with error code 3, so neither page gets any data to pass
		// on.
		server.register("doctorteam.getinfo", r -> YaltaServer.error(3, "团队不存在"));
		server.register("doctor.getinfo", r -> YaltaServer.error(3, "医生不存在"));
		TeamDetailActivity team = start(TeamDetailActivity.class, "teamId", "99");
		// Polls until the latest dialog is no longer a progress dialog, meaning the failed request
		// has been answered.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// A null intent means tapping the count launched nothing.
		assertNull(tap(team, R.id.llSolvedNum));
		DoctorDetailActivity doctor = start(DoctorDetailActivity.class, "doctorId", "99");
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertNull(tap(doctor, R.id.trResolved));
	}

	@Test
	public void aDoctorsSolvedCasesAndReviews() throws Exception {
		JsonObject li = seedDoctor("13800000002", "secret", "李医生");
		JsonObject solved = ask(2, "骨折", 1500000000L);
		// pickupdoctorid marks 李医生 as the doctor who solved the case, and the evaluation row gives
		// him one review signed from 杭州.
		solved.addProperty("pickupdoctorid", id(li));
		seed("evaluation", "doctorid", id(li), "text", "很耐心", "isuseful", true, "date", "1500000000", "sign", "杭州");
		CaseAndReviewListActivity screen = start(CaseAndReviewListActivity.class, "doctorId", id(li), "rate", "90%",
				"doctorCaseAndReviewListType", 0);
		ListView cases = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(cases).size() == 1);
		assertTrue(rows(cases).get(0).startsWith("骨折"));
		// On the cases tab, tv_shownum shows the number of solved cases. After switching tabs it
		// shows the rate passed as an extra.
		assertEquals("历史解答:1", ((TextView) screen.findViewById(R.id.tv_shownum)).getText().toString());
		cases.performItemClick(null, 0, 0);
		Intent open = started(screen);
		// A solved case opens DocumentCaseActivity, not the detail screen used by the patient
		// lists.
		assertEquals(DocumentCaseActivity.class.getName(), screenOf(open));
		assertEquals(id(solved), open.getStringExtra("medicalcaseId"));

		screen.findViewById(R.id.button_two).performClick();
		ListView reviews = (ListView) screen.findViewById(R.id.review_list);
		waitFor(() -> rows(reviews).size() == 1);
		// The review's sign is drawn as "来自杭州的用户" at the start of the row, and its text comes
		// last.
		assertTrue(rows(reviews).get(0).startsWith("来自杭州的用户"));
		assertTrue(rows(reviews).get(0).endsWith("很耐心"));
		assertEquals("好评:90%", ((TextView) screen.findViewById(R.id.tv_shownum)).getText().toString());
	}

	@Test
	public void aTeamsSolvedCaseOpensTheCase() throws Exception {
		JsonObject team = team("一队", me);
		JsonObject solved = ask(2, "骨折", 1500000000L);
		// pickupteamid ties the solved case to the team, which is what puts it in the team's case
		// list.
		solved.addProperty("pickupteamid", id(team));
		TeamCaseListActivity screen = start(TeamCaseListActivity.class, "teamId", id(team));
		ListView cases = (ListView) screen.findViewById(R.id.case_list);
		waitFor(() -> rows(cases).size() == 1);
		cases.performItemClick(null, 0, 0);
		Intent open = started(screen);
		assertEquals(DocumentCaseActivity.class.getName(), screenOf(open));
		assertEquals(id(solved), open.getStringExtra("medicalcaseId"));
	}

	@Test
	public void theTeamServiceKeepsTheTeamsDoctors() throws Exception {
		JsonObject li = seedDoctor("13800000002", "secret", "李医生");
		team("一队", me, li);
		// onStartCommand is called directly on the created service, and the team arrives in the
		// background. The list holds the signed-in doctor first and 李医生 second.
		Robolectric.buildService(GetTeamInfoService.class).create().get().onStartCommand(new Intent(), 0, 1);
		waitFor(() -> ContextUtil.getInstance().getDoctorTeam().size() == 2);
		assertEquals("李医生", ContextUtil.getInstance().getDoctorTeam().get(1).getName());
	}
}
