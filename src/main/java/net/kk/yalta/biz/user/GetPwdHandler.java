/*
 * Reports the user id returned by a password request, taken from the response's "data" field or
 * from a plain string reply.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPwdHandler extends BaseHttpResponseHandler {
    @Override
    public void onGotData(JSONObject data) throws JSONException {
        // The id is read from the whole response's "data" field, not from the data object passed
        // in.
        String userid = getResponseData().optString("data");

        getPWDSuccess(userid);
    }

    @Override
    public void onGotDataString(String data) throws JSONException {
        getPWDSuccess(data);
    }

    public abstract void getPWDSuccess(String userId);
}
