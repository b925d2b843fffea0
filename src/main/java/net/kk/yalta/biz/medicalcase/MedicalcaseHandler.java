/*
 * Reads the "data" array of a response and creates a new MedicalcaseEntity per element, carrying
 * only its text. It inserts each into the database and passes the list to onGotMedicalcaseList.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedicalcaseHandler extends BaseHttpResponseHandler {

    private List<MedicalcaseEntity> list;

    private Integer total;
    private Integer current;

    @Override
    public void onGotData(JSONObject data) throws JSONException {

        // Missing total and current keys read as 0.
        total = data.optInt("total");
        current = data.optInt("current");
        list = new ArrayList<>();
        JSONArray listModel = data.optJSONArray("data");
        for (int i = 0; listModel != null && i < listModel.length(); i++) {
            MedicalcaseEntity medicalcaseEntity = new MedicalcaseEntity();
            JSONObject model = listModel.getJSONObject(i);
            medicalcaseEntity.setText(model.optString("text"));

            // Inserts rather than looking up by id, so each response adds new rows even for cases
            // already stored.
            DBLayer.getInstance().getDaoSession().getMedicalcaseEntityDao().insert(medicalcaseEntity);
            list.add(medicalcaseEntity);
        }
        onGotMedicalcaseList(list, false);
    }

    public abstract void onGotMedicalcaseList(List<MedicalcaseEntity> medicalcaseList, boolean isEmpty);

}
