/*
 * Wraps the network check so that a missing connection also reaches a handler as a what -2
 * message, and formats numbers with two decimals.
 */
package cn.zenteria.mobile.isopen.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zenteria.mobile.library.http.HttpUtils;

import java.text.DecimalFormat;

/**
 * 工具类
 */
public class FantaseeUtils {

	public static boolean checkInternetConnection(Context context) {
		return HttpUtils.checkInternetConnection(context);
	}

	/**
	 * 检查网络连接，无网络时向handler发送what=-2，data中"msg"为提示信息
	 */
	public static boolean checkInternetConnection(Context context, Handler handler) {
		if (checkInternetConnection(context)) {
			return true;
		}
		Message msg = Message.obtain();
		msg.what = -2;
		Bundle bundle = new Bundle();
		bundle.putString("msg", "网络异常,请检查网络连接!");
		msg.setData(bundle);
		handler.sendMessage(msg);
		return false;
	}

	/**
	 * 保留两位小数，如 12.5 -> "12.50"
	 */
	public static String formatTwoDecimals(double number) {
		// DecimalFormat rounds half-even and uses the default locale's separator, so 0.125 gives
		// "0.12".
		return new DecimalFormat("0.00").format(number);
	}
}
