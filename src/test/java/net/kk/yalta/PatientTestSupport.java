package net.kk.yalta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.PatientActions;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Shared by the patients' tests, which extend it: a server stand-in for each test with the doctor
 * logged in, rows seeded into it, and screens started and shown as the app does.
 */
public abstract class PatientTestSupport {
	public static final String TOKEN = "doctor-token-1";

	protected YaltaServer server;

	@Before
	public void startServerAndLogIn() throws Exception {
		server = YaltaTestSupport.startServer();
		login();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs the doctor in as the login screen leaves it: the token and a qualified status (1). */
	public static void login() {
		BaseApplication app = BaseApplication.getInstance();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("logininfo",
				"{\"accesstoken\":\"" + TOKEN + "\",\"loginState\":1,\"data\":{\"status\":1}}").commit();
		app.userInfoBean = null;
		app.getUserInfo();
	}

	/** A row of the given keys and values. */
	public static JsonObject row(Object... keysAndValues) {
		JsonObject row = new JsonObject();
		Gson gson = new Gson();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
		}
		return row;
	}

	/** Stores a row in a table of the server stand-in and answers its id. */
	public static int seed(YaltaServer server, String table, Object... keysAndValues) {
		return server.store.insert(table, row(keysAndValues)).get("id").getAsInt();
	}

	/** A patient of the patients' app. */
	public static int patient(YaltaServer server, String nickname) {
		return seed(server, PatientActions.PATIENTS, "nickname", nickname, "name", nickname + "真名", "sex", 2, "age", 30,
				"province", "浙江", "city", "杭州", "area", "西湖", "address", "杭州西湖", "height", 1.6, "weight", "50",
				"bmi", 19.5, "career", "教师", "birthday", 0L, "imageurl", "");
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Shows a fragment in a host activity, as MainActivity or DoctorActivity does. */
	public static FragmentActivity show(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		return host;
	}

	/** The rows a list shows, its header and footer rows left out. */
	public static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** The row view of a list's adapter at a row (headers left out), as the list binds it. */
	public static View row(ListView list, int index) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(index, null, list);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
