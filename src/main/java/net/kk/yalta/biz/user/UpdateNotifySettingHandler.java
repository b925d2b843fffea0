/*
 * Applies notification settings from a server reply to the current account's configuration, saves
 * the configuration and tells the subclass. A missing current account or a missing "settings"
 * object goes to onGotDataFailed with a new YaltaError, and in those cases the success callback
 * does not run.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.DBLayer;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateNotifySettingHandler extends BaseHttpResponseHandler {
    private String TAG = "UpdateNotifySettingHandler";

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        UserAccountEntity userAccount = BizLayer.getInstance().getUserModule().getCurrentAccount();
        // Checked first, since every later step writes to this account's configuration.
        if (userAccount == null) {
            onGotDataFailed(new YaltaError());
            return;
        }
        JSONObject settings = data.optJSONObject("settings");
        if (settings == null) {
            onGotDataFailed(new YaltaError());
            return;
        }
        // The reply's "tasknotify" sets the reply flag and "teamnotify" sets the plan flag.
        userAccount.getConfiguration().setReplyNotify(settings.optBoolean("tasknotify"));
        userAccount.getConfiguration().setPlanNotify(settings.optBoolean("teamnotify"));
        userAccount.getConfiguration().setNotifyType(settings.optInt("notifytype"));
        
        // Read again so the branches below can pick sound and vibration from it; for example, 3
        // gives sound on and vibration off.
        int notifyType = settings.optInt("notifytype");
        
        // Type 1 turns sound and vibration off, 2 turns both on, 3 allows sound only and 4 vibration
        // only. Any other value, including a missing one read as 0, leaves the earlier flags as
        // they were.
        if (notifyType == 1) {
            userAccount.getConfiguration().setAllowSound(false);
            userAccount.getConfiguration().setAllowVibrate(false);
        } else if (notifyType == 2) {
            userAccount.getConfiguration().setAllowSound(true);
            userAccount.getConfiguration().setAllowVibrate(true);
        } else if (notifyType == 3) {
            userAccount.getConfiguration().setAllowSound(true);
            userAccount.getConfiguration().setAllowVibrate(false);
        }else if (notifyType == 4) {
            userAccount.getConfiguration().setAllowSound(false);
            userAccount.getConfiguration().setAllowVibrate(true);
        }
        // Only the configuration row is saved, because the account and user entities are not
        // changed here.
        DBLayer.getInstance().getDaoSession().getAccountConfigurationEntityDao().update(userAccount.getConfiguration());

        onUpdateNotifySettingSuccess();
    }

    public abstract void onUpdateNotifySettingSuccess();
}
