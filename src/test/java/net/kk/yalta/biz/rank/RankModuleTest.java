/*
 * Tests RankModule's team ranking, team detail and team members, and a doctor's detail, answers
 * and evaluations. It also covers UserModule.applyJoinTeam, all against the test server with a
 * seeded, signed-in doctor. Rows go into server.store, and because insert returns the stored
 * object, later edits such as team membership reach the server. Each handler's result is held in
 * an AtomicReference and read with await.
 */
package net.kk.yalta.biz.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.medicalcase.EvaluationListHandler;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.EvaluationEntity;
import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.SimpleHttpResponseHandler;

import org.junit.Before;
import org.junit.Test;

/** Teams, their members, doctors and what they answered. */
public class RankModuleTest extends BizTestBase {
	private JsonObject me;

	@Before
	public void signIn() throws Exception {
		me = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
	}

	private RankModule rank() {
		return BizLayer.getInstance().getRankModule();
	}

	/**
	 * A team row with its rank, where 1 is the top place, as the ranking test shows.
	 */
	private JsonObject seedTeam(String name, int rank) {
		JsonObject team = new JsonObject();
		team.addProperty("name", name);
		team.addProperty("rank", rank);
		return server.store.insert("team", team);
	}

	private String id(JsonObject row) {
		return row.get("id").getAsString();
	}

	@Test
	public void teamsAreRankedAndAJoinWaitsForTheTeam() throws Exception {
		// The second-ranked team is inserted first, so only the rank can put 一队 first.
		seedTeam("二队", 2);
		JsonObject first = seedTeam("一队", 1);
		final AtomicReference<List<TeamEntity>> teams = new AtomicReference<List<TeamEntity>>();
		rank().getTeamRankList(1, new RankTeamListHandler() {
			@Override
			public void onGotRankList(List<TeamEntity> list, boolean hasMore, int total, int current) {
				teams.set(list);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		}, screen);
		assertEquals("一队", await(teams).get(0).getName());

		final AtomicReference<Boolean> applied = new AtomicReference<Boolean>();
		BizLayer.getInstance().getUserModule().applyJoinTeam(id(first), screen, new SimpleHttpResponseHandler() {
			@Override
			public void onSuccess() {
				applied.set(true);
			}

			@Override
			public void onFailure(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// Waits for the join request to finish, so the team detail that follows already sees it.
		await(applied);
		final AtomicReference<TeamEntity> detail = new AtomicReference<TeamEntity>();
		rank().getTeamDetail(id(first), screen, new TeamDetailHandler() {
			@Override
			public void onGotTeamDetail(TeamEntity team) {
				detail.set(team);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		// After applying, the detail reports that the signed-in doctor has applied to this team.
		assertEquals(Integer.valueOf(RankModule.TEAM_JOIN_STATUS_APPLYED_THIS), await(detail).getJoinStatus());
	}

	@Test
	public void aTeamsMembersBecomeTheDoctorTeamWithTheirDoctors() throws Exception {
		JsonObject team = seedTeam("一队", 1);
		JsonObject colleague = seedDoctor("13800000002", "x", "李医生");
		for (JsonObject member : new JsonObject[] { me, colleague }) {
			// Membership is set on both stored rows after insert: the team id plus isjoin true.
			member.addProperty("teamid", id(team));
			member.addProperty("isjoin", true);
		}
		// A doctor outside the team, who must not appear among the members.
		seedDoctor("13800000003", "x", "外人");
		final AtomicReference<List<UserEntity>> members = new AtomicReference<List<UserEntity>>();
		rank().getTeamMemberList(id(team), screen, new TeamMemberListHandler() {
			@Override
			public void onGotUserList(List<UserEntity> users, boolean hasMore) {
				members.set(users);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals(2, await(members).size());
		assertEquals("李医生", members.get().get(1).getName());
		// Each member comes with a doctor record that carries the team's name.
		assertEquals("一队", members.get().get(1).getDoctor().getTeamName());
		// The member list is also kept as the current doctor team in ContextUtil.
		assertEquals(members.get(), ContextUtil.getInstance().getDoctorTeam());
	}

	@Test
	public void aDoctorsDetailAnswersAndEvaluations() throws Exception {
		JsonObject colleague = seedDoctor("13800000002", "x", "李医生");
		JsonObject ask = new JsonObject();
		// The colleague picked up this ask, so it shows among the colleague's answers.
		ask.addProperty("pickupdoctorid", id(colleague));
		ask.addProperty("text", "高血压怎么办");
		ask.addProperty("timestamp", 1500000000);
		server.store.insert("ask", ask);
		JsonObject evaluation = new JsonObject();
		evaluation.addProperty("doctorid", id(colleague));
		evaluation.addProperty("text", "很耐心");
		// One useful evaluation gives usefulNum 1 and marks the evaluation as good.
		evaluation.addProperty("isuseful", true);
		server.store.insert("evaluation", evaluation);

		final AtomicReference<DoctorEntity> doctor = new AtomicReference<DoctorEntity>();
		rank().getDoctorDetail(id(colleague), screen, new DoctorDetailHandler() {
			@Override
			public void onGotDoctorDetail(DoctorEntity found) {
				doctor.set(found);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("李医生", await(doctor).getName());
		assertEquals(Integer.valueOf(1), doctor.get().getUsefulNum());
		// Asking for the same doctor again returns the entity the detail stored.
		assertEquals(doctor.get(), rank().createOrUpdateDoctor(id(colleague)));

		final AtomicReference<List<TaskEntity>> answers = new AtomicReference<List<TaskEntity>>();
		rank().getDoctorResloveList(id(colleague), screen, null, new DoctorResloveListHandler() {
			@Override
			public void onGetDoctorResloveList(List<TaskEntity> list, int total, int current) {
				answers.set(list);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("高血压怎么办", await(answers).get(0).getInputContent());
		// The seeded 1500000000 seconds, shown as 1500000000000 ms.
		assertEquals(1500000000000L, answers.get().get(0).getDate().getTime());

		final AtomicReference<List<EvaluationEntity>> evaluations = new AtomicReference<List<EvaluationEntity>>();
		rank().getDoctorEvaluationList(id(colleague), screen, null, new EvaluationListHandler() {
			@Override
			public void onGotEvaluationList(List<EvaluationEntity> list, boolean isSentListEmpty, int total, int current) {
				evaluations.set(list);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		assertEquals("很耐心", await(evaluations).get(0).getText());
		assertTrue(evaluations.get().get(0).getIsGood());
	}
}
