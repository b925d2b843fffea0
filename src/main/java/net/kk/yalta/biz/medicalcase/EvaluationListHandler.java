/*
 * Maps a page of evaluation JSON into EvaluationEntity objects. It passes them, with the paging
 * numbers, to the subclass through onGotEvaluationList, once per response.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.dao.EvaluationEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of evaluations; unlike DocumentListHandler, data must not be null here. Without
 * a "list" array the page is empty.
 */
public abstract class EvaluationListHandler extends BaseHttpResponseHandler {

    private List<EvaluationEntity> list;

    private Integer total;
    private Integer current;

    @Override
    public void onGotData(JSONObject data) throws JSONException {

        // Missing total or current keys read as 0 through optInt.
        total = data.optInt("total");
        current = data.optInt("current");
        list = new ArrayList<EvaluationEntity>();
        JSONArray listModel = data.optJSONArray("list");
        for (int i = 0; listModel != null && i < listModel.length(); i++) {
            EvaluationEntity medicalcaseEntity = new EvaluationEntity();
            JSONObject model = listModel.getJSONObject(i);
            medicalcaseEntity.setText(model.optString("text"));
            // optBoolean yields false when isuseful is missing.
            medicalcaseEntity.setIsGood(model.optBoolean("isuseful"));
            medicalcaseEntity.setDate(model.optString("date"));
            medicalcaseEntity.setSign(model.optString("sign"));
            list.add(medicalcaseEntity);
        }
        // The second argument is false even when the list is empty.
        onGotEvaluationList(list, false , total, current);
    }

    public abstract void onGotEvaluationList(List<EvaluationEntity> evaluationList, boolean isSentListEmpty, int total, int current);

}
