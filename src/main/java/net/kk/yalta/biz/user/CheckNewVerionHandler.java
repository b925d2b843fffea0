/*
 * Reads an upgrade check reply and reports whether an upgrade exists, with the version,
 * description and download url. Missing fields come through as false or empty strings.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CheckNewVerionHandler extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {

        Boolean isUpgrade = data.optBoolean("isupgrade");
        String description = data.optString("description");
        String version = data.optString("version");
        String url = data.optString("url");

        // The callback's argument order is flag, version, description, url, which differs from the
        // order the fields are read above.
        onSuccess(isUpgrade, version, description, url);
    }

    public abstract void onSuccess(Boolean isUpgrade, String version, String description, String url);

    public abstract void onFailure(YaltaError error);
}
