/*
 * Turns a page of team members from a server reply into user entities, each with its parsed doctor
 * record, and hands them to the subclass. Each entry's id goes through the user module's
 * create-or-update call, so a user seen before is reused and updated. The built list is stored as
 * the doctor team in the shared context before the callback runs.
 */
package net.kk.yalta.biz.rank;

import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.DoctorEntity;
import net.kk.yalta.dao.UserEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TeamMemberListHandler extends BaseHttpResponseHandler {

    private Integer total;
    private Integer current;
    private List<UserEntity> list;

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        total = data.optInt("total");
        current = data.optInt("current");
        list = new ArrayList<UserEntity>();
        JSONArray listModel = data.optJSONArray("list");
        // A reply without a "list" array still runs the loop zero times, so the stored team
        // becomes empty and the callback gets an empty list.
        if (listModel == null) {
            listModel = new JSONArray();
        }
        for (int i = 0; i < listModel.length(); i++) {
            JSONObject userModel = listModel.getJSONObject(i);
            String userId = userModel.getString("id");
            UserEntity user = BizLayer.getInstance().getUserModule().createOrUpdateUser(userId);
            user.setName(userModel.getString("name"));
            user.setAvatar(userModel.getString("img"));

            DoctorEntity doctor = BizLayer.getInstance().getRankModule().parseDoctorFromJsonObject(userModel);
            user.setDoctor(doctor);
            list.add(user);
        }
        ContextUtil.getInstance().setDoctorTeam(list);
        // hasMore is true only when total exceeds current; for example, total 25 and current 20
        // give true, while missing fields both read as 0 and give false.
        onGotUserList(list, total > current);
    }

    public abstract void onGotUserList(List<UserEntity> users, boolean hasMore);
}
