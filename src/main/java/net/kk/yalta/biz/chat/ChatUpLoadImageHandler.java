/*
 * Reads the weburl and saveurl strings of an image upload response and passes them, in that order,
 * to the subclass. A missing field arrives as an empty string.
 */
package net.kk.yalta.biz.chat;

import net.kk.yalta.http.BaseHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatUpLoadImageHandler extends BaseHttpResponseHandler {

	@Override
	public void onGotData(JSONObject data) throws JSONException {
		String webUrl = data.optString("weburl");
		String saveUrl = data.optString("saveurl");
		onSuccesUpLoadImage(webUrl,saveUrl);
	
	}

	public abstract void onSuccesUpLoadImage(String url,String url2);
}
