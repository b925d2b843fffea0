package net.kk.yalta.activity.old;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.kk.yalta.PatientTestSupport;
import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.biz.BizTestBase;
import net.kk.yalta.biz.YaltaError;
import net.kk.yalta.biz.rank.MyTeamInfoHandler;
import net.kk.yalta.dao.TeamEntity;
import net.kk.yalta.http.YaltaRestClient;
import net.kk.yalta.service.YaltaPushService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older version's screens, started as the app starts them, with a doctor signed in through
 * the older layers against the server stand-in.
 */
public abstract class OldScreenTestBase extends BizTestBase {
	protected JsonObject me;

	@Before
	public void signInTheDoctor() throws Exception {
		me = seedDoctor("13800000001", "secret", "张医生");
		signIn("13800000001", "secret");
		// the phone runs the chat's push service, which the older layers bind once signed in
		Application app = RuntimeEnvironment.getApplication();
		YaltaPushService service = Robolectric.buildService(YaltaPushService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YaltaPushService.class),
				service.onBind(new Intent(app, YaltaPushService.class)));
		BizLayer.getInstance().becomeActive();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a screen still asks when a test ends is not answered into the next test. */
	@After
	public void cancelRequests() throws Exception {
		Field client = YaltaRestClient.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(YaltaRestClient.getInstance())).cancelAllRequests(true);
	}

	/** Waits until the screen's progress dialog (the latest dialog) is dismissed. */
	protected static void settle() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	protected static String id(JsonObject row) {
		return row.get("id").getAsString();
	}

	/** Stores a row of these keys and values in a table of the server stand-in. */
	protected JsonObject seed(String table, Object... keysAndValues) {
		return server.store.insert(table, PatientTestSupport.row(keysAndValues));
	}

	/** A patient's question of the given type (2 a case, 1 a normal one), asked at the given time. */
	protected JsonObject ask(int type, String text, long timestamp, String... images) {
		JsonObject ask = seed("ask", "type", type, "text", text, "timestamp", timestamp, "age", "40", "sextype", "女");
		JsonArray imglist = new JsonArray();
		for (String image : images) {
			imglist.add(image);
		}
		ask.add("imglist", imglist);
		return ask;
	}

	/** A team that the doctors given have joined. */
	protected JsonObject team(String name, JsonObject... doctors) {
		JsonObject team = seed("team", "name", name, "rank", 1, "chatgroupid", 0);
		for (JsonObject doctor : doctors) {
			doctor.addProperty("teamid", id(team));
			doctor.addProperty("isjoin", true);
		}
		return team;
	}

	/** The signed-in doctor's team as the phone keeps it, fetched as the home screen does. */
	protected void loadMyTeam() throws InterruptedException {
		final AtomicReference<Integer> status = new AtomicReference<Integer>();
		BizLayer.getInstance().getUserModule().getMyTeamInfo(screen, new MyTeamInfoHandler() {
			@Override
			public void onGotMyTeamInfo(TeamEntity team, int joined) {
				status.set(joined);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		await(status);
	}

	/** Starts a screen with these extras (name, value, ...), as the app starts it, and shows it. */
	protected static <T extends Activity> T start(Class<T> screen, Object... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			Object value = extras[i + 1];
			if (value instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) value);
			} else {
				intent.putExtra((String) extras[i], (String) value);
			}
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		YaltaTestSupport.waitFor(condition);
	}

	/**
	 * A finger drawn over a view from one height to another and lifted, as a user scrolls or pulls
	 * a list.
	 */
	protected static void drag(View view, float fromY, float toY) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen this one started last (null when none). */
	protected static Intent started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The texts of a list's data rows, one string a row, as the list's adapter draws them. */
	protected static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The visible texts in a view and its children, joined with "|". */
	protected static String texts(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					texts.append(texts.length() == 0 ? "" : "|").append(text);
				}
			}
		}
		return texts.toString();
	}
}
