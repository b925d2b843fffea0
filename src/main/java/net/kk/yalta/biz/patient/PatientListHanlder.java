/*
 * Turns a paged patient-list response into PatientEntity objects and hands them to the subclass
 * callback. onGotData reads the paging counters and converts each array element through the
 * patient module's parser. It then calls onGotPatientList once with the whole list.
 */
package net.kk.yalta.biz.patient;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.PatientEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PatientListHanlder extends BaseHttpResponseHandler {

	/**
	 * Paging counters from the response; a missing or non-numeric key reads as 0.
	 */
	private Integer total;
	private Integer current;
	private List<PatientEntity> list;

	public PatientListHanlder() {
		super();
	}

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		total = data.optInt("total");
		current = data.optInt("current");
		list = new ArrayList<PatientEntity>();
		JSONArray listModel = data.optJSONArray("list");
		// Some responses carry the array under "data" instead of "list"; with neither key the list
		// stays empty.
		if (listModel == null)
			listModel = data.optJSONArray("data");
		for (int i = 0; listModel != null && i < listModel.length(); i++) {
			PatientEntity patientEntity = BizLayer.getInstance()
					.getPatientModule()
					.parsePatientrFromJsonObject(listModel.getJSONObject(i));
			list.add(patientEntity);
		}
		// hasMore is total > current, so total 45 and current 20 give true, while 20 and 20, or
		// both keys missing (0 and 0), give false.
		this.onGotPatientList(list, total > current, total, current);
	}

	public abstract void onGotPatientList(List<PatientEntity> teams,
			boolean hasMore, int total, int current);

}
