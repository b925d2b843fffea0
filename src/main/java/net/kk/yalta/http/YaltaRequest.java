/*
 * Bundles what is kept about one issued request: its loopj RequestHandle, the Context that sent
 * it, an account string and the BaseHttpResponseHandler for its reply.
 */
package net.kk.yalta.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

public class YaltaRequest {

	private RequestHandle 			handle;
	private Context		sender;
	private String		account;
	private BaseHttpResponseHandler responseHandler;

	/**
	 * Stores all four values as given with no null checks; each can be replaced later through its
	 * setter.
	 */
	public YaltaRequest(RequestHandle handle, Context sender, String account,BaseHttpResponseHandler responseHandler){
		this.handle = handle;
		this.sender = sender;
		this.account = account;
		this.responseHandler = responseHandler;
	}
	
	public RequestHandle getHandle() {
		return handle;
	}

	public void setHandle(RequestHandle handle) {
		this.handle = handle;
	}

	public Context getSender() {
		return sender;
	}

	public void setSender(Context sender) {
		this.sender = sender;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public BaseHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(BaseHttpResponseHandler resposeHandler) {
		this.responseHandler = resposeHandler;
	}
	
	

}
