package net.kk.yalta.base;

import net.kk.yalta.YaltaTestSupport;

/**
 * BaseApplication on Robolectric's phone, which first gets the device id that a phone has
 * (Robolectric uses this class for the manifest's BaseApplication, by its name).
 */
public class TestBaseApplication extends BaseApplication {

	@Override
	public void onCreate() {
		YaltaTestSupport.giveDeviceId(this);
		super.onCreate();
	}
}
