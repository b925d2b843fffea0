/*
 * Builds task entities from a server reply and passes them to the subclass with the reply's total
 * and current counts. Each task's time comes from a seconds timestamp, or from the present time
 * when that field is missing or zero.
 */
package net.kk.yalta.biz.task;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kk.yalta.dao.TaskEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskListHandler extends BaseHttpResponseHandler {

    private Integer total;
    private Integer current;
    private List<TaskEntity> list;

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        list = new ArrayList<TaskEntity>();
        // With null data the callback still fires with an empty list and zero counts, so the
        // caller always gets an answer.
        if (data != null) {
            total = data.optInt("total");
            current = data.optInt("current");

            JSONArray listModel = data.optJSONArray("list");
            // The null check sits in the loop condition, so a missing "list" array yields an empty
            // list instead of an exception.
            for (int i = 0; listModel != null && i < listModel.length(); i++) {
                TaskEntity medicalcaseEntity = new TaskEntity();
                JSONObject model = listModel.getJSONObject(i);
                medicalcaseEntity.setTaskId(model.optString("id"));
                medicalcaseEntity.setTitle(model.optString("title"));
                medicalcaseEntity.setInputContent(model.optString("inputcontent"));

                medicalcaseEntity.setNotify(model.optBoolean("notify"));
                // The server sends seconds and Timestamp takes milliseconds, so 1 becomes 1000; a
                // missing or 0 value uses the current time instead.
                if (model.optLong("date") != 0) {
                    medicalcaseEntity.setDate(new Timestamp(model.optLong("date") * 1000L));
                } else {
                    medicalcaseEntity.setDate(new Date());
                }
                medicalcaseEntity.setType(model.optInt("type"));

                medicalcaseEntity.setIsConsult(model.optBoolean("isconsult"));

                medicalcaseEntity.setInputType(model.optInt("inputtype"));
                medicalcaseEntity.setIsConsult(model.optBoolean("isconsult"));
                medicalcaseEntity.setIsinvited(model.optBoolean("isinvited"));

                list.add(medicalcaseEntity);
            }

            // hasMore is passed as false here whatever the counts are; the caller gets total and
            // current and can compare them itself.
            onGotTaskList(list, false, total, current);
        } else {
            onGotTaskList(list, false, 0, 0);
        }
    }

    public abstract void onGotTaskList(List<TaskEntity> tasks, boolean hasMore, int total, int current);
}
