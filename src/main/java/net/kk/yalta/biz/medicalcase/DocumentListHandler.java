/*
 * Turns one page of a document-list response into DocumentEntity objects and hands them to the
 * subclass through onGotDocumentList. onGotData builds a fresh list on each call and reads the
 * paging numbers. It maps every element of the "list" array and calls the callback exactly once.
 * When data is null, it passes an empty list with total and current both 0.
 */
package net.kk.yalta.biz.medicalcase;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.dao.DocumentEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentListHandler extends BaseHttpResponseHandler {

    /**
     * Rebuilt on every onGotData call, so earlier pages are not kept.
     */
    private List<DocumentEntity> list;

    private Integer total;
    private Integer current;

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        list = new ArrayList<DocumentEntity>();
        if (data != null) {

            // optInt yields 0 when a key is missing, so a response without paging reads as total
            // 0, current 0.
            total = data.optInt("total");
            current = data.optInt("current");
            JSONArray listModel = data.optJSONArray("list");
            for (int i = 0; listModel != null && i < listModel.length(); i++) {
                DocumentEntity documentEntity = new DocumentEntity();
                JSONObject model = listModel.getJSONObject(i);
                documentEntity.setTitle(model.optString("text"));
                documentEntity.setDocumentId(model.optString("id"));
                documentEntity.setType(model.optInt("inputtype"));
                documentEntity.setDate(model.optString("date"));
                // Types 2 and 3 take the summary from inputcontent.src. Any other type uses
                // inputcontent.text, and its summary stays unset when inputcontent is absent.
                if (documentEntity.getType() == 2) {
                    documentEntity.setSummary(model.optJSONObject("inputcontent").optString("src"));
                } else if (documentEntity.getType() == 3) {
                    documentEntity.setSummary(model.optJSONObject("inputcontent").optString("src"));
                } else {
                    if (model.optJSONObject("inputcontent") != null) {
                        documentEntity.setSummary(model.optJSONObject("inputcontent").optString("text"));
                    }
                }
                list.add(documentEntity);
            }
            // The second argument is passed as false on both paths.
            onGotDocumentList(list, false , total, current);
        } else {
            onGotDocumentList(list, false , 0, 0);
        }

    }

    public abstract void onGotDocumentList(List<DocumentEntity> documentList, boolean isSentListEmpty, int total, int current);

}
