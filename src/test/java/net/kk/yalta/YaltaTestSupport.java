package net.kk.yalta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.kk.yalta.cons.YaltaConstants;
import net.kk.yalta.server.YaltaServer;

/**
 * Shared by the tests: the server stand-in with the app's settings pointed at it, the host
 * phone's device id, and waiting for answers on the main looper.
 */
public class YaltaTestSupport {
	public static final String DEVICE_ID = "860000000000001";

	/** Starts a server stand-in and points KEIV_URL, RIO_URL and RESOURCE_HOST at it. */
	public static YaltaServer startServer() throws IOException {
		YaltaServer server = new YaltaServer();
		server.start();
		YaltaConstants.RIO_URL = server.url("/v1");
		YaltaConstants.KEIV_URL = server.url("/v2");
		YaltaConstants.RESOURCE_HOST = server.url("/files");
		return server;
	}

	/** Gives Robolectric's phone a device id, as a real phone has. */
	public static void giveDeviceId(Context context) {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Stores a login with this access token, as the login screen does. */
	public static void logIn(Context context, String accesstoken) {
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("logininfo",
				"{\"accesstoken\":\"" + accesstoken + "\",\"loginState\":1,\"data\":{\"status\":2}}").commit();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
