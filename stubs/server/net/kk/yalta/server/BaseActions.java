package net.kk.yalta.server;

import com.google.gson.JsonObject;

/**
 * Actions of the shared code in the server stand-in: base.upgrade, the update check of both
 * versions' home screens.
 */
public class BaseActions {

	/** Store keys of the latest version, which a test sets: its number, address and description. */
	public static final String LATEST_VERSION = "base.latestversion", LATEST_URL = "base.latesturl",
			LATEST_DESCRIPTION = "base.latestdescription";

	static void register(YaltaServer server) {
		Store store = server.store;
		server.register("base.upgrade", request -> upgrade(store, request.param("appversion")));
	}

	/** Whether a version later than the app's is stored, and which. */
	static JsonObject upgrade(Store store, String appVersion) {
		String latest = store.value(LATEST_VERSION);
		JsonObject data = new JsonObject();
		data.addProperty("isupgrade", latest != null && compare(latest, appVersion) > 0);
		data.addProperty("version", latest);
		data.addProperty("url", store.value(LATEST_URL));
		data.addProperty("description", store.value(LATEST_DESCRIPTION));
		return YaltaServer.ok(data);
	}

	/** Compares dotted versions part by part as numbers; a missing or non-numeric part is 0. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(number(x, i), number(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
	}
}
