/*
 * Converts a paged team list into TeamEntity objects through RankModule.parseTeamFromJsonObject,
 * which stores nothing. It passes them to onGotRankList with hasMore and the raw counters.
 */
package net.kk.yalta.biz.rank;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RankTeamListHandler extends BaseHttpResponseHandler {

	private Integer total;
	private Integer current;
	private List<TeamEntity> list;

	public RankTeamListHandler() {
		super();
	}

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		total = data.optInt("total");
		current = data.optInt("current");
		list = new ArrayList<TeamEntity>();
		// Only "list" is read; without it the list is empty.
		JSONArray listModel = data.optJSONArray("list");
		for (int i = 0; listModel != null && i < listModel.length(); i++) {
			JSONObject teamModel = listModel.getJSONObject(i);
			TeamEntity teamEntity = BizLayer.getInstance().getRankModule()
					.parseTeamFromJsonObject(teamModel);
			list.add(teamEntity);
		}
		// hasMore is total > current, so total 12 with current 12 gives false, and 12 with 5 gives
		// true.
		this.onGotRankList(list, total > current, total, current);
	}

	public abstract void onGotRankList(List<TeamEntity> teams, boolean hasMore,
			int total, int current);

}
