/*
 * Turns loopj JSON HTTP callbacks into the app's own result callbacks. A network or error reply
 * reports a fixed network-error message through onGotDataFailed. A parsed reply is read for code,
 * msg, action and data, and the code picks a branch. A code of 0 or 1 sends data to onGotDataList,
 * onGotData or onGotDataString by its JSON type. Codes 2, 3 and 4 may show an alert on the
 * request's Context and then report a YaltaError. Both failure overloads and the end of onSuccess
 * remove this handler's request from YaltaRestClient.
 */
package net.kk.yalta.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.kk.yalta.R;
import net.kk.yalta.activity.login.LoginActivity;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.YaltaError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpResponseHandler extends JsonHttpResponseHandler{

	private static final String tag = "BaseHttpResponseHandler";
	
	public static final int HTTP_RESPONSE_SUCCESS_ANOTHER_CODE = 0;
	public static final int HTTP_RESPONSE_SUCCESS = 1;
	public static final int HTTP_ERROR_PROGRAM = 2;
	public static final int HTTP_ERROR_BIZ = 3;
	public static final int HTTP_ERROR_AUTH = 4;
	
	private String action;
	private String msg;
	private Integer code;
	private JSONObject data;
	private JSONArray dataAsList;
	private String dataAsString;
	private JSONObject responseData;
	/**
	 * Suppresses only the alert dialogs; onGotDataFailed is still called when it is true.
	 */
	private Boolean		preventFailtureAlert = false;
	
	public BaseHttpResponseHandler(){
		
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
		super.onFailure(statusCode, headers, responseString, e);
		
		YaltaRestClient.getInstance().deleteRequestForHanlder(this);
		// msg is stored here so that getMsg reflects the failure; the JSON failure overload below
		// leaves msg unchanged.
		msg = "网络错误";
		YaltaError error = new YaltaError();
		error.setYaltaMessage(msg);
		error.setError(new Error(msg));
		onGotDataFailed(error);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, e, errorResponse);
		
		YaltaRestClient.getInstance().deleteRequestForHanlder(this);
		//basic error
		YaltaError error = new YaltaError();
		error.setYaltaMessage("网络错误");
		error.setError(new Error("网络错误"));
		onGotDataFailed(error);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		
		
		Log.d(tag, response.toString());
		
		responseData = response;
		// optInt gives 0 when code is missing or not numeric, so such a reply takes the success
		// branch.
		code = response.optInt("code");
		msg = response.optString("msg");
		
		action = response.optString("action");
		// optJSONObject and optJSONArray return null unless data has that type, while optString
		// renders any value as text, so at most one of the first two is set.
		data = response.optJSONObject("data");
		dataAsList = response.optJSONArray("data");
		dataAsString = response.optString("data");
		
		switch (code) {
			case HTTP_ERROR_AUTH:
			{
				
				//auth error
				try {
					// Logout runs first in this case, whether or not a dialog is shown.
					BizLayer.getInstance().getUserModule().logout();
					final Context sender = YaltaRestClient.getInstance().senderForResponseHandler(this);
					// The login prompt appears only for one exact msg text. Other auth messages
					// skip the dialog but still reach onGotDataFailed.
					if((sender!=null)&&(!preventFailtureAlert)&&("当前未登录".equals(msg))){
						AlertDialog.Builder tDialog = new AlertDialog.Builder(sender);
						tDialog.setIcon(R.drawable.infoicon);
						tDialog.setTitle("提示");
						tDialog.setMessage(msg);
						tDialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(sender, LoginActivity.class);
								sender.startActivity(intent);
							}
						});
						tDialog.show();
					}
					YaltaError error = new YaltaError();
					error.setYaltaMessage(msg);
					error.setError(new Error(msg));
					onGotDataFailed(error);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception here is reported with only the exception's message; no Yalta
					// message is set.
					YaltaError error = new YaltaError();
					error.setError(new Error(e.getMessage()));
					onGotDataFailed(error);
				}
			}
			break;
			
			case HTTP_ERROR_BIZ:
			{
				//business error
				Context sender = YaltaRestClient.getInstance().senderForResponseHandler(this);
				// Business and program errors are handled the same way: an optional alert whose
				// button only dismisses it, then onGotDataFailed with msg.
				if((sender!=null)&&(!preventFailtureAlert)){
					AlertDialog.Builder tDialog = new AlertDialog.Builder(sender);
					tDialog.setIcon(R.drawable.infoicon);
					tDialog.setTitle("提示");
					tDialog.setMessage(msg);
					tDialog.setNegativeButton("确定",noActionOnClickListion);
					tDialog.show();
				}
				
				YaltaError error = new YaltaError();
				error.setYaltaMessage(msg);
				error.setError(new Error(msg));
				onGotDataFailed(error);
			}
			break;
			
			case HTTP_ERROR_PROGRAM:
			{
				//program error
				Context sender = YaltaRestClient.getInstance().senderForResponseHandler(this);
				if((sender!=null)&&(!preventFailtureAlert)){
					AlertDialog.Builder tDialog = new AlertDialog.Builder(sender);
					tDialog.setIcon(R.drawable.infoicon);
					tDialog.setTitle("提示");
					tDialog.setMessage(msg);
					tDialog.setNegativeButton("确定",noActionOnClickListion);
					tDialog.show();
				}
				
				YaltaError error = new YaltaError();
				error.setYaltaMessage(msg);
				error.setError(new Error(msg));
				onGotDataFailed(error);
			}
			break;
			
			case HTTP_RESPONSE_SUCCESS_ANOTHER_CODE:
			case HTTP_RESPONSE_SUCCESS:
			{
			//success
				try{
					// The string view is checked last because optString also yields text for
					// objects and arrays; checking it first would hand JSON text to
					// onGotDataString.
					if(dataAsList!=null){
						onGotDataList(dataAsList);
					}else if(data!=null){
						onGotData(data);
					}
					else if(dataAsString!=null && "null".equals(dataAsString) == false){
						onGotDataString(dataAsString);
					}
					else {
						// Reached when data is JSON null: onGotData then receives a null object,
						// so implementations must accept null.
						onGotData(data);
					}
				}
				catch(JSONException ex){
					ex.printStackTrace();
				}				
			}
			break;
			
			// Any other code calls no callback, though the request is still removed below.
			default:
			break;
		}
		
		// Removal runs after the switch, so the sender lookups inside it happen while the request
		// is still registered.
		YaltaRestClient.getInstance().deleteRequestForHanlder(this);
	}
	
	public abstract void onGotData(JSONObject data) throws JSONException;
	
	public void onGotDataString(String data) throws JSONException {
	}
	
	public void onGotDataList(JSONArray data) throws JSONException {
	}
	
	public void onSuccessWithNoData() throws JSONException {
	}
	
	public abstract void onGotDataFailed(YaltaError error);
	
	private DialogInterface.OnClickListener noActionOnClickListion = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	public JSONObject getResponseData() {
		return responseData;
	}

	public void setResponseData(JSONObject responseData) {
		this.responseData = responseData;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Boolean getPreventFailtureAlert() {
		return preventFailtureAlert;
	}

	public void setPreventFailtureAlert(Boolean preventFailtureAlert) {
		this.preventFailtureAlert = preventFailtureAlert;
	}

}
