/*
 * Stores a newly registered doctor account as the current account with its access token, saves it
 * and tells the subclass.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterDoctorAccountHandler extends BaseHttpResponseHandler {
    @Override
    public void onGotData(JSONObject data) throws JSONException {

        String userId = data.optString("userid");

        UserAccountEntity userAccount = BizLayer.getInstance().getUserModule().createOrUpdateUserAccount(userId);
        assert userAccount != null;

        // Unlike login, only the access token is stored here, and the current-account flag on
        // other stored accounts is left as it is.
        userAccount.setAccessToken(getResponseData().optString("accesstoken"));

        BizLayer.getInstance().getUserModule().setCurrentAccount(userAccount);

        // Only the account row is updated; the linked user and configuration rows are not written
        // here.
        DBLayer.getInstance().getDaoSession().getUserAccountEntityDao().update(userAccount);

        registerSuccess();
    }

    public abstract void registerSuccess();
}
