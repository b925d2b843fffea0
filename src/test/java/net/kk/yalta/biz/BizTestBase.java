package net.kk.yalta.biz;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import net.kk.yalta.YaltaTestSupport;
import net.kk.yalta.biz.user.LoginHandler;
import net.kk.yalta.dao.UserAccountEntity;
import net.kk.yalta.http.YaltaRestClient;
import net.kk.yalta.server.YaltaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older version's layers against the server stand-in, sent from a screen as their screens
 * send them. After each test the database is closed and the layers' singletons dropped, as in a
 * new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BizTestBase {
	protected YaltaServer server;
	protected Activity screen;

	@Before
	public void startServer() throws IOException {
		server = YaltaTestSupport.startServer();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void endProcess() throws Exception {
		server.stop();
		DBLayer.getInstance().getDaoSession().getDatabase().close();
		for (Class<?> layer : new Class<?>[] { DBLayer.class, BizLayer.class, YaltaRestClient.class }) {
			Field singleton = layer.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		}
	}

	/** A doctor's account on the server, approved (status 1). */
	protected JsonObject seedDoctor(String mobile, String password, String name) {
		JsonObject account = new JsonObject();
		account.addProperty("account", mobile);
		account.addProperty("password", password);
		account.addProperty("truename", name);
		account.addProperty("status", 1);
		return server.store.insert("account", account);
	}

	/** Signs in through UserModule, as the login screen does. */
	protected UserAccountEntity signIn(String mobile, String password) throws InterruptedException {
		final AtomicReference<UserAccountEntity> signedIn = new AtomicReference<UserAccountEntity>();
		BizLayer.getInstance().getUserModule().login(mobile, password, screen, new LoginHandler() {
			@Override
			public void onLoginSuccess(UserAccountEntity userAccount) {
				signedIn.set(userAccount);
			}

			@Override
			public void onGotDataFailed(YaltaError error) {
				throw new AssertionError(error.getYaltaMessage());
			}
		});
		return await(signedIn);
	}

	protected static <T> T await(AtomicReference<T> answer) throws InterruptedException {
		YaltaTestSupport.waitFor(() -> answer.get() != null);
		return answer.get();
	}
}
