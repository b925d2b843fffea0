package net.kk.yalta.http;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.utils.DeviceManagerUtils;

/**
 * Builds the GET addresses of the server's actions and the device parameters that requests
 * carry. Values go into the address as the callers give them (they encode text themselves); the
 * server address is read at each call.
 */
public class UrlBuilder {
	private static UrlBuilder instance;

	public static synchronized UrlBuilder getInstance() {
		if (instance == null) {
			instance = new UrlBuilder();
		}
		return instance;
	}

	/**
	 * 设备参数: type, name, id and version of the app, as DeviceManagerUtils read them.
	 */
	public Map<String, String> getDefaultParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(YaltaConstants.KEY_DEVICETYPE, DeviceManagerUtils.type);
		params.put(YaltaConstants.KEY_DEVICENAME, DeviceManagerUtils.name);
		params.put(YaltaConstants.KEY_DEVICEID, DeviceManagerUtils.id);
		params.put(YaltaConstants.KEY_APPVERSION, DeviceManagerUtils.version);
		return params;
	}

	/**
	 * v2 接口地址 (KEIV_URL)
	 */
	public String makeRequestV2(Map<String, String> params) {
		return makeUrl(YaltaConstants.KEIV_URL, params);
	}

	/**
	 * v1 接口地址 (RIO_URL)
	 */
	public String makeRequest(Map<String, String> params) {
		return makeUrl(YaltaConstants.RIO_URL, params);
	}

	private String makeUrl(String baseUrl, Map<String, String> params) {
		StringBuilder url = new StringBuilder(baseUrl);
		char separator = '?';
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				url.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = '&';
			}
		}
		return url.toString();
	}
}
