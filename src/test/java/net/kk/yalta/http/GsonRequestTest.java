/*
 * Checks that GsonRequest, used for GET, and GsonRequestPost bring a parsed ForcedUpdateBean back
 * from the in-process Yalta test server through a real Volley queue. Each test starts the server
 * with 1.2 stored as the latest version and queues one request. The request's two listeners write
 * the answer or the error into fields, and waitForAnswer polls until one of them is set. tearDown
 * then stops the queue and the server.
 */
package net.kk.yalta.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.bean.ForcedUpdateBean;
import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.server.BaseActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
	private YaltaServer server;
	private RequestQueue queue;
	/**
	 * The listener and errorListener write these on Volley's delivery and waitForAnswer reads
	 * them; both stay null until an answer or an error arrives.
	 */
	private ForcedUpdateBean answer;
	private VolleyError error;
	private boolean onMainLooper;

	private final Response.Listener<ForcedUpdateBean> listener = new Response.Listener<ForcedUpdateBean>() {
		@Override
		public void onResponse(ForcedUpdateBean response) {
			answer = response;
			// Recorded so that waitForAnswer can require that Volley delivered the parsed bean on
			// the main thread.
			onMainLooper = Looper.myLooper() == Looper.getMainLooper();
		}
	};
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError e) {
			error = e;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = YaltaTestSupport.startServer();
		// With 1.2 stored, an app that reports 1.0 is told to upgrade, while one that reports 1.2
		// is not.
		server.store.put(BaseActions.LATEST_VERSION, "1.2");
		queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		queue.stop();
		server.stop();
	}

	private void waitForAnswer() throws InterruptedException {
		YaltaTestSupport.waitFor(() -> answer != null || error != null);
		// Checked before the answer is used, so that a failed request shows up as its VolleyError
		// rather than as a null answer.
		assertNull(error);
		assertTrue(onMainLooper);
	}

	@Test
	public void getBuiltByUrlBuilderBringsTheBean() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "base.upgrade");
		params.putAll(UrlBuilder.getInstance().getDefaultParams());
		String url = UrlBuilder.getInstance().makeRequest(params);
		// The GET carries its parameters as a query string appended to RIO_URL.
		assertTrue(url.startsWith(YaltaConstants.RIO_URL + "?"));

		queue.add(new GsonRequest<ForcedUpdateBean>(url, ForcedUpdateBean.class, null, listener, errorListener));
		waitForAnswer();
		assertEquals("base.upgrade", answer.action);
		assertEquals(YaltaServer.CODE_OK, answer.code);
		// the app is 1.0 (the manifest's versionName, sent as appversion)
		assertTrue(answer.data.isupgrade);
		assertEquals("1.2", answer.data.version);
	}

	@Test
	public void postSendsItsParamsLeavingOutANullOne() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "base.upgrade");
		params.put("appversion", "1.2");
		// The null bcid must be left out of the posted form, and the request must still succeed.
		params.put("bcid", null);

		queue.add(new GsonRequestPost<ForcedUpdateBean>(YaltaConstants.KEIV_URL, ForcedUpdateBean.class, null,
				listener, errorListener, params));
		waitForAnswer();
		assertEquals(YaltaServer.CODE_OK, answer.code);
		// The posted appversion 1.2 equals the stored latest version, so BaseActions.compare gives
		// 0 and isupgrade is false.
		assertFalse(answer.data.isupgrade);
	}
}
