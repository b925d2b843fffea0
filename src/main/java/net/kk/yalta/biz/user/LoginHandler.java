/*
 * Stores a login reply as the current account. It fills the account's tokens, status, user profile
 * and notification settings, clears the current-account flag on every stored account, marks this
 * one current both in the user module and in the database, and saves the account, user and
 * configuration rows before telling the subclass.
 */
package net.kk.yalta.biz.user;

import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.dao.UserAccountEntityDao;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginHandler extends BaseHttpResponseHandler {

    /**
     * Account and password are held for callers through the getters and setters below; onGotData
     * does not read them.
     */
    private String account;
    private String password;


    @Override
    public void onGotData(JSONObject data) throws JSONException {
        String userId = data.optString("userid");

        UserAccountEntity userAccount = BizLayer.getInstance().getUserModule().createOrUpdateUserAccount(userId);
        assert userAccount != null;

        // The tokens come from the whole response through getResponseData, not from the data
        // object passed in.
        userAccount.setAccessToken(getResponseData().optString("accesstoken"));
        userAccount.setRefreshToken(getResponseData().optString("refreshtoken"));
        userAccount.setStatus(data.optInt("status"));
        userAccount.getUser().setNickName(data.optString("nickname"));
        userAccount.getUser().setAvatar(data.optString("avatar"));

        userAccount.getConfiguration().setReplyNotify(data.optBoolean("replynotify"));
        userAccount.getConfiguration().setPlanNotify(data.optBoolean("plannotify"));
        userAccount.getConfiguration().setNotifyType(data.optInt("notifytype"));
        // sound and vibration as UpdateNotifySettingHandler reads the type: 2 both, 3 sound, 4 vibrate
        userAccount.getConfiguration().setAllowSound(data.optInt("notifytype") == 2 || data.optInt("notifytype") == 3);
        // A notify type of 1 or a missing one (read as 0) sets both flags to false here.
        userAccount.getConfiguration().setAllowVibrate(data.optInt("notifytype") == 2 || data.optInt("notifytype") == 4);

        // Every account flagged as current is reset and saved first, so after the login only this
        // account holds the flag; this includes this account if it was already current, and it is
        // set again just below.
        List<UserAccountEntity> accounts = DBLayer.getInstance().getDaoSession().getUserAccountEntityDao().queryBuilder().where(UserAccountEntityDao.Properties.IsCurAccount.eq(true)).list();
        for (UserAccountEntity otherAccount : accounts) {
            otherAccount.setIsCurAccount(false);
            DBLayer.getInstance().getDaoSession().getUserAccountEntityDao().update(otherAccount);
        }
        userAccount.setIsCurAccount(true);
        BizLayer.getInstance().getUserModule().setCurrentAccount(userAccount);
        // Account, user and configuration rows are updated separately, since the changes above
        // touch all three entities.
        DBLayer.getInstance().getDaoSession().getUserAccountEntityDao().update(userAccount);
        DBLayer.getInstance().getDaoSession().getUserEntityDao().update(userAccount.getUser());
        DBLayer.getInstance().getDaoSession().getAccountConfigurationEntityDao().update(userAccount.getConfiguration());

        onLoginSuccess(userAccount);
    }

    public abstract void onLoginSuccess(UserAccountEntity userAccount);


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
