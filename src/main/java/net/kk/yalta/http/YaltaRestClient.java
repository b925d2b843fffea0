/*
 * Builds and sends the app's REST calls, and keeps a list of the calls in flight so they can be
 * cancelled later. Each request method fills a RequestParams with an "action" key and its
 * arguments, then passes it to createAndSendRequest. That method adds the current account's tokens
 * and device details, and sends a GET or POST through one shared AsyncHttpClient to
 * YaltaConstants.KEIV_URL, or to RIO_URL for the chat calls. It also appends a YaltaRequest to
 * requestList. senderForResponseHandler and the three cancel/delete methods search that same list
 * by handler, sender or account name. makeThumbnailUrl only builds a URL string and sends nothing.
 */
package net.kk.yalta.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.medicalcase.MedicalcaseDepartmentEntityListHandler;
import net.kk.yalta.biz.user.RegisterDoctorAccountHandler;
import net.kk.yalta.biz.user.UpdateNotifySettingHandler;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.CaptchaUtil;
import net.kk.yalta.utils.KKHelper;

/**
 * 负责Rest  API请求的发送, 并返回YaltaRequest
 * singleton
 *
 */
public class YaltaRestClient {
	/**
	 * Floor for pageindex in getTeamList and getTeamRankList, where any index at or below 1
	 * becomes this value; it is also the starting pageindex in getPatientListForTeam.
	 */
	private static final int DEFAULT_PAGE_INDEX = 1;
	/**
	 * Used only by getTeamList, which raises any querycount of 20 or less to this value.
	 */
	private static final int DEFAULT_QUERY_COUNT = 20;
	private static final String tag = "YaltaRestClient";
	/**
	 * One client is shared by every request this instance sends; the RequestHandle it returns for
	 * each call is what the cancel methods use to stop that call.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	private static YaltaRestClient singleton;
	/**
	 * Every request sent through createAndSendRequest is appended here. Entries leave only through
	 * cancelAllRequestForSender, cancelAllRequestForAccountId or deleteRequestForHanlder, so a
	 * finished request stays listed until one of those removes it.
	 */
	private List<YaltaRequest> requestList = new ArrayList<YaltaRequest>();
	
	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private YaltaRestClient(){
		
	}
	/**
	 * Shorthand for a GET to KEIV_URL, the form most request methods use.
	 */
	private YaltaRequest createAndSendRequest(BaseHttpResponseHandler responseHandler, Context sender, RequestParams params){
		return createAndSendRequest(responseHandler, sender, params, false, YaltaConstants.KEIV_URL);
	}
	
	/**
	 * Lets the caller choose POST while still targeting KEIV_URL; the file uploads, report and
	 * notify-setting updates pass true here.
	 */
	private YaltaRequest createAndSendRequest(BaseHttpResponseHandler responseHandler, Context sender, RequestParams params, boolean forcePost){
		return createAndSendRequest(responseHandler, sender, params, forcePost, YaltaConstants.KEIV_URL);
	}
	
	/**
	 * Central send path; it changes the caller's params in place by adding token and device keys
	 * after the caller's own keys. A key the caller already set with the same name, such as
	 * accesstoken in trypassword or deviceid in login, can therefore be replaced by the value
	 * written here.
	 */
	private YaltaRequest createAndSendRequest(BaseHttpResponseHandler responseHandler, Context sender, RequestParams params, boolean forcePost, String serverUrl){
	
		// Stays "" when nobody is logged in, and that empty string is stored in the YaltaRequest,
		// so cancelAllRequestForAccountId("") matches every request sent while logged out.
		String account = "";
		// The tokens are added only when a current account exists; the account name captured here
		// is what cancelAllRequestForAccountId later compares against.
		if(BizLayer.getInstance().getUserModule().getCurrentAccount()!=null){
			account = BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getName();
			String accessToken = BizLayer.getInstance().getUserModule().getCurrentAccount().getAccessToken();
			params.put("accesstoken", accessToken);
			String refreshToken = BizLayer.getInstance().getUserModule().getCurrentAccount().getRefreshToken();
			params.put("refreshtoken", refreshToken);
		}
		// The TelephonyManager supplies deviceid below; devicetype holds the OS release string,
		// e.g. "4.4.2", and devicename holds the model.
		TelephonyManager tm = (TelephonyManager) sender.getSystemService(Context.TELEPHONY_SERVICE);  
		String devicetype = Build.VERSION.RELEASE; 
		
		String devicename = Build.MODEL;
		String appversion = getAppVersionName(sender);
		String deviceid = tm.getDeviceId();
		
		// These four keys are written for every request, after the calling method has filled
		// params, so a value the caller gave for any of them, such as registerDoctorPhone's fixed
		// devicetype, devicename and appversion, is overwritten here.
		params.put("devicetype", devicetype);
		params.put("devicename", devicename);
		params.put("deviceid", deviceid);
		params.put("appversion", appversion);
		
		Log.d(tag, "url = " + serverUrl);
		
		RequestHandle handle;
		// true sends the params in a POST body, which the file uploads rely on; false encodes them
		// into the GET query string.
		if(forcePost){
			handle = client.post(serverUrl, params, responseHandler);
		}else{
			handle = client.get(serverUrl, params, responseHandler);
		}
		// The sender, the account name and the handler are recorded so the lookup and cancel
		// methods can match on them later; the same object is returned so the caller can cancel
		// through it.
		YaltaRequest request = new YaltaRequest(handle, sender, account, responseHandler);
		requestList.add(request);
		return request;
	}
	
	// 获得当前APP的versionName
    private String getAppVersionName(Context context) {
    	// Reads versionName for the fixed package "net.kk.yalta", not for context's own package
    	// name; any exception, e.g. the package not being found, is printed and "" is returned.
    	String versionName = "";
    	try {
    		// ---get the package info---
    		PackageManager pm = context.getPackageManager();
    		PackageInfo pi = pm.getPackageInfo("net.kk.yalta", 0);
    		versionName = pi.versionName;
    		// Turns a null versionName into "", so the appversion param is always a string.
    		if (TextUtils.isEmpty(versionName)) {
    			versionName = "";
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return versionName;
    } 
	
	/**
	 * 获取YaltaRestClient的单例实例
	 * 
	 * @return YaltaClient 的单例实例 
	 */
	public static YaltaRestClient getInstance(){
		// Creates the instance on the first call; every later call returns that same instance.
		if(singleton == null){
			synchronized(YaltaRestClient.class){
				singleton = new YaltaRestClient();
			}
		}
		return singleton;
	}
	public Context senderForResponseHandler(BaseHttpResponseHandler baseHttpResponseHandler){
		// Returns the sender of the first listed request whose handler equals the argument, or
		// null when none does, e.g. after deleteRequestForHanlder has removed it; the assert runs
		// only when assertions are enabled.
		assert baseHttpResponseHandler != null;
		for(YaltaRequest request : requestList){
			if(baseHttpResponseHandler.equals(request.getResponseHandler())){
				return request.getSender();
			}
		}
		return null;
	}
	
	public void cancelAllRequestForSender(Object sender){
		// Removal goes through iterator.remove so the list can shrink during the loop without a
		// ConcurrentModificationException; cancel(true) also asks a running call to be
		// interrupted. sender must not be null, because equals is called on it.
		for (Iterator<YaltaRequest> iterator = requestList.iterator(); iterator.hasNext();) {
			YaltaRequest request = iterator.next();
			if(sender.equals(request.getSender())){
				request.getHandle().cancel(true);
				iterator.remove();
			}
		}
	}
	
	public void cancelAllRequestForAccountId(String account){
		assert account != null;
		// Compares with the account name captured when each request was sent, not with the current
		// account, so requests sent under a name that has since logged out can still be cancelled
		// with that name.
		for (Iterator<YaltaRequest> iterator = requestList.iterator(); iterator.hasNext();) {
			YaltaRequest request = iterator.next();
			if(account.equals(request.getAccount())){
				request.getHandle().cancel(true);	
				iterator.remove();
			}
		}
	}
	/**
	 * 删除任务队列中的一个任务
	 * @param baseHttpResponseHandler
	 */
	
	public synchronized void deleteRequestForHanlder(BaseHttpResponseHandler baseHttpResponseHandler){
		// Cancels and removes every request whose handler equals the argument; a handler reused
		// for several calls has all of its entries removed. Any exception ends the loop silently,
		// which can leave later matches in the list.
		assert baseHttpResponseHandler != null;
		try{
		for(Iterator<YaltaRequest> iterator = requestList.iterator();iterator.hasNext();){
			
			YaltaRequest request = iterator.next();
			if(baseHttpResponseHandler.equals(request.getResponseHandler())){
				request.getHandle().cancel(true);
				iterator.remove();
				
			}
		}
		}catch(Exception e){
			// 删除失败时忽略
		}
	}
	/**
	 * 登录 请求
	 * @param sender
	 * @param responseHandler 响应
	 * @param account 用户名
	 * @param password 密码
	 * @return YaltaRequest  用来异步取消请求
	 */

	public YaltaRequest login(Context sender,BaseHttpResponseHandler responseHandler, String account, String password){
		// Sends the account and password as plain params on a GET to KEIV_URL; no tokens are added
		// yet if nobody is logged in.
		RequestParams params = new RequestParams();
		
		params.put("action", "base.signin");
		params.put("account", account); 
		params.put("password", password);
		// This ANDROID_ID value is written first; createAndSendRequest then puts deviceid again
		// using the TelephonyManager id.
		String deviceID = Settings.Secure.getString(sender.getContentResolver(),  
				Settings.Secure.ANDROID_ID);
		
		params.put("deviceid", deviceID);
		
		return createAndSendRequest(responseHandler, sender, params);		
	}
	
	//注册完用户验证码
	public YaltaRequest registerDoctorPhone(Context sender,BaseHttpResponseHandler responseHandler, String phone){
		
		// Generates a code on the client with CaptchaUtil, sends it as "code", and stores the same
		// value in shared preferences through saveCapchaNumeber.
		RequestParams params = new RequestParams();
		params.put("action", "base.getregcode");
		params.put("mobile", phone);
		String capchaNumeber = CaptchaUtil.getCapchaNumber();
		params.put("code", capchaNumeber);
		// devicetype, devicename, deviceid and appversion set here are rewritten by
		// createAndSendRequest; buid and bcid are sent as "123" as they stand.
		params.put("devicetype", "Android 4.2");
		params.put("devicename", "Mi3");
		
		String deviceID = Settings.Secure.getString(sender.getContentResolver(),  
				Settings.Secure.ANDROID_ID);
		params.put("deviceid",deviceID);
		params.put("appversion", "1.0.2");
		params.put("buid", "123");
		params.put("bcid", "123");
		// The code is stored before the request is sent, so it is kept even when the request later
		// fails.
		saveCapchaNumeber(sender, capchaNumeber);
		return createAndSendRequest(responseHandler, sender, params);
	}
	//验证手机(注册)验证码
	public YaltaRequest getRegCode(Context sender, BaseHttpResponseHandler responseHandler, String phone, String validationCode){
		// Same action as registerDoctorPhone, but the caller supplies the code and nothing is
		// stored locally.
		RequestParams params = new RequestParams();
		params.put("action", "base.getregcode");
		params.put("mobile", phone);
		params.put("code", validationCode);
		return createAndSendRequest(responseHandler, sender, params);
	}
	
	//保存验证码
	private void saveCapchaNumeber(Context sender, String capchaNumeber) {
		// commit writes synchronously on the calling thread. Each call replaces the single
		// "capcha" entry, so registerDoctorPhone and getPWDFromPhone overwrite each other's stored
		// code.
		SharedPreferences sp = sender.getSharedPreferences("registermoblie",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("capcha", capchaNumeber);
		edit.commit();
	}
	
	
	/**
	 * 获取团队列表
	 */
	public YaltaRequest getTeamList(BaseHttpResponseHandler responseHandler,Context sender , int index , int querycount){
		// Clamps the paging values before sending them as strings.
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctorteam.getlist");
		
	//pageindex <=默认
		if(index <= 1)
			index = DEFAULT_PAGE_INDEX ;
		
		// Worked cases: index 0 and querycount 5 send pageindex "1" and querycount "20"; index 3
		// and querycount 50 are sent unchanged as "3" and "50".
		if(querycount <=20)//querycount <=默认
			querycount =DEFAULT_QUERY_COUNT  ;
		
		params.put("pageindex", index+"");
		params.put("querycount", querycount+"");
		
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		
		return yaltaRequest;
	}
	
	
	/**
	 * Clamps only the page index, the same way as getTeamList, and sends no querycount.
	 */
	public YaltaRequest getTeamRankList(BaseHttpResponseHandler responseHandler,Context sender  , int index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		
		params.put("action", "doctorteam.getranklist");
		
		if(index <= 1)
			index = DEFAULT_PAGE_INDEX ;
		params.put("pageindex", index+"");
		
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		
		return yaltaRequest;
	}
	
	
	public YaltaRequest getTeamDetail(BaseHttpResponseHandler responseHandler,Context sender ,String  teamId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctorteam.getinfo");
		params.put("id", teamId);

		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		
		return yaltaRequest;
		
	}
	/**
	 * Puts pageindex 1 and querycount 1000 first. A non-null index string then replaces that
	 * pageindex; null keeps page 1. Unlike most methods here, sender comes first in the parameter
	 * list.
	 */
	public YaltaRequest getPatientListForTeam(Context sender, String index, BaseHttpResponseHandler responseHandler, String teamId) {
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctorteam.getpatientslist");
		params.put("id", teamId);
		params.put("pageindex", DEFAULT_PAGE_INDEX);
		params.put("querycount", 1000);
		if (null != index) {
			params.put("pageindex", index);
		}

		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	/**
	 * querytype is always 3 for this call; the team id is sent as "id".
	 */
	public YaltaRequest getTeamMemberList(BaseHttpResponseHandler responseHandler,Context sender,String teamId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctorteam.getmemberlist");
		params.put("id", teamId);
		params.put("querytype", 3);
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	/**
	 * A null index leaves pageindex out of the request entirely rather than sending a default; the
	 * other index-taking methods below follow the same rule.
	 */
	public YaltaRequest getDoctorResloveList(BaseHttpResponseHandler responseHandler,Context sender,String doctorId, String index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctor.getanswerlist");
		params.put("id", doctorId);
		if(null != index){
			params.put("pageindex", index);
		}
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	public YaltaRequest getDoctorEvaluationList(BaseHttpResponseHandler responseHandler,Context sender,String doctorId,String index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctor.getevaluationlist");
		params.put("id", doctorId);
		if(null != index){
			params.put("pageindex", index);
		}
		
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	//团队历史答疑列表
		public YaltaRequest getTeamResloveList(BaseHttpResponseHandler responseHandler,Context sender,String teamId, String index){
			YaltaRequest yaltaRequest;
			RequestParams params = new RequestParams();
			params.put("action", "doctorteam.gethistoryasklist");
			params.put("id", teamId);
			if(null != index){
				params.put("pageindex", index);
			}
			yaltaRequest = createAndSendRequest(responseHandler, sender, params);
			return yaltaRequest;
		}
		/**
		 * type is joined to a string, so a null Integer is sent as the text "null"; keyword goes
		 * out as "key" and departmentId as "deptid".
		 */
		public YaltaRequest searchDocument(BaseHttpResponseHandler responseHandler,Context sender,String departmentId,String keyword,Integer type,String index){
			YaltaRequest yaltaRequest;
			RequestParams params = new RequestParams();
			params.put("action", "ask.searchcase");
			params.put("key", keyword);
			params.put("deptid", departmentId);
			params.put("type", ""+type);
			if(null != index){
				params.put("pageindex", index);
			}
			yaltaRequest = createAndSendRequest(responseHandler, sender, params);
			return yaltaRequest;
		}
		
	/**
	 * The page number and size are sent as given, with no clamping, unlike getTeamList.
	 */
	public YaltaRequest searchKeep(BaseHttpResponseHandler responseHandler,
			Context sender, String userId, int pageIndex, int pageSize) {
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "home.getmyfavoritelist");
		params.put("userid", userId);
		params.put("pageindex", pageIndex + "");
		params.put("querycount", pageSize + "");
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
		
	/**
	 * The doctorId argument is sent as the "id" of the doctorteam.getevaluationlist action.
	 */
	public YaltaRequest getTeamEvaluationList(BaseHttpResponseHandler responseHandler,Context sender,String doctorId,String index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctorteam.getevaluationlist");
		params.put("id", doctorId);
		if(null != index){
			params.put("pageindex", index);
		}
		
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	/**
	 * Only pageindex is optional; with a null index the request carries just the action plus the
	 * common keys.
	 */
	public YaltaRequest getDoctorRankList(BaseHttpResponseHandler responseHandler,Context sender,String index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctor.getranklist");
		if(null != index){
			params.put("pageindex", index);
		}
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	public YaltaRequest getDoctorDetail(BaseHttpResponseHandler responseHandler,Context sender,String doctorId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "doctor.getinfo");
		params.put("id", doctorId);
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	
	/**
	 * type null becomes the text "null". time 0 omits timestamp, and any other value is sent as
	 * its decimal string, e.g. 1500 becomes "1500". Id is added only when non-null, and loadType
	 * is sent as querytype.
	 */
	public YaltaRequest getMedicalcaseList(BaseHttpResponseHandler responseHandler,Context sender,Integer type,String keyword,
		String Id, String loadType, long time){
		
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "ask.getlist");
		params.put("type", ""+type);
		params.put("key", keyword);
		params.put("querytype", loadType);
		if(time != 0) params.put("timestamp", String.valueOf(time));
		if(Id != null){
			params.put("id", Id);
		}
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
		
	}
	/**
	 * Sends only the case id; compare getMedicalcaseDetailWithFac, which uses the ask.getdetail
	 * action for the same id.
	 */
	public YaltaRequest getMedicalcaseDetail(BaseHttpResponseHandler responseHandler,Context sender,String medicalcaseId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "ask.getinfo");
		params.put("id", medicalcaseId);
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	/**
	 * 接受咨询
	 * @param responseHandler
	 * @param sender
	 * @param medicalcaseId
	 * @return
	 */
	public YaltaRequest acceptAsk(BaseHttpResponseHandler responseHandler,Context sender,String medicalcaseId){
	
		// Accepts the consultation identified by medicalcaseId through a GET to KEIV_URL.
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "ask.accept");
		params.put("id", medicalcaseId);
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	
	/**
	 * type 1 sends the text content; any other type uploads the file at path as "filedata" and
	 * ignores content.
	 */
	public YaltaRequest addReply(BaseHttpResponseHandler responseHandler,Context sender,String medicalcaseId, int type, String content, String path, String seconds){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "ask.addreply");
		params.put("id", medicalcaseId);
		params.put("type", ""+type);
		
		// seconds is added only when it is neither null nor empty.
		if(seconds != null && !"".equals(seconds)){
			params.put("seconds", seconds);
		}
		
		if(type == 1){
			params.put("content", content);
		}else{
			File filedata;
			// new File never throws; the FileNotFoundException comes from RequestParams.put when
			// the file cannot be opened. The failure is delivered synchronously through onFailure
			// with status 0 and no headers, and null is returned, so callers must handle a null
			// YaltaRequest.
			try {
				filedata = new File(path);				
				params.put("filedata", filedata);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				responseHandler.onFailure(0, null, "文件信息读取失败", e);
				return null;
			}
		}
		
		// POST is required here, because the file part has to travel in the request body.
		yaltaRequest = createAndSendRequest(responseHandler, sender, params, true);
		return yaltaRequest;

		
	}
	
	/**
	 * An empty or null keyword leaves "key" out; a null index leaves pageindex out.
	 */
	public YaltaRequest getPatientList(Context sender, String keyword, String index, BaseHttpResponseHandler responseHandler) {
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "home.getpatientslist");
		if(null != keyword && !"".equals(keyword)){
			params.put("key", keyword);
		}
		if(null != index){
			params.put("pageindex", index);
		}
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	/**
	 * Lists one patient's consultations, with the patient id sent as "id" and the same optional
	 * paging.
	 */
	public YaltaRequest getPatientsAsklist(BaseHttpResponseHandler responseHandler,Context sender,String patientId, String index){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "home.getpatientsasklist");
		params.put("id", patientId);
		if(null != index){
			params.put("pageindex", index);
		}
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	
	/**
	 * 请求 任务信息
	 * 
	 * @param sender 
	 * @param responseHandler
	 *            响应
	 * @param status
	 *            病例类型
	 * @param nextIndex
	 *            页码
	 * @return YaltaRequest 用来异步取消请求
	 */
	
	public YaltaRequest getTaskList(Context sender,BaseHttpResponseHandler responseHandler,
			Integer status, String nextIndex) {
		// status is sent as "type"; a null status becomes the text "null".
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "ask.gettasklist");
		params.put("type", "" + status);
		if(null != nextIndex){
			params.put("pageindex", nextIndex);
		}

		yaltaRequest = createAndSendRequest(responseHandler, sender, params);

		return yaltaRequest;
	}
	
	
	
	/**
	 * Sends only the action; the caller is identified by the token that createAndSendRequest adds.
	 */
	public YaltaRequest getMyInfo(BaseHttpResponseHandler responseHandler,Context sender){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "home.getmyinfo");
		yaltaRequest = createAndSendRequest(responseHandler, sender, params);
		return yaltaRequest;
	}
	
	public YaltaRequest getMyTeamInfo(BaseHttpResponseHandler responseHandler,Context sender){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action","doctor.getmyteam");
		yaltaRequest = createAndSendRequest(responseHandler,sender,params);
		return yaltaRequest;
	}
	
	/**
	 * Marks the given document as a favourite; cancelFavoriteAsk below sends the same id to undo
	 * it.
	 */
	public YaltaRequest addFavoriteAsk(BaseHttpResponseHandler responseHandler,Context sender,String documentId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action","ask.addfavorite");
		params.put("id",documentId);
		yaltaRequest = createAndSendRequest(responseHandler,sender,params);
		return yaltaRequest;
	}
	public YaltaRequest cancelFavoriteAsk(BaseHttpResponseHandler responseHandler,Context sender,String documentId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action","ask.cancelfavorite");
		params.put("id",documentId);
		yaltaRequest = createAndSendRequest(responseHandler,sender,params);
		return yaltaRequest;
	}
	
	/**
	 * The team id is sent as "teamid" here, not as "id" as in the other doctorteam actions.
	 */
	public YaltaRequest applyJoinTeam(BaseHttpResponseHandler responseHandler,Context sender,String teamId){
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action","doctorteam.join");
		params.put("teamid",teamId);
		yaltaRequest = createAndSendRequest(responseHandler,sender,params);
		return yaltaRequest;
	}
	
	public YaltaRequest addAskReport(BaseHttpResponseHandler responseHandler,Context sender,String userId,
			String medicalcaseId, String doctorIdList, String description, String analysisResult, String advise){
		// Sent as POST, since the description and analysis text can be long; advise goes out as
		// "advicetype" and doctorIdList as "doctorids".
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action","ask.addreport");
		params.put("userid",userId);
		params.put("id",medicalcaseId);
		params.put("doctorids",doctorIdList);
		params.put("description",description);
		params.put("result",analysisResult);
		params.put("advicetype",advise);
		
		yaltaRequest = createAndSendRequest(responseHandler,sender,params ,true);
		return yaltaRequest;
	}
	/**
	 * 群聊 (聊天室)
	 * @param responseHandler
	 * @param sender
	 * @param name   群名
	 * @param userids   群员id
	 * @param type  群类型
	 * @param medicalcaseId    关联病例id      
	 * @return
	 */
	public YaltaRequest createChatGroup(BaseHttpResponseHandler responseHandler,Context sender,String name,String userids,
			int type, String medicalcaseId){
		// Creates a chat group through RIO_URL instead of KEIV_URL.
		YaltaRequest yaltaRequest;
		RequestParams params = new RequestParams();
		params.put("action", "group.create");
		params.put("userids", userids);
		params.put("name", name);
		
		// createuserid is added only when someone is logged in; otherwise the group request goes
		// out without it.
		if(BizLayer.getInstance().getUserModule().getCurrentAccount()!=null){
			String userId = BizLayer.getInstance().getUserModule().getCurrentAccount().getUser().getUserId();
			params.put("createuserid",userId);
			
		}
		
		// type and querytype are put as ints, which RequestParams turns into strings; fkid links
		// the group to a case only when medicalcaseId is non-null.
		params.put("type",type);
		
		if(medicalcaseId != null){
			params.put("fkid", medicalcaseId);
		}
		
		params.put("querytype", 3);
		// Sent as GET to RIO_URL.
		yaltaRequest= createAndSendRequest(responseHandler, sender, params ,false , YaltaConstants.RIO_URL);		
		return yaltaRequest;
	}
	
	
	// 注册
	public YaltaRequest register(Context sender,
			RegisterDoctorAccountHandler registerHandler, String account,
			String password, String code) {
		// The RegisterDoctorAccountHandler is passed where createAndSendRequest expects a
		// BaseHttpResponseHandler, so it must be a subtype of that class.
		RequestParams params = new RequestParams();
		params.put("action", "base.register");
		params.put("account", account);
		params.put("password", password);
		params.put("code", code);
		return createAndSendRequest(registerHandler, sender, params);
	}

	// 得到科室列表
	public YaltaRequest getgetDepartmentEntityList(
			MedicalcaseDepartmentEntityListHandler handle, Context sender) {
		// Same action as getDepartment; the explicit KEIV_URL and false here match what the short
		// overload would use.
		RequestParams params = new RequestParams();
		params.put("action", "ask.getdeptlist");
		return createAndSendRequest(handle, sender, params, false,
				YaltaConstants.KEIV_URL);
	}

	// 修改密码
	public YaltaRequest trypassword(Context sender,
			BaseHttpResponseHandler handler, String newpassword, String token) {
		// The token argument is written as accesstoken, but when an account is logged in
		// createAndSendRequest puts that account's token over it.
		RequestParams params = new RequestParams();
		params.put("action", "base.modifypassword");
		params.put("password", newpassword);
		params.put("accesstoken",token);
		return createAndSendRequest(handler, sender, params);
	}

	// 得到省份的信息
	public YaltaRequest getProvinceInfo(Context sender,
			BaseHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("action", "base.getprovincelist");
		return createAndSendRequest(handler, sender, params);

	}

	// 得到城市信息
	public YaltaRequest getCity(String id, Context sender,
			BaseHttpResponseHandler handler) {
		// The province id is sent as "pid" to get that province's cities.
		RequestParams params = new RequestParams();
		params.put("action", "base.getcitylist");
		params.put("pid", id);
		return createAndSendRequest(handler, sender, params);
	}

	// 得到医院信息（key）
	public YaltaRequest getHospital(String key, Context sender,
			BaseHttpResponseHandler handler) {
		// Searches hospitals by keyword only; the two overloads further down add province and city
		// filters.
		RequestParams params = new RequestParams();
		params.put("action", "hospital.getlist");
		params.put("key", key);
		return createAndSendRequest(handler, sender, params);
	}

	// 得到职称
	public YaltaRequest getTitleList(Context sender,BaseHttpResponseHandler handler){
		// These lookup lists need only an action, so each sends the common keys and nothing else.
		RequestParams params = new RequestParams();
		params.put("action", "base.gettitlelist");
		return createAndSendRequest(handler, sender, params);
	}
	// 得到科室信息
	public YaltaRequest getDepartment(Context sender,BaseHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("action", "ask.getdeptlist");
		return createAndSendRequest(handler, sender, params);
	}

	// 得到工作年限
	public YaltaRequest getCareer(Context sender,BaseHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("action", "base.getcareerlist");
		return createAndSendRequest(handler, sender, params);
	}

	// 上传注册信息
	public YaltaRequest uploadMoreData(String accessToken, String name,
			String provinceId, String cityId, String hospitalId, String titleId,
			String careerId, String depId, File avatar, File certificate,
			BaseHttpResponseHandler handler, Context sender)
			throws FileNotFoundException {
		// The ids come from the province, city, hospital, title, career and department lookups
		// above. An accesstoken given here can be replaced by the logged-in account's token.
		RequestParams params = new RequestParams();
		params.put("action", "doctor.completeuserinfo");
		params.put("accesstoken", accessToken);
		params.put("truename", name);
		params.put("provinceid", provinceId);
		params.put("cityid", cityId);
		params.put("hospitalid", hospitalId);
		params.put("jobtitle", titleId);
		params.put("experience", careerId);
		params.put("deptid", depId);
		// A null avatar or certificate is skipped. A file that cannot be opened shows a toast and
		// returns null, so despite the throws clause this method handles that exception itself.
		try {
			if(avatar!=null){
				params.put("avatar", avatar);
			}
			if(certificate!=null){
				params.put("cert", certificate);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			KKHelper.showToast("照片上传失败");
			return null;
		}
		// POST, because the photos travel as file parts.
		return createAndSendRequest(handler, sender, params, true);
	}

	// 修改擅长领域。
	public YaltaRequest modifySpecial(String userId,String special,Context sender,BaseHttpResponseHandler handler){
		// Sends the specialty text for userId through a GET.
		RequestParams params = new RequestParams();
		params.put("action", "home.editspecialty");
		params.put("userid", userId);
		params.put("specialty", special);
		return createAndSendRequest(handler, sender, params);
	}
	// 意见反馈
	public YaltaRequest addFeedback(String message,String contact,Context sender,BaseHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("action", "base.addfeedback");
		params.put("content", message);
		params.put("contact", contact);
		return createAndSendRequest(handler, sender, params);
	}
	// 医生首页获取信息
	public YaltaRequest getDoctorHome(String userId,Context sender,BaseHttpResponseHandler handler){
		// Requests the doctor's home data with the current time attached.
		RequestParams params = new RequestParams();
		params.put("action", "ask.getdoctorindex");
		params.put("userid",userId);
		// Converts milliseconds to whole seconds by integer division, e.g. 1,234,567 ms is sent as
		// "1234".
		params.put("datetime", (System.currentTimeMillis()/1000)+"");
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 通过手机号得到密码
	 * @param sender
	 * @param handler
	 * @param phone
	 * @return
	 */
	public YaltaRequest getPWDFromPhone(Context sender,BaseHttpResponseHandler handler,String phone){
		
		// Generates and stores the code before the request is built, in the same preference slot
		// that registerDoctorPhone uses.
		String capchaNumeber = CaptchaUtil.getCapchaNumber();
		saveCapchaNumeber(sender, capchaNumeber);
		RequestParams params = new RequestParams();
		params.put("action", "base.getpwdcode");
		params.put("mobile", phone);
		params.put("code", capchaNumeber);		
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 获取重置密码验证码
	 * @param sender
	 * @param handler
	 * @param phone
	 * @return
	 */
	public YaltaRequest sendVerifyCodeForResetPassword(Context sender,BaseHttpResponseHandler handler,String phone) {
		// Same action as getPWDFromPhone, but sends no client-generated code and stores nothing.
		RequestParams params = new RequestParams();
		params.put("action", "base.getpwdcode");
		params.put("mobile", phone);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 重设置密码
	 * @param sender
	 * @param handler
	 * @param pwd
	 * @param userId
	 * @return
	 */
	public YaltaRequest reSetPwd(Context sender,BaseHttpResponseHandler handler,String pwd,String userId){
		// Sets a new password for userId without a verification code; resetPasswordWithVerifyCode
		// adds the code and mobile to the same action.
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("action", "base.setnewpassword");
		params.put("password", pwd);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 使用验证码重置密码
	 * @param sender
	 * @param handler
	 * @param pwd
	 * @param userId
	 * @param mobile
	 * @param code
	 * @return
	 */
	public YaltaRequest resetPasswordWithVerifyCode(Context sender,BaseHttpResponseHandler handler,String pwd,String userId,String mobile,String code){
		RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("action", "base.setnewpassword");
		params.put("password", pwd);
		params.put("code", code);
		params.put("mobile", mobile);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 验证手机号的验证码
	 * @param sender
	 * @param handler
	 * @param mobile
	 * @param code
	 * @param type
	 * @return
	 */
	public YaltaRequest checkVerifyCodeIsValid(Context sender,BaseHttpResponseHandler handler, String mobile,String code,int type){
		// type is sent as a decimal string alongside the code and mobile to check.
		RequestParams params = new RequestParams();
		params.put("action", "base.valicode");
		params.put("type", type+"");
		params.put("code", code);
		params.put("mobile", mobile);
		return createAndSendRequest(handler, sender, params);
	}
	
	//上传完信息后，得到信息的状态
	public YaltaRequest getDoctorCompleteinfo(Context sender,
			BaseHttpResponseHandler handler) {
		// Follows uploadMoreData to read back the status of the submitted details.
		RequestParams params = new RequestParams();
		params.put("action", "doctor.getcompleteinfo");
		return createAndSendRequest(handler, sender, params);
	}
	
	public String makeThumbnailUrl(String path,int itemType,int w,int h){
		// Builds a picture URL without sending anything, and path is added as given. Example: path
		// "a/b.jpg", itemType 1, w 100, h 80 gives KEIV_URL +
		// "?action=resource.getpicture&path=a/b.jpg&it=1&w=100&h=80".
		String url = "";
		url = YaltaConstants.KEIV_URL;
		String actionPart = "?action=resource.getpicture";
		String pathPart = "&path=" + path;
		String itemTypePart = "&it=" + itemType;
		String widthPart = "&w=" + w;
		String heightPart = "&h=" + h;
		url += actionPart + pathPart + itemTypePart + widthPart + heightPart;
		return url;
		
	}

	public YaltaRequest uploadFileToServer(Context mSender,
			BaseHttpResponseHandler handler,String path) throws FileNotFoundException{
		// Unlike upLoadChatImage, a file that cannot be opened is not caught here; the
		// FileNotFoundException reaches the caller, and no request is sent or listed.
		RequestParams params = new RequestParams();
		params.put("action","uploaddescimage");
		params.put("filedata",new File(path));
		return createAndSendRequest(handler, mSender, params, true);
	}
	public YaltaRequest upDiagnose(Context sender,String userId,String medicalcaseId,String doctorList,BaseHttpResponseHandler handler){
		// doctorList is sent as "doctoridlist", while addAskReport sends its list as "doctorids".
		RequestParams params = new RequestParams();
		params.put("action","ask.diagnose");
		params.put("userid",userId);
		params.put("id",medicalcaseId);
		params.put("doctoridlist", doctorList);
		return createAndSendRequest(handler, sender, params);
	}
	
	// 上传聊天图片
	public YaltaRequest upLoadChatImage(Context sender,String path,BaseHttpResponseHandler handler){
		// Sends a chat image to RIO_URL as POST. An unreadable file is reported through
		// handler.onFailure with status 0, and null is returned.
		RequestParams params = new RequestParams();
		params.put("action","base.uploadimage");
		File file = new File(path);
		try {
			params.put("filedata", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.onFailure(0, null, "文件信息读取失败", e);
			return null;
		}
		return createAndSendRequest(handler, sender, params ,true,YaltaConstants.RIO_URL);
	}
	
	/**
	 * 上传语音
	 * @param sender
	 * @param path
	 * @param handler
	 * @return
	 */
	public YaltaRequest upLoadChatRecord(Context sender,String path,BaseHttpResponseHandler handler){
		
		// Same flow as upLoadChatImage, but for audio: a POST to RIO_URL, with failure reported to
		// the handler and null returned.
		RequestParams params = new RequestParams();
		params.put("action","base.uploadaudio");
		
		File file = new File(path);
		try {
			params.put("filedata", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.onFailure(0, null, "文件信息读取失败", e);
			return null;
		}
		return createAndSendRequest(handler, sender, params ,true,YaltaConstants.RIO_URL);
	}

	/**
	 * 获取聊天历史
	 * @param sender  
	 * @param groupId
	 * @param timestamp
	 * @param querycount
	 * @param handler
	 */
	
	public YaltaRequest getChatSessionHistory(Context sender, String groupId,
			long timestamp, int querycount, BaseHttpResponseHandler handler) {
		// A timestamp of 0 omits it, e.g. for the first page; any other value is sent as a string.
		// querycount is always sent. The request goes as GET to RIO_URL.
		RequestParams params = new RequestParams();
		params.put("action", "chatlog.get");
		params.put("groupid", groupId);
		
		if(timestamp != 0)
			params.put("timestamp",timestamp+"");
		
		params.put("querycount", querycount);
		return createAndSendRequest(handler, sender, params, false,YaltaConstants.RIO_URL);
	}


	public YaltaRequest userLogOff(Context sender, BaseHttpResponseHandler handler) {
		// Sends only the action; the current tokens attached by createAndSendRequest identify the
		// session to end.
		RequestParams params = new RequestParams();
		params.put("action","base.signout");
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 
	 * @param handler
	 * @param sender
	 * @param medicalcaseId
	 * @return
	 */
	public YaltaRequest getMedicalcaseDetailWithFac(BaseHttpResponseHandler handler,Context sender,String medicalcaseId){
		// Uses the ask.getdetail action, unlike getMedicalcaseDetail's ask.getinfo, for the same
		// case id.
		RequestParams params = new RequestParams();
		params.put("action", "ask.getdetail");
		params.put("id", medicalcaseId);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 设置回话信息为已读
	 * @param handler
	 * @param sender
	 * @param taskId  
	 * @return
	 */
	public YaltaRequest setchatinfored(BaseHttpResponseHandler handler,Context sender, String taskId) {
		// The taskId argument is sent as "id" to mark that chat's messages as read.
		RequestParams params=new RequestParams();
		params.put("action","ask.setchatinforead");
		params.put("id", taskId);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 推送相关设置
	 */
	public YaltaRequest setNotifyStatus(String userId,Context sender,	BaseHttpResponseHandler handler, String myTaskIsChecked, String myTeamTaskIsChecked, String notify_status) {
		// The three flag strings are sent exactly as given, in a POST that includes the userid.
		RequestParams params =new RequestParams();
		params.put("action", "base.updatenotifysettings");
		params.put("userid",userId);
		params.put("tasknotify",myTaskIsChecked);
		params.put("teamnotify",myTeamTaskIsChecked);
		params.put("notifytype",notify_status); 
		return createAndSendRequest(handler, sender, params, true);
	}
	
	//获取推送设置
	public YaltaRequest getNotifySetting(Context sender,BaseHttpResponseHandler handler,String userId){
		// Sends userid explicitly; the overload below sends only the action.
		RequestParams params=new RequestParams();
		params.put("action", "base.getnotifysettings");
		params.put("userid",userId);
		return createAndSendRequest(handler, sender, params);
		
	}
	/**
	 * 搜索已有医院
	 */
	public YaltaRequest getHospital(String proviceID,String cityId,Context sender,BaseHttpResponseHandler handler){
		// Filters hospitals by province and city; the next overload adds a keyword.
		RequestParams params = new RequestParams();
		params.put("action", "hospital.getlist");
		params.put("provinceid",proviceID);
		params.put("cityid",cityId);
		return createAndSendRequest(handler, sender, params);
	}
	/**
	 * 搜索医院
	 */
	public YaltaRequest getHospital(String proviceID,String cityId,String key,Context sender,BaseHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("action", "hospital.getlist");
		params.put("provinceid",proviceID);
		params.put("cityid",cityId);
		params.put("key",key);
		return createAndSendRequest(handler, sender, params);
	}

	/**
	 * 登录 的client 推送信息绑定
	 * @param sender
	 * @param handler
	 * @param baid
	 * @param buid
	 * @param bcid
	 * @return
	 */
	public YaltaRequest bindPushInfo(Context sender,BaseHttpResponseHandler handler,String baid, String buid, String bcid) {
		// Sends the three push ids exactly as given for the logged-in session.
		RequestParams params =new RequestParams();
		params.put("action", "base.bindpushinfo");
		params.put("baid", baid);
		params.put("buid", buid);
		params.put("bcid", bcid);
		return createAndSendRequest(handler, sender, params);
	}
	
	/**
	 * 用于设置声音是否播冲 震动等
	 */
	public YaltaRequest setNotifyStatus(Context sender,	BaseHttpResponseHandler handler,Boolean allowTaskNotify, Boolean allowTeamNotify,
			Boolean isAllowSound, Boolean isAllowVibrate) {
		// The Boolean arguments are unboxed, so a null one throws NullPointerException. The two
		// allow flags are sent as "1" or "0", and no userid is sent.
		RequestParams params =new RequestParams();
		params.put("action", "base.updatenotifysettings");
		params.put("tasknotify",allowTaskNotify?"1":"0");
		params.put("teamnotify",allowTeamNotify?"1":"0");
		
		// Both sound and vibrate give 2, sound alone gives 3, vibrate alone gives 4, and neither
		// gives 1; the 1 set here is also what the final else branch keeps.
		int notifyType = 1;
		if(isAllowSound){
			if(isAllowVibrate){
				notifyType =2;
			}else{
				notifyType =3;
			}
		}else{
			if(isAllowVibrate){
				//震动
				notifyType=4;	//震动 没有声音
			}else{
				notifyType=1;
			}
		}
		
		// The computed type is sent as a string in a POST, the same as the other setNotifyStatus
		// overload.
		params.put("notifytype",notifyType+""); 
		return createAndSendRequest(handler, sender, params , true);
	}
	/**
	 * 从服务器获取推送设置状态
	 * @param sender 
	 * @param settingsHandler
	 * @return
	 */
	public YaltaRequest getNotifySetting(Context sender,UpdateNotifySettingHandler settingsHandler) {
		// Same action as the other getNotifySetting, but without a userid, so it relies on the
		// token attached by createAndSendRequest.
		RequestParams params =new RequestParams();
		params.put("action", "base.getnotifysettings"); 
		return createAndSendRequest(settingsHandler, sender, params);
	}

	/**
	 * loadInviteCode, enterInviteCode and loadShareHint all use inviterelation actions; only
	 * enterInviteCode sends an extra value.
	 */
	public YaltaRequest loadInviteCode(Context sender, BaseHttpResponseHandler handler){
		RequestParams params =new RequestParams();
		params.put("action", "inviterelation.get"); 
		return createAndSendRequest(handler, sender, params);
	}
	public YaltaRequest enterInviteCode(Context sender, BaseHttpResponseHandler handler,String inviteCode){
		RequestParams params =new RequestParams();
		params.put("action", "inviterelation.set");
		params.put("invitecode", inviteCode);
		return createAndSendRequest(handler, sender, params);
	}
	public YaltaRequest loadShareHint(Context sender, BaseHttpResponseHandler handler){
		RequestParams params =new RequestParams();
		params.put("action", "inviterelation.share");
		return createAndSendRequest(handler, sender, params);
	}
	
	/**
	 * 检查新的版本 
	 * @param sender
	 * @return
	 */
	public YaltaRequest checkNewVersion(Context sender , BaseHttpResponseHandler upVerionHandler){
		// Sends only the action; the appversion that createAndSendRequest adds is the one value
		// here that describes the installed version.
		RequestParams params = new RequestParams();
		params.put("action", "base.upgrade");
		return createAndSendRequest(upVerionHandler, sender, params);
	}

	public YaltaRequest getRegisterCodeNew(Context sender,  BaseHttpResponseHandler handler, String mobile) {
		
		// Same action as getRegCode and registerDoctorPhone, but sends only the mobile, with no
		// code and nothing stored locally.
		RequestParams params =new RequestParams();
		params.put("action", "base.getregcode"); 
		params.put("mobile",mobile);
		
		return createAndSendRequest(handler, sender, params);
	}
	
}
