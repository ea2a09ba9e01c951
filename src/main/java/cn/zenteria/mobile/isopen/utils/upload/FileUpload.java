/*
 * Sends one file as a multipart/form-data POST and returns the response body as a string. The body
 * is a single part named "file", framed by a random UUID boundary. For status 400 and above the
 * error stream is read, so server errors come back as text instead of as an exception.
 */
package cn.zenteria.mobile.isopen.utils.upload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传(multipart/form-data)
 */
public class FileUpload {

	/**
	 * 上传文件
	 * 
	 * @param url 上传地址
	 * @param file 文件
	 * @param charset 编码
	 * @return 服务器返回内容
	 */
	public static String post(String url, File file, String charset) throws IOException {
		String boundary = UUID.randomUUID().toString();
		String lineEnd = "\r\n";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", charset);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Part headers end in CRLF, and a blank line separates them from the file bytes.
			out.write(("--" + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + lineEnd
					+ "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes(charset));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary carries two trailing dashes, as in --boundary--, and this marks
			// the end of the body.
			out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes(charset));
			out.flush();
			out.close();

			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			is.close();
			return result.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}
