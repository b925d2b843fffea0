/*
 * Application subclass that, when the process starts, publishes itself as a static instance,
 * activates every business module through BizLayer and configures the global ImageLoader. It also
 * holds app-wide state: the group and case currently being chatted in (static strings), the doctor
 * team list and the user's own team id. getInstance returns null until onCreate has run.
 */
package net.kk.yalta.application;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.kk.yalta.R;
import net.kk.yalta.biz.BizLayer;
import net.kk.yalta.dao.UserEntity;

public class ContextUtil extends FrontiaApplication
{
	private static final String tag = "ContextUtil";
	// 某些场景需要访问全局上下文，存放一些公用变量
	// 当前正在聊天的组
	public static String AppGroupIdNowChatting = "";
	/**
	 * Static and starting empty, like AppGroupIdNowChatting; any code may read or overwrite it.
	 */
	public static String MedicalcaseIdNowChatting = "";
	private static ContextUtil instance;
	/**
	 * Computed when the application object is constructed, so the image cache sits under
	 * /KK/cache/img/ on external storage.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	private String DEFAULT_IMAGE_PATH = rootPath + "/KK/cache/img/";
	private String myTeamId;
	
	private List<UserEntity> doctorTeams = new ArrayList<UserEntity>();
	
	public static ContextUtil getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		Log.d(tag, "onCreate");
		super.onCreate();
		// Assigned before modules and the image loader start, so getInstance is non-null from this
		// point on.
		instance = this;
		BizLayer.getInstance().becomeActive();
		initImageLoader(getApplicationContext());
	}

	private void initImageLoader(Context context)
	{
		// Images with an empty URI or a failed load show kk_default, and loaded images are cached
		// both in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.kk_default)
				.showImageOnFail(R.drawable.kk_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Five loader threads run at priority NORM_PRIORITY - 2, that is 3, below normal so
		// decoding yields to UI work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(5).defaultDisplayImageOptions(options)
				.discCacheSize((int) Runtime.getRuntime().totalMemory() / 8)
				.discCacheFileCount(100)
				.discCache(new FileCountLimitedDiscCache(new File(DEFAULT_IMAGE_PATH), 1024))
				.memoryCache(new LruMemoryCache((int) Runtime.getRuntime().totalMemory() / 8))
				.memoryCacheSize(8 * 1024 * 1024)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
	
	public void setDoctorTeam(List<UserEntity> userEntitys){
		// Copies the entries into the list this object owns, and getDoctorTeam returns that same
		// list object, so callers holding it see later replacements. A null argument throws only
		// after the old team has already been cleared.
		doctorTeams.clear();
		for(int i = 0 ;i<userEntitys.size();i++){
			doctorTeams.add(userEntitys.get(i));
		}
	}
	
	public List<UserEntity> getDoctorTeam(){
		return doctorTeams;
	}
	public void setMyTeamId(String id){
		this.myTeamId = id;
	}
	
	public String getMyTeamId(){
		return myTeamId;
	}
}
