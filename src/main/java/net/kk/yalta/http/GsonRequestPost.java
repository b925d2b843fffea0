package net.kk.yalta.http;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST of a form (its params) whose JSON answer Gson reads into the given bean class. A
 * param without a value is left out of the form.
 */
public class GsonRequestPost<T> extends GsonRequest<T> {
	private final Map<String, String> params;

	public GsonRequestPost(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, clazz, headers, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> form = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				form.put(entry.getKey(), entry.getValue());
			}
		}
		return form;
	}
}
