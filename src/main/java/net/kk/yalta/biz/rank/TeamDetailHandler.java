/*
 * Parses a team-detail response into an unsaved TeamEntity and adds the detail-only fields before
 * calling onGotTeamDetail.
 */
package net.kk.yalta.biz.rank;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TeamDetailHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		TeamEntity teamEntity = BizLayer.getInstance().getRankModule()
				.parseTeamFromJsonObject(data);
		// The key here is spelled "specialty" and replaces the value parsed from "speciality";
		// when only "speciality" is present, the field ends up empty.
		teamEntity.setSpeciality(data.optString("specialty"));
		teamEntity.setPatientsNum(data.optInt("patientsnum"));
		teamEntity.setMemberNum(data.optInt("membernum"));
		teamEntity.setSolvedNum(data.optInt("solvednum"));
		teamEntity.setUsefulNum(data.optInt("usefulnum"));
		teamEntity.setIsJoin(data.optBoolean("isjoin"));
		teamEntity.setJoinStatus(data.optInt("joinstatus"));
		teamEntity.setRate(data.optString("rate"));
		this.onGotTeamDetail(teamEntity);
	}

	public abstract void onGotTeamDetail(TeamEntity team);
}
