/*
 * Handles one page of the case list. For each element of "list" it fetches or creates the stored
 * case by id, refreshes its text, images and date, and saves it. It returns the page with total
 * and current through onGotMedicalcaseList. Apart from the paging numbers it follows the same
 * steps as MedicalcaseFindingHandler.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.MedicalcaseEntity;
import net.kk.yalta.dao.ResourceEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedicalcaseListHandler extends BaseHttpResponseHandler {

    /**
     * New on every call, so pages are not accumulated here.
     */
    private List<MedicalcaseEntity> list;

    private Integer total;
    private Integer current;

    @Override
    public void onGotData(JSONObject data) throws JSONException {

        list = new ArrayList<>();
        // optInt gives 0 for a missing key, so a response without paging reports total 0 and
        // current 0.
        total = data.optInt("total");
        current = data.optInt("current");
        JSONArray listModel = data.optJSONArray("list");
        for (int i = 0; listModel != null && i < listModel.length(); i++) {
            JSONObject model = listModel.getJSONObject(i);

            String medicalcaseId = model.optString("id");
            MedicalcaseEntity medicalcaseEntity = BizLayer.getInstance().getMedicalcaseModule().createOrSaveMedicalCase(medicalcaseId);
            medicalcaseEntity.setText(model.optString("text"));

            JSONArray imgList = model.optJSONArray("imglist");
            // A present imglist replaces the resource list and an empty array empties it; a
            // missing imglist leaves it unchanged.
            if (imgList != null) {
                medicalcaseEntity.getResourceList().clear();
                for (int j = 0; j < imgList.length(); j++) {

                    String resourceRemoteUrl = imgList.optString(j);
                    ResourceEntity resource = BizLayer.getInstance().getMedicalcaseModule().createOrSaveResource(resourceRemoteUrl);
                    medicalcaseEntity.getResourceList().add(resource);
                }
            }

            medicalcaseEntity.setDate(model.optString("date"));

            medicalcaseEntity.setDate(model.optString("date"));

            // Persists the refreshed fields before the entity joins the page.
            DBLayer.getInstance().getDaoSession().getMedicalcaseEntityDao().update(medicalcaseEntity);
            list.add(medicalcaseEntity);
        }
        // isEmpty is passed as false even when the page holds no cases.
        onGotMedicalcaseList(list, false, total, current);
    }

    public abstract void onGotMedicalcaseList(List<MedicalcaseEntity> medicalcaseList, boolean isEmpty, int total, int current);

}
