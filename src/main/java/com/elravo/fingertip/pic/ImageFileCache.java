/*
 * Stores image bytes as files named by the MD5 of their URL, for LoadImage to read back before
 * downloading. The constructor creates the directory and trims it once; after that only clear
 * removes files.
 */
package com.elravo.fingertip.pic;

import android.os.Environment;

import com.elravo.androidfmk.utils.FingerTipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的文件缓存：外部存储上的 fingertip/imgcache 目录，文件名为地址的MD5。
 * 创建时建好目录，总大小超过上限时删去最旧的一半。
 */
public class ImageFileCache {
	private static final long MAX_CACHE_SIZE = 10L * 1024 * 1024;

	private final File dir;

	public ImageFileCache() {
		dir = new File(Environment.getExternalStorageDirectory(), "fingertip/imgcache");
		dir.mkdirs();
		trim();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		// The limit is 10 MiB; above it, files are sorted oldest first by modification time and
		// the older half by count is deleted, e.g. 9 files lose 4, whatever their sizes.
		if (size > MAX_CACHE_SIZE) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i < files.length / 2; i++) {
				files[i].delete();
			}
		}
	}

	private File fileOf(String url) {
		return new File(dir, FingerTipUtil.encodeToMD5(url));
	}

	/**
	 * 缓存的图片数据，没有时为null
	 */
	byte[] get(String url) {
		File f = fileOf(url);
		try {
			// A missing file and a read error both give null, which fetch treats as a miss.
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	void save(String url, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(fileOf(url));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// 存储不可用时只是不缓存
		}
	}

	void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
