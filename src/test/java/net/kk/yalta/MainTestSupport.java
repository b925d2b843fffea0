package net.kk.yalta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.kk.yalta.base.BaseApplication;
import net.kk.yalta.server.MainActions;
import net.kk.yalta.server.YaltaServer;

import org.robolectric.Robolectric;

/**
 * Shared by the tests of the start, login, tabs, consultations, referrals, case library and
 * settings: doctors logged in as the login screen leaves them, rows seeded into the server
 * stand-in, screens started as the app starts them, and what a screen shows.
 */
public class MainTestSupport {

	/** A doctor's account on the server, certified (1), in review (2) or to complete (3). */
	public static JsonObject doctor(YaltaServer server, String name, int status) {
		JsonObject doctor = MainActions.account(server.store, "1380000" + String.format("%04d", server.store.list(MainActions.ACCOUNTS).size()), status);
		doctor.addProperty("name", name);
		doctor.addProperty("levelname", "主治医师");
		doctor.addProperty("hospital", "市第一医院");
		doctor.addProperty("dept", "内科");
		return doctor;
	}

	/** Logs this doctor in on the phone as the login screen leaves it; answers his token. */
	public static String logIn(YaltaServer server, JsonObject doctor) {
		String token = MainActions.token(server.store, doctor);
		JsonObject data = new JsonObject();
		data.add("userid", doctor.get("id"));
		data.add("mobile", doctor.get("mobile"));
		data.add("status", doctor.get("status"));
		data.add("isfamily", doctor.get("isfamily"));
		JsonObject login = new JsonObject();
		login.addProperty("accesstoken", token);
		login.addProperty("loginState", 1);
		login.add("data", data);
		BaseApplication app = BaseApplication.getInstance();
		app.getSharedPreferences("isFirstIn", Context.MODE_PRIVATE).edit().putString("isfirst", "isnotFirst").commit();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("logininfo", login.toString()).commit();
		app.userInfoBean = null;
		app.getUserInfo();
		return token;
	}

	/** A question of the patients' app that this doctor took, with a report sent: a case. */
	public static JsonObject reportedCase(YaltaServer server, JsonObject doctor, String description) {
		JsonObject ask = MainActions.ask(server.store, 900, "患者" + description, description, doctor.get("id").getAsInt());
		ask.addProperty("status", MainActions.REPORTED);
		ask.addProperty("isreported", true);
		JsonObject disease = new JsonObject();
		disease.addProperty("id", "11");
		disease.addProperty("name", "高血压");
		disease.addProperty("value3", "轻度");
		JsonArray diseases = new JsonArray();
		diseases.add(disease);
		JsonObject kind = new JsonObject();
		kind.addProperty("type", 1);
		kind.add("list", diseases);
		JsonObject saved = new JsonObject();
		saved.add("childlist", new JsonArray());
		saved.getAsJsonArray("childlist").add(kind);
		saved.addProperty("addremark", "注意休息");
		JsonObject report = new JsonObject();
		report.add("askid", ask.get("id"));
		report.add("report", saved);
		report.addProperty("addremark", "注意休息");
		report.addProperty("issubmit", true);
		report.addProperty("time", System.currentTimeMillis());
		server.store.insert(MainActions.REPORTS, report);
		return ask;
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** The screen that this one started last, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the view with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts that a view shows, one a line, depth first. */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
