package net.kk.android.net.http;

/**
 * 一次请求的应答: 内容, 类型和字符集.
 */
public class RespData {
	public String strResponse;
	public String contentType;
	public String charset;

	public RespData(String strResponse, String contentType, String charset) {
		this.strResponse = strResponse;
		this.contentType = contentType;
		this.charset = charset;
	}
}
