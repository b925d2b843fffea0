/*
 * Image helpers: turning stored paths into loadable addresses, splitting a case's image list,
 * naming camera files and recompressing local pictures as JPEG. All four URL methods go through
 * getImageURL, so neither the small/big choice nor the type argument changes the result. Camera
 * files and compressed copies go into a folder under external storage that imageDir creates when
 * missing. WriteImageToLocal and CompressImage both rely on compress, which lowers JPEG quality
 * step by step until the output fits.
 */
package net.kk.yalta.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.kk.yalta.cons.YaltaConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片工具: 图片地址, 病例图片列表, 拍照文件, 压缩本地图片.
 */
public class ImageUtil {
	/**
	 * Type code for getOutputMediaFileUri that chooses "IMG_" and ".jpg"; any other value gives
	 * "VID_" and ".mp4".
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;

	/** 拍照和压缩后的图片存放的目录 */
	private static final String IMAGE_DIR = "/KK/cache/img/";

	/**
	 * 网络地址和 file: 地址原样返回, 本地绝对路径转为 file:// 地址, 服务器保存的文件名取自资源服务器
	 * (RESOURCE_HOST); null 返回 null.
	 */
	public static String getSmallImageURL(String path) {
		return getImageURL(path);
	}

	/** type 是图片所属的类别 (聊天, 病例); 服务器对各类图片给出同一地址. */
	public static String getSmallImageURL(String path, int type) {
		return getImageURL(path);
	}

	public static String getBigImageURL(String path) {
		return getImageURL(path);
	}

	public static String getBigImageURL(String path, int type) {
		return getImageURL(path);
	}

	private static String getImageURL(String path) {
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")
				|| path.startsWith("file:")) {
			return path;
		}
		if (path.startsWith("/")) {
			return "file://" + path;
		}
		return YaltaConstants.RESOURCE_HOST + "/" + path;
	}

	/**
	 * 病例的图片列表: 可以是 JSON 数组文本 ["a","b"], 也可以是逗号分隔的地址; 空串或 null 得到空列表.
	 */
	public static List<String> splitUrls(String urls) {
		List<String> list = new ArrayList<String>();
		if (urls == null || urls.trim().length() == 0) {
			return list;
		}
		// Text starting with '[' is read as a JSON array; a parse error is logged and the list
		// built so far is returned rather than thrown.
		if (urls.trim().startsWith("[")) {
			try {
				JSONArray array = new JSONArray(urls);
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (JSONException e) {
				Log.e("ImageUtil", "splitUrls: " + e.getMessage());
			}
			return list;
		}
		// Comma form: entries are trimmed and blank ones dropped, so "a.jpg, ,b.jpg" gives [a.jpg,
		// b.jpg].
		for (String url : urls.split(",")) {
			if (url.trim().length() > 0) {
				list.add(url.trim());
			}
		}
		return list;
	}

	public static boolean checkIsHasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 拍照保存的文件: 图片目录下以拍照时间命名 (MEDIA_TYPE_IMAGE 为 .jpg, 其它为 .mp4).
	 */
	public static Uri getOutputMediaFileUri(int type) {
		// The name is the local time to the second, for type 1 "IMG_" + yyyyMMdd_HHmmss + ".jpg".
		String name = (type == MEDIA_TYPE_IMAGE ? "IMG_" : "VID_")
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + (type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4");
		return Uri.fromFile(new File(imageDir(), name));
	}

	/**
	 * 把图片压缩后另存到图片目录, 返回新文件的地址; 图片无法读取时返回原文件的地址.
	 * 
	 * @param maxKilobytes
	 *            压缩后的大小上限 (KB)
	 * @param minQuality
	 *            JPEG 质量的下限, 达到后不再降低
	 */
	public static Uri WriteImageToLocal(String path, int maxKilobytes, int minQuality) {
		// The copy is named by the current milliseconds; when compress fails, the original path is
		// returned and the caller keeps using the source file.
		File copy = new File(imageDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		return Uri.fromFile(compress(path, copy, maxKilobytes, minQuality) ? copy : new File(path));
	}

	/** 就地压缩图片文件, 参数同 WriteImageToLocal. */
	public static void CompressImage(String path, int maxKilobytes, int minQuality) {
		// compress decodes the whole image into memory before opening the target, so the source is
		// read before it is overwritten; a failure is only logged.
		compress(path, new File(path), maxKilobytes, minQuality);
	}

	/** 以 JPEG 写出, 质量从 100 每次降 10 (不低于 10), 直到不超过 maxKilobytes 或到达 minQuality. */
	private static boolean compress(String path, File target, int maxKilobytes, int minQuality) {
		// null means the file could not be decoded; returning false lets WriteImageToLocal fall
		// back to the original.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// With maxKilobytes 200 and minQuality 50, qualities 100, 90 down to 50 are tried until
		// the output is at most 204800 bytes; the last attempt is written even if still larger.
		// With minQuality 55 the lowest tried is 60, since 50 would be below the floor.
		while (out.size() > maxKilobytes * 1024 && quality - 10 >= Math.max(minQuality, 10)) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// A write error is logged and reported as false.
		try {
			FileOutputStream file = new FileOutputStream(target);
			try {
				out.writeTo(file);
			} finally {
				file.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("ImageUtil", "compress: " + e.getMessage());
			return false;
		}
	}

	private static File imageDir() {
		// External storage root plus IMAGE_DIR, created with its parents when missing.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
