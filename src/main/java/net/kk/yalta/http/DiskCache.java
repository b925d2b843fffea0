/*
 * Locates an image cache folder on external storage and maps keys to files inside it by
 * URL-encoding them. openCache returns an instance only when the folder is usable. get and
 * containsKey just test whether the mapped file exists, and clearCache deletes the folder's
 * entries.
 */
package net.kk.yalta.http;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiskCache {
	
	public static final String DISK_CACHE_DIR = "KK/cache/img/";
	public static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	
	private final File mCacheDir;

	private DiskCache(File cacheDir) {
		mCacheDir = cacheDir;
	}
	
	public static DiskCache openCache(Context context) {
		File cacheDir = getDiskCacheDir(DISK_CACHE_DIR);
		if (!cacheDir.exists())   
			cacheDir.mkdirs();
		// Returns null when the path is not a writable directory or usable space is at most
		// 104,857,600 bytes (100 MiB), so callers must handle a null cache.
		if ((!cacheDir.isDirectory()) || (!cacheDir.canWrite()) || (ThreadUtils.getUsableSpace(cacheDir) <= DISK_CACHE_SIZE)) {
			return null;
		}

		return new DiskCache(cacheDir);
	}
	
	public static File getDiskCacheDir(String uniqueName) {

	    final String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    return new File(cachePath + File.separator + uniqueName);
	}
	
	private static void clearCache(File cacheDir) {
	    File[] files = cacheDir.listFiles();
	    // listFiles() returns null when the directory is missing or unreadable
	    if (files == null) {
	        return;
	    }
	    for (int i = 0; i < files.length; i++) {
	        // Deletes only direct entries; File.delete does not recurse, so non-empty subfolders
	        // remain.
	        files[i].delete();
	    }
	}
	
	public static String getFilePath(String url) {
		String result = null;
		try {
			if (url.contains("*")) {
				url = url.replace("*", "");
			}
			result = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String createFilePath(File cacheDir, String key) {
		return cacheDir.getAbsolutePath() + File.separator + getFilePath(key);
	}
	
	public String createFilePath(String key) {
		return createFilePath(mCacheDir, key);
	}
	
	public String get(String key) {
		String existingFile = createFilePath(mCacheDir, key);
        if (!new File(existingFile).exists()) {
            existingFile = null;
        }
        return existingFile;
	}
	
	public boolean containsKey(String key) {
		String existingFile = createFilePath(mCacheDir, key);
        return new File(existingFile).exists();
	}
	
	public void clearCache() {
		clearCache(mCacheDir);
	}
	public void clearCache(String cacheType) {
		File cacheDir = getDiskCacheDir(cacheType);
		clearCache(cacheDir);
	}
}
