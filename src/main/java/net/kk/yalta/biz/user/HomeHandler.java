/*
 * Reads four task and notification counts from a reply as strings and passes them to the subclass.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeHandler  extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        String tasknum1 = data.optString("tasknum1");//未完成任务
        String tasknotify = data.optString("tasknotify");//带通知的任务数
        String teamnotify = data.optString("teamnotify");//有新医嘱的数目
        String tasknum2 = data.optString("tasknum2");//已完成任务

        // The callback takes both task counts first and then the two notification counts, which is
        // a different order from the reads above.
        onGetSuccessData(tasknum1,tasknum2,tasknotify,teamnotify);

    }

    public abstract void onGetSuccessData(String tasknum1, String tasknum2, String tasknotify, String teamnotify);
}
