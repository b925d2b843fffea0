/*
 * Narrows BaseHttpResponseHandler to two callbacks. An object or null data reply calls onSuccess
 * without its payload, and every onGotDataFailed goes straight to onFailure.
 */
package net.kk.yalta.http;

import net.kk.yalta.biz.YaltaError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleHttpResponseHandler extends BaseHttpResponseHandler{
	public SimpleHttpResponseHandler(){
		
	}
	
	@Override
	public void onGotData(JSONObject data) throws JSONException {
		onSuccess();
	}
	
	public abstract void onSuccess();
	
	@Override
	public void onGotDataFailed(YaltaError error) {
		onFailure(error);
	}
	
	public abstract void onFailure(YaltaError error);
}
