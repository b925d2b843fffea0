/*
 * Returns how many bytes the partition holding a path can still take.
 */
package net.kk.yalta.http;

import java.io.File;

/**
 * 缓存目录所在分区的可用空间.
 */
public class ThreadUtils {

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}
}
