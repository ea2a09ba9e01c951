/*
 * Looks up this app's own PackageInfo with no extra flags; a NameNotFoundException is printed and
 * null is returned, so callers must check for null.
 */
package cn.zenteria.mobile.isopen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/**
	 * 本应用的包信息(versionCode、versionName)
	 */
	public static PackageInfo getAppInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
