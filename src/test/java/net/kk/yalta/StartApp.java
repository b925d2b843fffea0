package net.kk.yalta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.kk.yalta.server.YaltaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app started as its host starts it, from the manifest's launcher
 * with BaseApplication, against the server stand-in; each screen it goes to is printed with its
 * visible texts and drawn to target/start/. Not part of the normal test run (pom.xml leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		YaltaServer server = YaltaTestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File pictures = new File("target/start");
		pictures.mkdirs();
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// the splash's second, and the screen's answers from the server
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			View decor = activity.getWindow().getDecorView();
			String name = activity.getClass().getSimpleName();
			System.out.println("Screen " + screen + ": " + name);
			System.out.println(MainTestSupport.texts(decor));
			Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(picture));
			File file = new File(pictures, screen + "-" + name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + file.getAbsolutePath() + "\n");
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		server.stop();
	}
}
