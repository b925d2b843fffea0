/*
 * Parses a doctor-detail response with RankModule.parseDoctorFromJsonObject, which finds or
 * inserts the doctor's database row by its "id", and passes the entity to onGotDoctorDetail.
 */
package net.kk.yalta.biz.rank;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DoctorDetailHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		DoctorEntity doctorEntity = BizLayer.getInstance().getRankModule()
				.parseDoctorFromJsonObject(data);
		this.onGotDoctorDetail(doctorEntity);
	}

	public abstract void onGotDoctorDetail(DoctorEntity team);
}
