/*
 * Parses the response into a fresh TeamEntity with RankModule.parseTeamFromJsonObject, without
 * storing it, and passes it to onGotTeamDetail.
 */
package net.kk.yalta.biz.rank;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyTeamDetailHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		TeamEntity teamEntity = BizLayer.getInstance().getRankModule()
				.parseTeamFromJsonObject(data);
		this.onGotTeamDetail(teamEntity);
	}

	public abstract void onGotTeamDetail(TeamEntity team);
}
