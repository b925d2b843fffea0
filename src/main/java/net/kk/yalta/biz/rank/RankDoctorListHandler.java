/*
 * Converts a paged doctor ranking into DoctorEntity objects through
 * RankModule.parseDoctorFromJsonObject, so each listed doctor gets a database row if it had none.
 * It reports the list with hasMore and the raw counters.
 */
package net.kk.yalta.biz.rank;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RankDoctorListHandler extends BaseHttpResponseHandler {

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
			DoctorEntity doctorEntity = BizLayer.getInstance()
					.getRankModule()
					.parseDoctorFromJsonObject(listModel.getJSONObject(i));
			list.add(doctorEntity);
		}
		// hasMore is total > current: 30 and 10 give true, while 10 and 10 give false.
		this.onGotDoctorList(list, total > current, total, current);
	}

	public abstract void onGotDoctorList(List<DoctorEntity> doctors,
			boolean hasMore, int total, int current);

}
