/*
 * Sends blocking HTTP requests to one URL fixed at construction, and the no-argument constructor
 * takes the server URL from KKConstant. String-based senders wrap the data as a requestData form
 * field, log it, and funnel into sendSynchronousRequestAsHttpResponse. That method builds a POST
 * or GET, applies the system proxy and extra headers, and retries once. sendSynchronousRequest
 * then reads the body and content type into RespData. The last request built is kept so abort can
 * cancel it, and urlDownloadToFile reuses the GET path to save a body to disk.
 */
package net.kk.android.net.http;

import android.net.Proxy;
import android.net.http.AndroidHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;


import net.kk.yalta.utils.BaseHelper;
import net.kk.yalta.utils.KKConstant;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClient {

	/**
	 * It is created on the first request and shared by every instance, so parameters set for one
	 * request stay on the client for the next.
	 */
	static AndroidHttpClient sAndroidHttpClient = null;
	private String mUrl;// 目标地址

	/**
	 * Each send replaces this, and abort and isAbort read it.
	 */
	HttpRequest httpRequest = null;
	static final String TAG = "HttpClient";

	public HttpClient() {
		mUrl = KKConstant.getAliServerURL();
		setDefaultHostnameVerifier();
	}

	public HttpClient(String url) {
		mUrl = url;
		setDefaultHostnameVerifier();
	}

	/**
	 * Returns null, after printing the stack trace, when mUrl is not a well-formed URL.
	 */
	public URL getURL() {
		URL url = null;
		try {
			url = new URL(mUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	private void setDefaultHostnameVerifier() {

		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

		HttpsURLConnection.setDefaultHostnameVerifier(hv);

	}

	/**
	 * Request data is logged only for plain http URLs, while the destination URL is logged for
	 * every scheme.
	 */
	public void outputRequestInfo(String strReqData) {
		URL url = getURL();

		if (url.getProtocol().equalsIgnoreCase("http")) {
			BaseHelper.log(TAG, "Request" + strReqData);
		}
		BaseHelper.log(TAG, "Dest url:  " + url.toString());
	}

	public String SendAndWaitResponse(String strReqData) {

		return sendSynchronousRequest(strReqData, null);
	}

	/**
	 * Returns just the body text, or null when no response was obtained or it could not be read.
	 */
	public String sendSynchronousRequest(String strReqData,
			ArrayList<BasicHeader> headers) {
		String strResponse = null;
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("requestData", strReqData));

		outputRequestInfo(strReqData);
		RespData respData = sendSynchronousRequest(param, headers);
		strResponse = (respData != null) ? respData.strResponse : null;
		return strResponse;
	}

	public HttpResponse sendSynchronousRequestAsHttpResponse(String strReqData,
			ArrayList<BasicHeader> headers) {
		ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("requestData", strReqData));

		outputRequestInfo(strReqData);
		return sendSynchronousRequestAsHttpResponse(param, headers);
	}

	/**
	 * Any exception is printed and yields null, including a null response from a failed send or an
	 * entity with no Content-Type header.
	 */
	public RespData sendSynchronousRequest(ArrayList<BasicNameValuePair> param,
			ArrayList<BasicHeader> headers) {
		HttpResponse response;
		String strResponse;
		RespData respData = null;
		try {

			response = sendSynchronousRequestAsHttpResponse(param, headers);

			HttpEntity entity = response.getEntity();

			strResponse = EntityUtils.toString(entity);

			BaseHelper.log(TAG, "Response " + strResponse);
			// BaseHelper takes both the charset and the media type from this one Content-Type
			// value.
			String sHeader = entity.getContentType().getValue();
			String charset = BaseHelper.getCharset(sHeader);
			String contentType = BaseHelper.getContentType(sHeader);
			respData = new RespData(strResponse, contentType, charset);
		} catch (Exception e) {

			e.printStackTrace();

		}
		return respData;
	}

	/**
	 * Issues a POST of param to mUrl, or a GET when param is null, and returns null if both
	 * attempts fail.
	 */
	public HttpResponse sendSynchronousRequestAsHttpResponse(
			ArrayList<BasicNameValuePair> param, ArrayList<BasicHeader> headers) {
		HttpResponse response = null;
		URL url = getURL();

		// The finally block logs the elapsed time on success, failure or a throw. For example, a
		// start of 1000 ms and an end of 3500 ms logs a cost of 2.5 s.
		long start = System.currentTimeMillis();
		try {
			HttpHost targetHost = null;
			try {
				if (sAndroidHttpClient == null) {
					sAndroidHttpClient = AndroidHttpClient.newInstance("kk_yalta");
				}

				HttpParams params = sAndroidHttpClient.getParams();
				HttpHost proxy = getProxy();
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

				// Port comes from the URL, or from the scheme when none is given: 443 for https, 80 otherwise.
				int port = 80;
				String protocol = url.getProtocol();
				if (protocol.equalsIgnoreCase("https")) {
					port = 443;
				}
				if (url.getPort() != -1) {
					port = url.getPort();
				}

				targetHost = new HttpHost(url.getHost(), port, protocol);

				// Request data goes as a form in a POST body; without it a plain GET is sent.
				if (param != null) {
					HttpPost httpPost = new HttpPost(mUrl);
					httpPost.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
					httpRequest = httpPost;
				} else {
					httpRequest = new HttpGet(mUrl);
				}

				// These two headers go on every request, GET included, and caller headers are
				// appended after them without replacing them.
				httpRequest.addHeader("Content-type",
						"application/x-www-form-urlencoded;charset=utf-8");
				httpRequest
						.addHeader(
								"Accept",
								"application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
				if (headers != null) {
					for (Header h : headers) {
						httpRequest.addHeader(h);
					}
				}

				response = sAndroidHttpClient.execute(targetHost, httpRequest);

			} catch (Exception e5) {
				e5.printStackTrace();

				// 失败后重试一次
				try {
					// A second failure is only printed, and response stays null for the caller.
					response = sAndroidHttpClient
							.execute(targetHost, httpRequest);
				} catch (Exception e6) {
					e6.printStackTrace();
				}

			}

		} finally {
			long end = System.currentTimeMillis();

			BaseHelper.log("start at: ", String.valueOf(start) + "(ms)");
			BaseHelper.log("finished at: ", String.valueOf(end) + "(ms)");
			String sCost = String.valueOf((float) ((end - start) / 1000.0));
			BaseHelper.log(" cost : ", sCost + "(s)");
		}
		return response;
	}

	/**
	 * Both the HttpPost and the HttpGet built above derive from HttpRequestBase and can be
	 * aborted, and before any send this does nothing.
	 */
	public void abort() {
		if (httpRequest != null) {
			if (httpRequest instanceof HttpRequestBase) {
				((HttpRequestBase) httpRequest).abort();
			}
		}
	}

	/**
	 * Only a POST's own aborted flag is consulted, so with no request or after a GET this returns
	 * true.
	 */
	public boolean isAbort() {
		if (httpRequest != null) {
			if (httpRequest instanceof HttpPost) {
				return ((HttpPost) httpRequest).isAborted();
			}
		}
		return true;
	}

	/**
	 * Returns null when Android reports no default proxy host; otherwise it uses the reported host
	 * and port.
	 */
	public HttpHost getProxy() {
		HttpHost proxy = null;
		String proxyHost = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (proxyHost != null) {
			proxy = new HttpHost(proxyHost, port);
		}
		return proxy;
	}

	/**
	 * Sends a GET and writes the body into destFile, creating the file or overwriting its
	 * contents. It returns true only after the whole entity is written, and returns false when no
	 * response arrives or an IOException is printed.
	 */
	public static boolean urlDownloadToFile(String strUrl, String destFile) {
		boolean bRet = false;
		try {
			String url = strUrl;
			HttpClient con = new HttpClient(url);
			ArrayList<BasicNameValuePair> param = null;

			HttpResponse response = con.sendSynchronousRequestAsHttpResponse(
					param, null);
			if (response == null) {
				return bRet;
			}

			HttpEntity entity = response.getEntity();

			File file = new File(destFile);
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				entity.writeTo(fos);
			} finally {
				fos.close();
			}

			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

}
