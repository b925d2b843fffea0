/*
 * Central module for team and doctor rankings. Its request methods only forward their arguments,
 * with the handler moved to the front, to the shared YaltaRestClient, and the response reaches the
 * given handler. The handlers call back into this module to parse JSON. Doctors are matched to a
 * stored row by id and inserted when new, while teams parsed here are built fresh and not stored.
 * MyTeamInfoHandler uses createOrUpdateTeam directly to get a stored team row.
 */
package net.kk.yalta.biz.rank;

import android.content.Context;

import java.util.List;

import net.kk.yalta.biz.BaseModule;
import net.kk.yalta.biz.medicalcase.EvaluationListHandler;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.DoctorEntityDao;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.dao.TeamEntityDao;
import net.kk.yalta.http.BaseHttpResponseHandler;
import net.kk.yalta.http.YaltaRestClient;

import org.json.JSONObject;

public class RankModule extends BaseModule {

	/**
	 * Join-status codes with distinct values 1 to 7, so a status is told apart by plain equality.
	 */
	public static final int TEAM_JOIN_STATUS_JOINED_THIS = 1;// 已加入本团队
	public static final int TEAM_JOIN_STATUS_JOINED_OTHER = 2;// 加入其他团队
	public static final int TEAM_JOIN_STATUS_APPLYED_THIS = 3;// 申请加入本团队
	public static final int TEAM_JOIN_STATUS_APPLYED_OTHER = 4;// 申请加入其他团队
	// 本团队申请失败,可重新申请
	public static final int TEAM_JOIN_STATUS_APPLYED_THIS_FAILED = 5;
	// 其他团队申请失败,可重新申请
	public static final int TEAM_JOIN_STATUS_APPLYED_TOHER_FAILED = 6;
	// 没有团队，可以申请加入
	public static final int TEAM_JOIN_STATUS_NONE = 7;

	protected static final String tag = "RankModule";

	public RankModule() {
		super();
	}

	@Override
	public void becomeActive() {

	}

	/**
	 * Both paging values go to the client unchanged; the handler and context are placed before
	 * them in the client call.
	 */
	public void getAllTeamList(int last_id, int limit,
			RankTeamListHandler handler, Context sender) {
		YaltaRestClient.getInstance().getTeamList(handler, sender, last_id,
				limit);
	}

	public void getTeamRankList(int pageIndex, RankTeamListHandler handler,
			Context sender) {
		YaltaRestClient.getInstance().getTeamRankList(handler, sender,
				pageIndex);
	}

	public void getTeamDetail(String teamId, Context sender,
			TeamDetailHandler handler) {
		YaltaRestClient.getInstance().getTeamDetail(handler, sender, teamId);
	}

	public void getDoctorRankList(Context sender, String index, RankDoctorListHandler handler) {
		YaltaRestClient.getInstance().getDoctorRankList(handler, sender, index);
	}

	public void getDoctorDetail(String doctorId, Context sender,
			DoctorDetailHandler handler) {
		YaltaRestClient.getInstance().getDoctorDetail(handler, sender, doctorId);
	}

	public void getTeamMemberList(String teamId, Context sender,
			TeamMemberListHandler handler) {
		YaltaRestClient.getInstance().getTeamMemberList(handler, sender, teamId);
	}

	/**
	 * The handler is typed as BaseHttpResponseHandler, so any handler subclass, such as
	 * DoctorResloveListHandler, can receive the response; "last" is passed after the doctor id.
	 */
	public void getDoctorResloveList(String doctorId, Context sender,
			String last, BaseHttpResponseHandler doctorResloveListHandler) {
		YaltaRestClient.getInstance().getDoctorResloveList(
				doctorResloveListHandler, sender, doctorId, last);
	}

	public void getTeamResloveList(String teamId, Context sender, String last,
			BaseHttpResponseHandler doctorResloveListHandler) {
		YaltaRestClient.getInstance().getTeamResloveList(
				doctorResloveListHandler, sender, teamId, last);
	}

	public void getTeamEvaluationList(String teamId, Context sender,
			String last, EvaluationListHandler evaluationListHandler) {
		YaltaRestClient.getInstance().getTeamEvaluationList(
				evaluationListHandler, sender, teamId, last);
	}

	public void getDoctorEvaluationList(String doctorId, Context sender,
			String last, EvaluationListHandler evaluationListHandler) {
		YaltaRestClient.getInstance().getDoctorEvaluationList(
				evaluationListHandler, sender, doctorId, last);
	}

	/**
	 * Queries teams by TeamId and returns the first match; with no match it inserts a new row
	 * holding only the id. No fields are updated here, so callers copy fields and call update
	 * themselves. For example, an unknown id "t1" yields a newly inserted entity whose other
	 * fields are unset.
	 */
	public TeamEntity createOrUpdateTeam(String teamId) {
		List<TeamEntity> teams = daoSession().getTeamEntityDao().queryBuilder()
				.where(TeamEntityDao.Properties.TeamId.eq(teamId)).list();
		TeamEntity team;
		if (teams.size() > 0) {
			team = teams.get(0);
		} else {
			team = new TeamEntity();
			team.setTeamId(teamId);
			daoSession().getTeamEntityDao().insert(team);
		}
		return team;
	}

	/**
	 * Same lookup-or-insert as createOrUpdateTeam, keyed by DoctorId, and the first match wins
	 * when several rows share an id.
	 */
	public DoctorEntity createOrUpdateDoctor(String doctorId) {
		List<DoctorEntity> teams = daoSession().getDoctorEntityDao()
				.queryBuilder()
				.where(DoctorEntityDao.Properties.DoctorId.eq(doctorId)).list();
		DoctorEntity team;
		if (teams.size() > 0) {
			team = teams.get(0);
		} else {
			team = new DoctorEntity();
			team.setDoctorId(doctorId);
			daoSession().getDoctorEntityDao().insert(team);
		}
		return team;
	}

	public DoctorEntity parseDoctorFromJsonObject(JSONObject teamModel) {
		// The entity comes from the database, or is inserted empty. The fields set below change
		// only the returned object, because this method never calls update.
		DoctorEntity doctorEntity = this.createOrUpdateDoctor(teamModel
				.optString("id"));
		doctorEntity.setName(teamModel.optString("name"));
		doctorEntity.setImg(teamModel.optString("img"));
		doctorEntity.setIsLeader(teamModel.optBoolean("isleader"));
		doctorEntity.setRank(teamModel.optInt("rank"));
		doctorEntity.setCareer(teamModel.optString("career"));
		doctorEntity.setHospitalName(teamModel.optString("hospitalname"));
		doctorEntity.setDepartmentName(teamModel.optString("departmentname"));
		doctorEntity.setTitle(teamModel.optString("title"));
		doctorEntity.setSpecial(teamModel.optString("special"));
		doctorEntity.setUsefulNum(teamModel.optInt("usefulnum"));
		doctorEntity.setSolvedNum(teamModel.optInt("solvednum"));
		doctorEntity.setTeamName(teamModel.optString("teamname"));
		doctorEntity.setRate(teamModel.optString("rate"));
		return doctorEntity;
	}

	public TeamEntity parseTeamFromJsonObject(JSONObject teamModel) {
		// Builds a new TeamEntity with no database lookup or insert, so the result is not tied to
		// a stored row; missing keys give empty strings, 0 or false.
		TeamEntity teamEntity = new TeamEntity();
		teamEntity.setTeamId(teamModel.optString("id"));
		teamEntity.setName(teamModel.optString("name"));
		teamEntity.setMemberNum(teamModel.optInt("membernum"));
		teamEntity.setSolvedCount(teamModel.optInt("solvedcount"));
		teamEntity.setDepartmentName(teamModel.optString("departmentname"));
		teamEntity.setRank(teamModel.optInt("rank"));
		teamEntity.setIsJoin(teamModel.optBoolean("isjoin"));
		teamEntity.setImg(teamModel.optString("img"));
		teamEntity.setFavoriteCount(teamModel.optInt("favoritecount"));
		teamEntity.setSpeciality(teamModel.optString("speciality"));
		return teamEntity;
	}

}
