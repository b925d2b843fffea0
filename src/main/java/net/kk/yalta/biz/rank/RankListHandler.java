/*
 * Converts a paged team ranking into TeamEntity objects and passes them to onGotRankList with a
 * hasMore flag.
 */
package net.kk.yalta.biz.rank;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RankListHandler extends BaseHttpResponseHandler {

	private Integer total;
	private Integer current;
	private List<TeamEntity> list;

	public RankListHandler() {
		super();
	}

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		total = data.optInt("total");
		current = data.optInt("current");
		list = new ArrayList<TeamEntity>();
		JSONArray listModel = data.optJSONArray("list");
		for (int i = 0; listModel != null && i < listModel.length(); i++) {
			// Teams are built inline and not stored. This reads the same keys as
			// RankModule.parseTeamFromJsonObject, except "favoritecount" and "speciality", which
			// stay unset here.
			TeamEntity teamEntity = new TeamEntity();
			JSONObject teamModel = listModel.getJSONObject(i);
			teamEntity.setTeamId(teamModel.optString("id"));
			teamEntity.setName(teamModel.optString("name"));
			teamEntity.setMemberNum(teamModel.optInt("membernum"));
			teamEntity.setSolvedCount(teamModel.optInt("solvedcount"));
			teamEntity.setDepartmentName(teamModel.optString("departmentname"));
			teamEntity.setRank(teamModel.optInt("rank"));
			teamEntity.setIsJoin(teamModel.optBoolean("isjoin"));
			teamEntity.setImg(teamModel.optString("img"));
			list.add(teamEntity);
		}
		// hasMore is total > current; the counters themselves are not passed on, and a response
		// without counters gives false.
		this.onGotRankList(list, total > current);
	}

	public abstract void onGotRankList(List<TeamEntity> teams, boolean hasMore);

}
