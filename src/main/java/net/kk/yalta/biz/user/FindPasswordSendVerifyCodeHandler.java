/*
 * Reports the user id returned when a verification code is sent for password recovery, whether the
 * reply carries an object or a plain string.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FindPasswordSendVerifyCodeHandler extends BaseHttpResponseHandler {
    @Override
    public void onGotData(JSONObject data) throws JSONException {
        // The id is read from the "data" field of the whole response, not from the data object
        // passed in.
        String userid = getResponseData().optString("data");

        sendVerifyCode(userid);
    }

    @Override
    public void onGotDataString(String data) throws JSONException {
        sendVerifyCode(data);
    }

    public abstract void sendVerifyCode(String userId);
}
