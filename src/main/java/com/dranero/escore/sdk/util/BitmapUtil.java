package com.dranero.escore.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 字节、流与图片转换
 * 
 */
public class BitmapUtil {

	/**
	 * @param bytes
	 * @return 字节至流转换
	 */
	public static InputStream bytesToStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * @param in
	 * @return 流至图片转换
	 */
	public static Bitmap streamToBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * @param in
	 * @return 流至图片转换
	 */
	public static Drawable streamToDrawable(InputStream in) {
		return bitmapToDrawable(streamToBitmap(in));
	}

	/**
	 * @param bitmapimg
	 * @return Bitmap 至 Drawable 转换
	 */
	public static Drawable bitmapToDrawable(Bitmap bitmapimg) {
		return new BitmapDrawable(bitmapimg);
	}
}
