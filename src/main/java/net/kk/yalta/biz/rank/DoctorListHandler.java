/*
 * Converts a paged doctor-list response into lightweight DoctorEntity objects and reports them to
 * onGotDoctorList with a hasMore flag.
 */
package net.kk.yalta.biz.rank;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DoctorListHandler extends BaseHttpResponseHandler {
	private Integer total;
	private Integer current;
	private List<DoctorEntity> list;

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		total = data.optInt("total");
		current = data.optInt("current");
		list = new ArrayList<DoctorEntity>();
		JSONArray listModel = data.optJSONArray("list");
		for (int i = 0; listModel != null && i < listModel.length(); i++) {
			// Each doctor is built here with only id, name and image and is not stored, unlike the
			// handlers that parse through RankModule.
			DoctorEntity doctorEntity = new DoctorEntity();
			JSONObject teamModel = listModel.getJSONObject(i);
			doctorEntity.setDoctorId(teamModel.optString("id"));
			doctorEntity.setName(teamModel.optString("name"));
			doctorEntity.setImg(teamModel.optString("img"));
			list.add(doctorEntity);
		}
		// hasMore is total > current, which is false when both keys are missing; the counters
		// themselves are not passed on.
		this.onGotDoctorList(list, total > current);
	}

	public abstract void onGotDoctorList(List<DoctorEntity> doctors,
			boolean hasMore);

}
