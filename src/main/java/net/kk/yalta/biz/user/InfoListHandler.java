/*
 * Turns a "list" array of id and name pairs into InfoList objects and passes them to the subclass.
 * Failed requests are ignored.
 */
package net.kk.yalta.biz.user;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.entity.InfoList;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InfoListHandler extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        JSONArray jar = data.optJSONArray("list");
        // Without a "list" array the callback never fires, so callers get no answer at all rather
        // than an empty list.
        if (jar != null) {
            List<InfoList> list = new ArrayList<InfoList>();
            for (int i = 0; i < jar.length(); i++) {
                JSONObject jo = jar.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the result may be shorter than
                // the array.
                if (jo != null) {
                    InfoList info = new InfoList();
                    String name = jo.optString("name");
                    String id = jo.optString("id");
                    info.setId(id);
                    info.setName(name);
                    list.add(info);
                }
            }
            onGotListInfo(list);
        }
    }

    /**
     * Overridden with an empty body, so a failed request makes no callback.
     */
    @Override
    public void onGotDataFailed(YaltaError error) {
    }

    public abstract void onGotListInfo(List<InfoList> infoList);
}
