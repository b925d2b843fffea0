/*
 * Holds app-wide state and runs one-time setup when the process starts. onCreate stores the
 * singleton, initialises device management and the shared image loader, then loads the saved login
 * from preferences. Activities register through addActivity and removeActivity, and exit finishes
 * every tracked one before ending the process. The login fields loginState, userInfoBean, mobile
 * and status are public and shared, and getUserInfo overwrites them from the "logininfo"
 * preference string.
 */
package net.kk.yalta.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.kk.yalta.application.ContextUtil;
import net.kk.yalta.bean.CycleItem;
import net.kk.yalta.bean.UserInfoBean;
import net.kk.yalta.utils.DeviceManagerUtils;

public class BaseApplication extends ContextUtil {
	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static BaseApplication instance;
	/**
	 * Tracks the open activities so that exit can finish them all; entries stay until
	 * removeActivity is called.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public int loginState = 0;
	public UserInfoBean userInfoBean;
	public String mobile = "";
	/**
	 * Static and shared across the whole process; nothing in this class assigns it.
	 */
	public static ArrayList<CycleItem.Item> SpreahData;
	
	public int status = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DeviceManagerUtils.init(this); // 设备管理对象
		initImageLoader();
		// Runs after the image loader is set up, so the login fields are filled from preferences
		// before any activity reads them.
		getUserInfo();
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public UserInfoBean getUserInfoBean() {
		// A null bean means no saved login or a saved loginState of 0, so each call made while
		// logged out reads preferences again.
		if (userInfoBean == null) {
			getUserInfo();
		}
		return userInfoBean;
	}

	public void setUserInfoBean(UserInfoBean userInfoBean) {
		this.userInfoBean = userInfoBean;
	}

	private void initImageLoader() {
		// Disc-cached images go in this directory, and UnlimitedDiscCache puts no size cap on it.
		File cacheDir = StorageUtils.getCacheDirectory(this);// 获取到缓存的目录地址
		// 创建配置ImageLoader(可所有Application内公用)
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024) // 2 Mb
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.build(); // 开始构建

		// Must run before any ImageLoader display call; the memory cache holds 2 * 1024 * 1024 =
		// 2097152 bytes, and LIFO loads the newest request first.
		ImageLoader.getInstance().init(config);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		for (int i = 0; i < activityList.size(); i++) {
			// Compares by reference, so only that exact activity object matches.
			if (activityList.get(i) == activity) {
				activityList.remove(i);
			}
		}
	}

	// 遍历所有Activity并finish
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the whole process after the finish calls, so any lifecycle work still queued may
		// not run.
		System.exit(0);
	}

	public void getUserInfo() {

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String logininfo = sharedPreferences.getString("logininfo", "");

		// An empty string is the default for a missing key, so "never saved" and "saved empty"
		// both lead to logged out.
		if (logininfo.equals("")) {
			userInfoBean = null;
		} else {
			UserInfoBean bean = new Gson().fromJson(logininfo,
					UserInfoBean.class);
			loginState = bean.loginState;
			// loginState and mobile are copied even when loginState is 0, so mobile can keep a
			// value while userInfoBean is null.
			mobile = bean.data.mobile;
			if (loginState == 0) {
				userInfoBean = null;
			} else {
				userInfoBean = bean;
				// status changes only for a logged-in bean; otherwise it keeps its previous value,
				// which starts at 1.
				status = bean.data.status;
			}
		}
	}
}
