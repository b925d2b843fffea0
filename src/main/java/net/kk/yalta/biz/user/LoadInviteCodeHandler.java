/*
 * Reads the invite code from a reply and passes it to the subclass; a missing code arrives as an
 * empty string.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadInviteCodeHandler extends BaseHttpResponseHandler {

    private String tag = "LoadInviteCodeHandler";

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        String invitecode = data.optString("invitecode");
        onLoadInviteCodeSuccess(invitecode);

    }

    public abstract void onLoadInviteCodeSuccess(String inviteCode);
}
