package cn.zenteria.mobile.isopen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 缓存目录：有SD卡时用外部缓存，否则用内部缓存
	 * 
	 * @param name 子目录名
	 */
	public static String getDiskCachePath(Context context, String name) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, name);
		dir.mkdirs();
		return dir.getPath();
	}
}
