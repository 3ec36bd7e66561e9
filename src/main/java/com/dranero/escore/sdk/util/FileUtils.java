/*
 * Returns true only for a regular file at path with no path + ".cfg" beside it; a directory or a
 * missing file gives false.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * 下载文件的检查
 */
public class FileUtils {

	/**
	 * 文件已下载完整: 文件存在, 且下载引擎的断点记录 (.cfg) 已删除
	 */
	public static boolean isFileComplete(Context context, String path) {
		return new File(path).isFile() && !new File(path + ".cfg").exists();
	}
}
