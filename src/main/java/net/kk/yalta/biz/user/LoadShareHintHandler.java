/*
 * Reads a share status and a set of share texts from a reply and passes them to the subclass.
 */
package net.kk.yalta.biz.user;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadShareHintHandler extends BaseHttpResponseHandler {

    private String tag = "LoadShareHintHandler";

    @Override
    public void onGotData(JSONObject data) throws JSONException {
        // A missing status reads as 0.
        int status = data.optInt("status");
        // Every text starts out empty so that a reply with no "url" object still reaches the
        // callback with empty strings rather than nulls.
        String desc ="";
        String copytext ="";
        String sms ="";
        String weibo ="";
        String weixin ="";
        String qrcode ="";

        JSONObject url = data.optJSONObject("url");
        if(url != null){
           desc = url.optString("desc");
           copytext = url.optString("copytext");
           sms = url.optString("sms");
           weibo = url.optString("weibo");
            qrcode =url.optString("qrcode");
            weixin = url.optString("weixin");
        }

        onLoadShareHintSuccess(status,desc,copytext,sms,weibo,weixin,qrcode);

    }

    public abstract void onLoadShareHintSuccess(
            int status, String desc, String copytext,
            String sms, String weibo, String weixin, String qrcode);
}
