/*
 * Resolves names against the external storage root, read once in the constructor. Every other
 * method goes through openSDFile.
 */
package com.dradetor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files and folders on the SD card; every path is relative to the card's root.
 */
public class FileHelper {
	private String sdPath;

	public FileHelper(Context context) {
		sdPath = Environment.getExternalStorageDirectory().getPath();
	}

	/** 判断SD卡上的文件或文件夹是否存在 */
	public boolean checkSDFile(String fileName) {
		return openSDFile(fileName).exists();
	}

	/** 在SD卡上创建目录 */
	public File creatSDDir(String dirName) {
		File dir = openSDFile(dirName);
		// If the folder already exists nothing changes, and the same File comes back.
		dir.mkdirs();
		return dir;
	}

	/** 在SD卡上创建文件 */
	public File creatSDFile(String fileName) throws IOException {
		File file = openSDFile(fileName);
		// An existing file is left as it is. A missing parent folder makes createNewFile throw.
		file.createNewFile();
		return file;
	}

	/** 获取SD卡上的文件 */
	public File openSDFile(String fileName) {
		return new File(sdPath, fileName);
	}
}
