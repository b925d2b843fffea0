/*
 * Records the current user's team from a response and reports a join status. When the response has
 * an "info" object, the team row is found or inserted by its team id and the id is kept in
 * ContextUtil. Its fields are then copied, and the team, doctor and user are saved before the
 * callback. Without "info", the callback gets a null team.
 */
package net.kk.yalta.biz.rank;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyTeamInfoHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		boolean isJoined = data.optBoolean("isjoin");
		JSONObject info = data.optJSONObject("info");
		if (info != null) {
			String teamId = info.optString("teamid");
			// createOrUpdateTeam inserts a new row when the id is unknown, so the update below has
			// a row to write into.
			TeamEntity teamEntity = BizLayer.getInstance().getRankModule()
					.createOrUpdateTeam(teamId);

			// The id is stored in ContextUtil before any field is copied or saved.
			ContextUtil.getInstance().setMyTeamId(teamId);
			teamEntity.setName(info.optString("name"));
			teamEntity.setDepartmentName(info.optString("departmentname"));
			teamEntity.setRank(info.optInt("rank"));
			teamEntity.setSpeciality(info.optString("speciality"));
			teamEntity.setImg(info.optString("img"));
			teamEntity.setFavoriteCount(info.optInt("favoritecount"));
			teamEntity.setPatientsNum(info.optInt("patientsnum"));
			teamEntity.setMemberNum(info.optInt("membernum"));
			teamEntity.setSolvedNum(info.optInt("solvednum"));
			teamEntity.setUsefulNum(info.optInt("usefulnum"));
			teamEntity.setChatGroupId(info.optString("chatgroupid"));

			// The team is saved first, then attached to the current doctor and the doctor saved
			// when that doctor exists, then the user is saved, in that order.
			DBLayer.getInstance().getDaoSession().getTeamEntityDao()
					.update(teamEntity);
			if (BizLayer.getInstance().getUserModule().getCurrentAccount()
					.getUser().getDoctor() != null) {
				BizLayer.getInstance().getUserModule().getCurrentAccount()
						.getUser().getDoctor().setTeam(teamEntity);
				DBLayer.getInstance().getDaoSession().getDoctorEntityDao()
						.update(BizLayer.getInstance().getUserModule()
								.getCurrentAccount().getUser().getDoctor());
			}
			DBLayer.getInstance().getDaoSession().getUserEntityDao()
					.update(BizLayer.getInstance().getUserModule()
							.getCurrentAccount().getUser());
			// status codes: 50 joined, 49 not joined, 48 no team
			if (isJoined) {
				this.onGotMyTeamInfo(teamEntity, YaltaConstants.TYPE_TEAM_JOINED);
			} else {
				this.onGotMyTeamInfo(teamEntity, YaltaConstants.TYPE_TEAM_JOINED_WITHOUT_AGREE);
			}

		} else {
			// Without "info", nothing is written to the database before this callback.
			this.onGotMyTeamInfo(null, YaltaConstants.TYPE_TEAM_UNJOINED);
		}
	}

	public abstract void onGotMyTeamInfo(TeamEntity team, int status);
}
