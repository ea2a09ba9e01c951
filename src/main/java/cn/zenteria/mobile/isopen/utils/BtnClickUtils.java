/*
 * Detects taps less than 500 ms apart using one static timestamp shared by all callers.
 */
package cn.zenteria.mobile.isopen.utils;

/**
 * 防止按钮连续点击
 */
public class BtnClickUtils {
	private static final long MIN_INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * @return 距上次点击不足500毫秒时为true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < MIN_INTERVAL;
		// Rejected taps also update the time, so tapping every 300 ms keeps returning true.
		lastClickTime = time;
		return fast;
	}
}
