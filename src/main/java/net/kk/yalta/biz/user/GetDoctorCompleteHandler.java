/*
 * Copies the doctor's profile fields from a reply into a new DoctorInfoVO, keeping both the ids
 * and display texts for province, city, hospital, department, career and title, and hands it to
 * the subclass.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.activity.login.DoctorInfoVO;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetDoctorCompleteHandler extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        // A fresh object per reply; any field missing from the reply is set to an empty string
        // rather than left null.
        DoctorInfoVO vo = new DoctorInfoVO();

        vo.depttext = data.optString("depttext");
        vo.provincetext = data.optString("provincetext");

        vo.careerid = data.optString("careerid");
        vo.hospitalid = data.optString("hospitalid");
        vo.truename = data.optString("truename");
        vo.titleid = data.optString("titleid");

        vo.provinceid = data.optString("provinceid");
        vo.avatarurl = data.optString("avatarurl");

        vo.cityid = data.optString("cityid");
        vo.careertext = data.optString("careertext");
        vo.deptid = data.optString("deptid");
        vo.titletext = data.optString("titletext");

        vo.certurl = data.optString("certurl");
        vo.hospitaltext = data.optString("hospitaltext");
        vo.citytext = data.optString("citytext");

        onGetDoctorCompleteInfo(vo);
    }

    public abstract void onGetDoctorCompleteInfo(DoctorInfoVO vo);

}
