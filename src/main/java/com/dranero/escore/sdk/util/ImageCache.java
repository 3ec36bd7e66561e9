/*
 * Keeps downloaded images on disk in a ".res" folder under a download directory, which is on
 * external storage when mounted and otherwise under the app's data directory. Each URL maps to one
 * file named by its URL-encoded form, so lookup, save and fetch build the same path, and a URL is
 * downloaded only when its file is absent. loadDrawable decodes from that cache, downloading
 * through saveImage on a miss and falling back to an ImageLoader default image. fetchImageStream
 * instead returns the raw bytes as a stream, and is synchronized on the class.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.ui.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

/**
 * 图片缓存
 * 
 */
public class ImageCache {

	public static Boolean isExternalStorageMounted() {
		String storageState = android.os.Environment.getExternalStorageState();

		if (android.os.Environment.MEDIA_MOUNTED.equals(storageState)) {
			return true;
		}
		return false;
	}

	public static String getImageCacheDir(Context mContext) {

		// Yields either "<external root>/YJFDownloads/" or "<data
		// dir>/data/<package>/YJFDownloads/"; callers append ".res/" to this.
		if (isExternalStorageMounted()) {// 存在sdcard

			return new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath())
					.append("/YJFDownloads/").toString();
		} else {// 使用data目录

			return new StringBuilder(Environment.getDataDirectory()
					.getAbsolutePath()).append(File.separator).append("data")
					.append(File.separator).append(mContext.getPackageName())
					.append("/YJFDownloads/").toString();
		}
	}

	/**
	 * 加载图片：优先使用本地缓存，否则下载保存；地址不可用或下载失败时加载默认图片
	 * 
	 * @param url
	 * @return 图片，无法加载时返回null
	 */
	public static Drawable loadDrawable(Context context, String url,
			String url_default_res) {
		try {
			Drawable drawable = null;
			// An unusable URL skips the cache entirely and goes straight to the default resource,
			// or null when none is given.
			if (isUsableUrl(url)) {
				Bitmap bitmap = getLocalBitmap(context, url);
				if (bitmap == null) {
					boolean saveResult = saveImage(context, url);
					if (saveResult) {
						bitmap = getLocalBitmap(context, url);
						drawable = new BitmapDrawable(bitmap);
					} else if (url_default_res != null) {
						drawable = ImageLoader
								.fetchDrawable(url_default_res);
					} else {
						drawable = null;
					}
				} else {
					drawable = new BitmapDrawable(bitmap);
				}
			} else {
				if (url_default_res == null) {
					drawable = null;
				} else {
					drawable = ImageLoader.fetchDrawable(url_default_res);
				}
			}
			return drawable;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 判断图片地址是否可用 1.非空 2.非除去"/null"外带有/null的url
	 * 
	 * @param url
	 * @return 图片地址可用时返回真
	 */
	private static boolean isUsableUrl(String url) {
		if (url == null) {
			return false;
		} else {
			if (url.equals("null") || url.contains("/null") || url.equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取本地图片
	 * 
	 * @param url
	 * @return 本地图片
	 */
	private static Bitmap getLocalBitmap(Context mContext, String url) {
		try {
			Bitmap bitmap = null;
			StringBuilder sb = new StringBuilder();
			sb.append(getImageCacheDir(mContext)).append(".res").append(File.separator);
			sb.append(URLEncoder.encode(url));
			File file = new File(sb.toString());

			if (file.exists() && file.isFile()) {
				String path = file.getPath();
				bitmap = BitmapFactory.decodeFile(path);
			}

			return bitmap;
		} catch (OutOfMemoryError e) {
			LogUtil.error("[ERR]", "getLocalImg: " + e);
			return null;
		}
	}

	/**
	 * 获取图片流，优先读取本地缓存，否则下载并保存
	 * 
	 * @param url
	 * @return 图片流
	 */
	public static synchronized InputStream fetchImageStream(Context context,String url) {
		try	{
			StringBuilder sb = new StringBuilder();
			sb.append(getImageCacheDir(context)).append(".res").append(File.separator);
			sb.append(URLEncoder.encode(url));
			File file = new File(sb.toString());

			// A cached file is read into a buffer sized by available() with a single read call,
			// then wrapped as an in-memory stream.
			if (file.exists() && file.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sb.toString());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				byte[] buffer = null;
				try {
					buffer = new byte[fis.available()];
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fis.read(buffer);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return BitmapUtil.bytesToStream(buffer);
			} else {
				File dir = file.getParentFile();
				// Creates the ".res" directory and its parents on first use.
				if (!dir.exists()) {
					file.getParentFile().mkdirs();
				}

				HttpGet httpget = new HttpGet(url);
				byte[] mBytes = HttpUtil.getBytesByGet(httpget);
				// A null or empty download returns null before any file is created.
				if (mBytes == null || mBytes.length <= 0) {
					return null;
				}
				file.createNewFile();
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					bos.write(mBytes);
					bos.flush();
					// On success the finally block closes both streams before the in-memory stream
					// over the downloaded bytes is returned.
					return BitmapUtil.bytesToStream(mBytes);
				} catch (Exception e) {
					LogUtil.error("[ERR]", "saveImg: " + e);
				} catch (OutOfMemoryError e) {
					LogUtil.error("[ERR]", "saveImg: " + e);
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						} catch (OutOfMemoryError e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						} catch (OutOfMemoryError e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						}
					}
				}
				// Reached only when writing failed: the partial file is removed, but the
				// downloaded bytes are still returned to the caller.
				file.delete();
				return BitmapUtil.bytesToStream(mBytes);
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "saveImg: " + e);
			return null;
		} catch (OutOfMemoryError e) {
			LogUtil.error("[ERR]", "saveImg: " + e);
			return null;
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param url
	 */
	private static boolean saveImage(Context context,String url) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(getImageCacheDir(context)).append(".res").append(File.separator);
			sb.append(URLEncoder.encode(url));
			File file = new File(sb.toString());

			// Any existing file counts as cached; its content is not checked.
			if (file.exists()) {
				return true;
			} else {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					file.getParentFile().mkdirs();
				}

				HttpGet httpget = new HttpGet(url);
				byte[] mBytes = HttpUtil.getBytesByGet(httpget);
				if (mBytes == null || mBytes.length <= 0) {
					return false;
				}
				file.createNewFile();
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					bos.write(mBytes);
					bos.flush();
					return true;
				} catch (Exception e) {
					LogUtil.error("[ERR]", "saveImg: " + e);
				} catch (OutOfMemoryError e) {
					LogUtil.error("[ERR]", "saveImg: " + e);
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						} catch (OutOfMemoryError e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						} catch (OutOfMemoryError e) {
							LogUtil.error("[ERR]", "saveImg: " + e);
						}
					}
				}
				// A failed write deletes the partial file and reports false, so loadDrawable falls
				// back to the default resource.
				file.delete();
				return false;
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "saveImg: " + e);
			return false;
		} catch (OutOfMemoryError e) {
			LogUtil.error("[ERR]", "saveImg: " + e);
			return false;
		}
	}

}
