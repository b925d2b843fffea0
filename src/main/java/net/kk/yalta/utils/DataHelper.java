/*
 * Sends requests to the server in the background and shows the dialogs that go with them.
 * sendRequest fills a parameter map with the stored client id and session, encrypts any login
 * password, and turns it into a JSONObject. NetWorkTask then sends it on a new thread and posts a
 * Response to the caller's Handler. defaultValueMap is state shared between these paths:
 * setTelephoneInfo stores the client id, and NetWorkTask stores the RSA key and timestamp from a
 * getRSAPKey reply and the session from a login reply. Later requests read these values back.
 */
package net.kk.yalta.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import net.kk.android.net.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	static final String Tag = "DataHelper";
	/**
	 * Lazily created by getInstance; the first call creates it.
	 */
	private static DataHelper myDataHelper = null;
	
	private TelephoneInfoHelper myTelephoneHelper = null;
	public HttpClient netWorkManager = new HttpClient();
	/**
	 * Scratch map that every send method clears and refills. Because of that, two sends share this
	 * one map.
	 */
	HashMap<String, String> dataMap = new HashMap<String, String>();
	/**
	 * Holds clientId, rsaPK, rsaTS and clientSession, keyed by the same strings that sendRequest
	 * and encrpt read back.
	 */
	HashMap<String, String> defaultValueMap = new HashMap<String, String>();
	
	private DataHelper() {
		
	}
	
	public static DataHelper getInstance() {
		if (myDataHelper == null) {
			myDataHelper = new DataHelper();
		}
		return myDataHelper;
	}
	
	/**
	 * Call this before any send, or the clientId entry is null and sendCheckUpdate has no
	 * telephone helper to read from.
	 */
	public void setTelephoneInfo(TelephoneInfoHelper telephoneInfoHelper) {
		String clientID = telephoneInfoHelper.getClientID();
		defaultValueMap.put("clientId", clientID);
		myTelephoneHelper = telephoneInfoHelper;
	}
	

	//是否取消
	
	public void cancel(){
		// Aborts the shared HttpClient, so it affects whatever request that client is currently
		// running.
		netWorkManager.abort();
		
	}
	
	public boolean isCancel(){
		return netWorkManager.isAbort();
	}
	
	/**
	 * Appends the stored rsaTS to the text and encrypts the result with the stored rsaPK. Both
	 * values come only from a getRSAPKey reply, so sendGetRSAKey must have completed before a
	 * request carries a login password.
	 */
	private String encrpt(String str) {
		String rsaPK = defaultValueMap.get("rsaPK");
		String rsaTS = defaultValueMap.get("rsaTS");
		String secStr = RSAHelper.encrypt(str + rsaTS, rsaPK);
		return secStr;
	}
	
	/**
	 * Each request gets its own thread, so calls return at once and the result arrives later as a
	 * Message on the handler.
	 */
	private void sendJSONRequest(String command, JSONObject reqJson, Handler handler, int flag) {
		NetWorkTask task = new NetWorkTask(getInstance(), reqJson, command, flag, handler);
		new Thread(task).start();
	}
	
	/**
	 * Changes the caller's map in place: it adds clientId, adds the session only once a login
	 * reply has stored one, replaces the password with its encrypted form, and sets operationType
	 * to the command.
	 */
	public void sendRequest(String command, HashMap<String, String> params, Handler handler, int flag) {
		params.put(KKConstant.RQF_CLIENT_ID, defaultValueMap.get(KKConstant.RQF_CLIENT_ID));
		String session = defaultValueMap.get(KKConstant.RQF_SESSION);
		if (session != null) {
			params.put(KKConstant.RQF_SESSION, session);
		}
		if (params.containsKey(KKConstant.RQF_LOGIN_PASSWORD)) {
			params.put(KKConstant.RQF_LOGIN_PASSWORD, encrpt(params.get(KKConstant.RQF_LOGIN_PASSWORD)));
		}
		params.put(KKConstant.RQF_OP_TYPE, command);
		JSONObject paramsJson = new JSONObject(params);
		sendJSONRequest(command, paramsJson, handler, flag);
	}
	/**
	 * Sends only the fields that sendRequest adds itself.
	 */
	private void sendSimpleRequest(String command, Handler handler, int flag) {
		dataMap.clear();
		sendRequest(command, dataMap, handler, flag);
	}
	
	/**
	 * @category 获取排行榜信息
	 * @param handler接收结果
	 */
	
	public void sendGetRankList(Handler handler, int flag,
			String name, String pageStart, String pageSize){
		dataMap.clear();
		dataMap.put("action","doctorteam.getranklist");
		
		getInstance().sendRequest("doctorteam.getranklist", dataMap, handler, flag);
	}
	public void sendGetRSAKey(Handler handler, int flag) {
		getInstance().sendSimpleRequest(KKConstant.OP_GET_RSA_KEY, handler, flag);
	}

	public void sendCheckUpdate(Handler handler, int flag) {
		dataMap.clear();
		// Reads from the helper given to setTelephoneInfo; before that call myTelephoneHelper is
		// null.
		dataMap.put(KKConstant.RQF_CLIENT_PLATEFORM, myTelephoneHelper.getProductId());
		dataMap.put(KKConstant.RQF_CLIENT_VERSION, myTelephoneHelper.getProductVersion());
		getInstance().sendRequest(KKConstant.OP_UPDATE, dataMap, handler, flag);
	}

	public void sendSearchEmployee(Handler handler, int flag,
			String name, String pageStart, String pageSize) {
		dataMap.clear();
		dataMap.put(KKConstant.RQF_EMPLYEE_NAME, name);
		dataMap.put(KKConstant.RQF_PAGE_START, pageStart);
		dataMap.put(KKConstant.RQF_PAGE_SIZE, pageSize);
		getInstance().sendRequest(KKConstant.OP_QUERY_EMPLOYEE, dataMap, handler, flag);
	}

	public void sendSearchConflict(Handler handler, int flag,
			String companyName, String area, String phone, String pageStart, String pageSize) {
		dataMap.clear();
		dataMap.put(KKConstant.RQF_CONFLICT_COMPANY, companyName);
		dataMap.put(KKConstant.RQF_CONFLICT_AREA, area);
		dataMap.put(KKConstant.RQF_CONFLICT_PHONE, phone);
		dataMap.put(KKConstant.RQF_PAGE_START, pageStart);
		dataMap.put(KKConstant.RQF_PAGE_SIZE, pageSize);
		getInstance().sendRequest(KKConstant.OP_QUERY_CONFLICT, dataMap, handler, flag);

	}

	public void sendBringBackConflict(Handler handler, int flag,
			String conflictId) {
		dataMap.clear();
		dataMap.put(KKConstant.RQF_CONFLICT_ID, conflictId);
		getInstance().sendRequest(KKConstant.OP_BRING_BACK_CONFLICT, dataMap, handler, flag);
	}
	
	/**
	 * Any button whose text is null is left off, so passing null for all three shows a dialog with
	 * no buttons.
	 */
	public void showErrorDialog(
			Context context,
			int tagImgRes,
			String titleText,
			String message,
			String okButtonMsg,
			android.content.DialogInterface.OnClickListener okListener,
			String commonMsg,
			android.content.DialogInterface.OnClickListener commonListener,
			String cancelButtonMsg,
			android.content.DialogInterface.OnClickListener cancelListener) {
		
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(tagImgRes);
		tDialog.setTitle(titleText);
		tDialog.setMessage(message);	
		if(okButtonMsg != null) {
			tDialog.setPositiveButton(okButtonMsg, okListener);
		}
		if(commonMsg != null) {
			tDialog.setNeutralButton(commonMsg, commonListener);
		}
		if(cancelButtonMsg != null) {
			tDialog.setNegativeButton(cancelButtonMsg, cancelListener);
		}
		
		tDialog.show();
	}
	
	/**
	 * Wire cancelListener and cancelBtnListener into this dialog so that both the back key and the
	 * Cancel button abort the request before dismissing.
	 */
	public static ProgressDialog showProgressDialogWithCancelButton(
			Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener,
			DialogInterface.OnClickListener cancelBtnListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getText(android.R.string.cancel), cancelBtnListener);
		dialog.show();
		return dialog;
	}
	
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			DataHelper.this.cancel();
			dialog.dismiss();
		}

	};

	public DialogInterface.OnClickListener cancelBtnListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DataHelper.this.cancel();
			dialog.dismiss();
		}
	};
	
		
	/**
	 * Not cancelable, so the caller must dismiss the returned dialog itself.
	 */
	public static ProgressDialog showProgressDialogWithoutCancelButton(
			Context context, CharSequence title, CharSequence message,
			boolean indeterminate) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Copies only the listed fields. optString stores an empty string for a missing key, and a
	 * null field array copies nothing.
	 */
	private void JSON2Map(String[] srcFields, JSONObject src,
			HashMap<String, String> outMap) {
		if (srcFields != null) {
			for (String f : srcFields) {
				outMap.put(f, src.optString(f));
			}
		}
	}

	/**
	 * Same as JSON2Map but fills a Bundle; missing keys become empty strings.
	 */
	private void JSON2Bundle(String[] srcFields, JSONObject src, Bundle outMap) {
		if (srcFields != null) {
			for (String f : srcFields) {
				outMap.putString(f, src.optString(f));
			}
		}
	}

	/**
	 * Unlike the JSON variants, Bundle.getString gives null for a missing key, so the map may hold
	 * null values.
	 */
	private void Bundle2Map(String[] srcFields, Bundle src,
			HashMap<String, String> outMap) {
		if (srcFields != null) {
			for (String f : srcFields) {
				outMap.put(f, src.getString(f));
			}
		}
	}
	
	/**
	 * The reply as delivered in Message.obj. status is the reply's "status" value (0 when absent),
	 * or 10000 or 10001 when no reply could be read.
	 */
	public class Response {
		public String memo;
		public final JSONObject obj;
		public final int status;
		public final String type;

		/**
		 * Populate the response with the given object and status code.
		 */
		public Response(String type, JSONObject object, int err, String memo) {
			this.memo = memo;
			this.obj = object;
			this.status = err;
			this.type = type;
		}
	}

	/**
	 * Holds one request and its reply target; created by sendJSONRequest and run once on its own
	 * thread.
	 */
	class NetWorkTask implements Runnable {
		private DataHelper dataHelper;
		private JSONObject reqJson;
		private String command;
		private int flag;
		private Handler handler;

		public NetWorkTask(DataHelper dataHelper, JSONObject reqJson,
				String command, int flag, Handler handler) {
			this.dataHelper = dataHelper;
			this.reqJson = reqJson;
			this.command = command;
			this.flag = flag;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Blocks this worker thread until the reply arrives; a null result is treated as no
			// reply.
			String repStr = dataHelper.netWorkManager
					.SendAndWaitResponse(reqJson.toString());
			
			// The caller's flag becomes msg.what, so one handler can tell apart replies to
			// different requests.
			Message msg = handler.obtainMessage(flag);
			if (repStr != null) {
				try{

					JSONObject jsonResponse = new JSONObject(repStr);
					JSONObject obj = jsonResponse.optJSONObject("obj");
					msg.obj = new Response(jsonResponse
							.optString(KKConstant.RPF_TYPE), obj,
							jsonResponse.optInt("status"),
							jsonResponse.optString(KKConstant.RPF_MEMO));

					// Saves the key and timestamp only when both are present, so a partial reply
					// leaves the earlier pair in place.
					if (command.equals(KKConstant.OP_GET_RSA_KEY)
							&& obj != null) {
						if (obj.has(KKConstant.RPF_RSA_PK)
								&& obj.has(KKConstant.RPF_RSA_TS)) {
							defaultValueMap.put(KKConstant.RPF_RSA_PK, obj
									.optString(KKConstant.RPF_RSA_PK));
							defaultValueMap.put(KKConstant.RPF_RSA_TS, obj
									.optString(KKConstant.RPF_RSA_TS));
						}
					}
					// RPF_SESSION and RQF_SESSION are the same key, so the session saved here is
					// what sendRequest adds to later requests.
					if (command.equals(KKConstant.OP_LOGIN) && obj != null) {
						if (obj.has(KKConstant.RPF_SESSION)) {
							defaultValueMap.put(KKConstant.RPF_SESSION, obj
									.optString(KKConstant.RPF_SESSION));
						}
					}

				}catch(JSONException e){
					// A reply that is not valid JSON is reported as status 10000, with no type,
					// object or memo.
					msg.obj=new Response(null,null,10000,null);
				}
				
			} else {
				// No reply string is reported as status 10001.
				Response rep = new Response(null, null, 10001, null);
				msg.obj = rep;

			}

			handler.sendMessage(msg);
		}

	}
	
}
