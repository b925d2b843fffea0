/*
 * Stores the signed-in user's own doctor profile from a response and returns it. onGotData reuses
 * the doctor already attached to the current user, or creates one, and copies every profile field
 * from the response. It writes the doctor and then the user through the DAO session. Only then
 * does it call onGotDoctorDetail.
 */
package net.kk.yalta.biz.rank;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyInfoHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {

		DoctorEntity doctorEntity = BizLayer.getInstance().getUserModule()
				.getCurrentAccount().getUser().getDoctor();
		if (null == doctorEntity) {
			// A new doctor row is inserted while still empty, so the update after the copy has a
			// stored row to write into; it is then linked to the current user.
			doctorEntity = new DoctorEntity();
			DBLayer.getInstance().getDaoSession().getDoctorEntityDao()
					.insert(doctorEntity);
			doctorEntity.setUser(BizLayer.getInstance().getUserModule()
					.getCurrentAccount().getUser());
		}
		// Every field is overwritten, and missing keys give empty strings, 0 or false rather than
		// keeping the old values.
		doctorEntity.setName(data.optString("name"));
		doctorEntity.setIsLeader(data.optBoolean("isleader"));
		doctorEntity.setTitle(data.optString("title"));
		doctorEntity.setCareer(data.optString("career"));
		doctorEntity.setHospitalName(data.optString("hospitalname"));
		doctorEntity.setDepartmentName(data.optString("departmentname"));
		doctorEntity.setRank(data.optInt("rank"));
		doctorEntity.setSpecial(data.optString("special"));
		doctorEntity.setImg(data.optString("img"));
		doctorEntity.setFavoriteCount(data.optInt("favoritecount"));
		doctorEntity.setSolvedNum(data.optInt("solvednum"));
		doctorEntity.setUsefulNum(data.optInt("usefulnum"));
		doctorEntity.setTeamId(data.optString("teamid"));
		doctorEntity.setRate(data.optString("rate"));
		doctorEntity.setTeamName(data.optString("teamname"));
		doctorEntity.setQrcode(data.optString("qrcode"));
		doctorEntity.setIdcode(data.optString("idcode"));
		doctorEntity.setTongji(data.optString("tongji"));
		DBLayer.getInstance().getDaoSession().getDoctorEntityDao()
				.update(doctorEntity);
		// The user is re-linked and saved too, so the stored user row points at this doctor.
		BizLayer.getInstance().getUserModule().getCurrentAccount().getUser()
				.setDoctor(doctorEntity);
		DBLayer.getInstance().getDaoSession().getUserEntityDao()
				.update(BizLayer.getInstance().getUserModule()
						.getCurrentAccount().getUser());
		this.onGotDoctorDetail(doctorEntity);
	}

	public abstract void onGotDoctorDetail(DoctorEntity team);

}
