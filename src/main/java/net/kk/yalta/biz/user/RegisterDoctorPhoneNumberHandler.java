/*
 * Reports a successful phone number registration; the reply's content is not read.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterDoctorPhoneNumberHandler extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {

        registerSuccess();
    }

    public abstract void registerSuccess();
}
