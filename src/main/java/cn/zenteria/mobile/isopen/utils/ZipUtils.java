/*
 * Extracts every entry of a zip file under a folder, creating directories as needed and
 * overwriting existing files; the first IOException stops the extraction, and the zip is closed
 * either way.
 */
package cn.zenteria.mobile.isopen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包工具类
 */
public class ZipUtils {

	/**
	 * 解压缩文件到指定目录
	 * 
	 * @param zipFile 压缩文件
	 * @param folderPath 解压目录
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may come without a directory entry before it, so its parent folders
				// are created here.
				target.getParentFile().mkdirs();
				CacheUtils.copy(zf.getInputStream(entry), new FileOutputStream(target));
			}
		} finally {
			zf.close();
		}
	}
}
