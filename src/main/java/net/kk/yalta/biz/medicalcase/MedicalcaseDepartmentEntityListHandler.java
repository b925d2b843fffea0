/*
 * Maps the "list" array of a department response into DepartmentEntity objects holding id and
 * name. It delivers them in one onGotDepartmentEntityList call, and a missing array gives an empty
 * list.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.dao.DepartmentEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedicalcaseDepartmentEntityListHandler extends BaseHttpResponseHandler {

    public abstract void onGotDepartmentEntityList(List<DepartmentEntity> departmentEntityList);

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        List<DepartmentEntity> list = new ArrayList<>();

        // Only the array is optional here; data itself is dereferenced directly.
        JSONArray jar = data.optJSONArray("list");
        for (int i = 0; jar != null && i < jar.length(); i++) {
            JSONObject job = jar.optJSONObject(i);
            DepartmentEntity depart = new DepartmentEntity();
            depart.setDepartmentId(job.optString("id"));
            depart.setDepartmentName(job.optString("name"));
            list.add(depart);
        }

        onGotDepartmentEntityList(list);
    }

}
