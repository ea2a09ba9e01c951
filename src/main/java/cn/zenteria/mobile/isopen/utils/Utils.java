/*
 * Builds cache subdirectory paths and sizes a list or grid to the full height of its rows.
 */
package cn.zenteria.mobile.isopen.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;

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
		// getExternalCacheDir can return null even when storage is mounted, so the internal cache
		// is also the fallback for that case.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, name);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * ScrollView里的列表、网格只量出一行：按它现在的宽度量出全部行，设为它的高度
	 */
	public static void setHeightOfAllRows(AbsListView view) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, so AT_MOST with it reports the
		// full content height; the view's current width must already be laid out.
		view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		view.getLayoutParams().height = view.getMeasuredHeight();
		view.requestLayout();
	}
}
