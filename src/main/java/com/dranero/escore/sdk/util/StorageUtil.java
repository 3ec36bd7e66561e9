/*
 * Reports free bytes on external storage or on the data partition, and formats a fraction as a
 * percentage string.
 */
package com.dranero.escore.sdk.util;

import android.os.Environment;
import android.os.StatFs;

import com.dranero.escore.sdk.widget.ErrorMessages;

import java.text.DecimalFormat;

public class StorageUtil {

	public static long getAvailableSpace(Boolean isSdcard) {
		long result = 0;

		if (isSdcard) {// 存在sdcard
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = stat.getBlockSize();
			// Holds back 4 blocks and clamps at zero: 10 free blocks of 4096 bytes give 6 * 4096 =
			// 24576 bytes.
			long availableBlocks = stat.getAvailableBlocks() - 4;
			result = (availableBlocks > 0 ? availableBlocks : 0) * blockSize;
		} else {// 使用data目录
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks() - 4;
			result = (availableBlocks > 0 ? availableBlocks : 0) * blockSize;
		}

		return result;
	}

	public static String formatPercent(double limit) {
		// Scales a fraction to one decimal place: 0.1234 becomes "12.3%" followed by
		// ErrorMessages.percentSuffix.
		DecimalFormat df = new DecimalFormat("0.0");

		return new StringBuilder(String.valueOf(df.format(limit * 100))).append(
				"%").append(ErrorMessages.percentSuffix).toString();
	}

}
