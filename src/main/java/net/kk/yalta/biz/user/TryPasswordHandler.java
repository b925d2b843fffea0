/*
 * Reports success when a password check reply arrives. The onFailure method is declared for
 * subclasses but is not called here.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TryPasswordHandler extends BaseHttpResponseHandler {

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        onSuccess();
    }

    public abstract void onSuccess();

    public abstract void onFailure(YaltaError error);
}
