/*
 * Downloads a url to a file and copies streams. downFile reports every failure as an empty string
 * instead of throwing, and ZipUtils reuses copy.
 */
package cn.zenteria.mobile.isopen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件缓存工具类
 */
public class CacheUtils {

	/**
	 * 下载文件
	 * 
	 * @param url 文件地址
	 * @param dir 保存目录
	 * @param filePath 保存文件路径
	 * @return 成功时返回文件路径，失败时返回""
	 */
	public static String downFile(String url, String dir, String filePath) {
		HttpURLConnection conn = null;
		try {
			// Creates dir first; it is expected to be the parent folder of filePath.
			new File(dir).mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 returns "" before the output file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			copy(conn.getInputStream(), new FileOutputStream(filePath));
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 复制后关闭两个流 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed, output first, even when reading or writing throws.
			out.close();
			in.close();
		}
	}
}
